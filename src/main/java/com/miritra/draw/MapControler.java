/*
 * Extends the map layout with an editing layer: a hidden seek bar docked at the bottom for grid
 * size, a composer menu that is added only when inableEditMode gets its matching key, and
 * forwarding of touches and map changes to an IMapClickListener. A mode change from the menu first
 * resets the editing views and turns map dragging back on. Mode 2 then creates the grid view once
 * and shows it with its seek bar. The first button group switches floors, moves or copies a spot
 * through one shared MoveableView, or reverts. The second group walks the grid through select,
 * modify, adopt and submit, and each step checks that the previous one was done.
 */
package com.miritra.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TaobaoPathbutton.ComposerLayout;
import com.lz.editoutline.GridView;
import com.lz.editoutline.IEditEvent;
import com.lz.editoutline.MoveableView;
import com.lz.floorwidget.DragView;
import com.lz.map.FloatView;

import packagetool.MResource;

public class MapControler extends MapLayout{
	/**
	 * Receives clicks and map or floor changes; it may stay null, and then OnTouch and OnMapChange
	 * report nothing to it.
	 */
	private IMapClickListener mapClickListener;
	/**
	 * Created on the first switch to mode 2 and reused afterwards; it is null until then.
	 */
	protected GridView gridView;
	protected MoveableView moveableView;
	private ComposerLayout composerLayout;
	protected SeekBar gridSeekBar;
	protected TextView tvScale;
	private LinearLayout seekBarLayout;
	/**
	 * Kept here so that a MoveableView created after setMapEditListener still receives the
	 * listener.
	 */
	IEditEvent editEventListener;
	
	public void setMapclicklistener(IMapClickListener e)
	{
		this.mapClickListener=e;
	}
	
	public interface IMapClickListener
	{
		void mapClicked(float x,float y);
		void mapChanged();
		void floorChanged();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public MapControler(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this layout as a touch listener of the draw view, but only when a draw view
		// exists.
		if(drawView!=null)
			drawView.registTouchListener(this);
		
		seekBarLayout = new LinearLayout(mContext);
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The holder spans the full width and sits on the bottom edge of this relative layout.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(seekBarLayout, rllp);
		
		gridSeekBar = new SeekBar(mContext);
		gridSeekBar.setVisibility(GONE);
		// The seek bar starts hidden and is shown only in mode 2, after the grid view exists. Its
		// range and position are set to the grid's when mode 2 creates the grid view.
		if (gridView != null) {
			gridSeekBar.setProgress(gridView.getCellLength());
			gridSeekBar.setMax(gridView.getMaxCellLength());
		}
		SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each seek bar position is passed straight to the grid as its size, bounded by
				// the max taken from the grid's maximum cell length.
				gridView.setGridSize(progress);
			}
		};
		gridSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		LinearLayout.LayoutParams seekBarLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		seekBarLP.leftMargin = 20;
		seekBarLP.rightMargin = 5;
		seekBarLayout.addView(gridSeekBar, seekBarLP);
	}
	
	/**
	 * Returns false and adds nothing unless type equals the fixed key; on a match it builds the
	 * composer menu, wires both button groups and returns true.
	 */
	public boolean inableEditMode(String type){
		if(type.equals("buptj3902")){
			composerLayout=new ComposerLayout(getContext());
			addView(composerLayout);
			int[][] icons={{MResource.getIdByName(getContext(), "drawable", "change_building"),
								MResource.getIdByName(getContext(), "drawable", "move"),
								MResource.getIdByName(getContext(), "drawable", "copy"),
								MResource.getIdByName(getContext(), "drawable", "refresh")},
								{MResource.getIdByName(getContext(), "drawable", "select"),
									MResource.getIdByName(getContext(), "drawable", "edit"),
									MResource.getIdByName(getContext(), "drawable", "sure"),
									MResource.getIdByName(getContext(), "drawable", "submit")}};
			// The menu is anchored at the right center, with a main button image and three state
			// icons.
			composerLayout.init(icons, 
								MResource.getIdByName(getContext(), "drawable", "composer_button"),
								new int[]{MResource.getIdByName(getContext(), "drawable", "composer_icn_plus"),
									MResource.getIdByName(getContext(), "drawable", "composer_place"),
									MResource.getIdByName(getContext(), "drawable", "composer_icn_edit")
								}, ComposerLayout.RIGHTCENTER, 180, 300);
			composerLayout.setModeChangeListener(new ComposerLayout.IModeChange() {
				
				@Override
				public void onModeChange(int newMode) {
					// Every mode change first restores map dragging and hides the move, grid and
					// seek bar views, so modes 0 and 1 leave only the plain map.
					drawView.setMoveable(true);
					if(moveableView!=null){
						moveableView.disableView();
					}
					if(gridView!=null){
						gridView.setVisibility(GONE);
					}
					if(gridSeekBar!=null)
					{
						gridSeekBar.setVisibility(GONE);
					}
					switch(newMode){
					case 0:
						break;
					case 1:
						break;
					case 2:
						// The grid is sized from the draw view's height at that moment, then
						// registered for touches and added to the main frame, all only once; later
						// visits to mode 2 just show it again.
						if(gridView == null){
							gridView=new GridView(getContext(), drawView.getHeight());
							gridView.setMapcontroller(MapControler.this);
							gridView.hideGridView();
							drawView.registTouchListener(gridView);
							mainViewFrameLayout.addView(gridView);
							// Max is set before progress because a SeekBar clamps progress to its
							// current max, which would otherwise be the default.
							gridSeekBar.setMax(gridView.getMaxCellLength());
							gridSeekBar.setProgress(gridView.getCellLength());
						}
						gridView.showGridView();
						if(tvScale!=null)
							tvScale.setVisibility(VISIBLE);
						if(gridSeekBar!=null)
						{
							gridSeekBar.setVisibility(VISIBLE);
						}
					default:
					}
				}
			});
			
			OnClickListener menuListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					// Leaves move or copy mode and restores map dragging before showing the map
					// list.
					case 100://切换楼层
						if(moveableView!=null){
							moveableView.disableView();
						}
						drawView.setMoveable(true);
						showMapList();
						break;
					case 101://移动店铺位置
						// The moveable view is created once and shared by move and copy. A later
						// setMapEditListener call hands its listener to the existing view.
						if(moveableView == null){
							moveableView = new MoveableView(getContext(), drawView);
							moveableView.setMaplayout(MapControler.this);
							drawView.registMoveableTouchListener(moveableView);
							mainViewFrameLayout.addView(moveableView);
							moveableView.setEditEventListener(editEventListener);
						}
						moveableView.enableView();
						// Map dragging is switched off while the moveable view is enabled, and the
						// view is told which spot is current.
						moveableView.setMode(MoveableView.MODE.MOVE);
						moveableView.setCurSpotID(currentSpotId);
						drawView.setMoveable(false);
						break;
					case 102://复制店铺位置
						if(moveableView == null){
							moveableView = new MoveableView(getContext(), drawView);
							moveableView.setMaplayout(MapControler.this);
							drawView.registMoveableTouchListener(moveableView);
							mainViewFrameLayout.addView(moveableView);
							moveableView.setEditEventListener(editEventListener);
						}
						moveableView.enableView();
						// Same setup as the move case; only the mode differs.
						moveableView.setMode(MoveableView.MODE.COPY);
						moveableView.setCurSpotID(currentSpotId);
						drawView.setMoveable(false);
						break;
					case 103://还原所有修改
						if(moveableView!=null){
							moveableView.disableView();
						}
						drawView.setMoveable(true);
						// Reloads the map from the current dbfile and floor, which replaces any
						// unsubmitted edits on screen.
						changedbmap(dbfile, floor, true);
					}
				}
			};

			OnClickListener actionListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each action button first re-enables map dragging and then checks the
					// previous step. Modify needs a selected spot, sure needs a selection and
					// MODIFY mode, and submit needs a selection and ADOPT mode. A failed check
					// shows a toast and leaves the mode unchanged.
					drawView.setMoveable(true);
					switch (v.getId()) {
					case 100: // select
						gridView.changeMode(GridView.MODE.SELECT);
						break;
					case 101:// edit店铺轮廓
						// A null id and an empty id both count as no selection.
						if (gridView.getSelectedSpotId() == null||"".equals(gridView.getSelectedSpotId())) {
							Toast.makeText(mContext, "请'选择'对应的商铺再做修改",
									1000).show();
							return;
						}
						gridView.changeMode(GridView.MODE.MODIFY);
						break;
					case 102:// sure
						if (gridView.getSelectedSpotId() == null||"".equals(gridView.getSelectedSpotId())) {
							Toast.makeText(mContext, "请'选择'对应的商铺再做修改",
									1000).show();
							return;
						}
						if (gridView.getCurMode() != GridView.MODE.MODIFY) {
							Toast.makeText(mContext, "请先'修改'轮廓再确认！",
									1000).show();
							return;
						}
						gridView.changeMode(GridView.MODE.ADOPT);
						break;
					case 103:// 确定提交
						if (gridView.getSelectedSpotId() == null||"".equals(gridView.getSelectedSpotId())) {
							Toast.makeText(mContext, "请'选择'对应的商铺再做修改",
									1000).show();
							return;
						}
						if (gridView.getCurMode() != GridView.MODE.ADOPT) {
							Toast.makeText(mContext, "请先'确认'所做修改之后再提交",
									1000).show();
							return;
						}
						// Nothing is written until the positive button is pressed. The map reloads
						// only when updateOutLine returns true, and the negative button just
						// closes the dialog.
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setTitle("确定修改轮廓？");
						dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 提交数据库
										if (gridView.updateOutLine()) {
											changedbmap(getDbfile(), getFloor(), true);
										}
									}
								});
						dialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						dialog.show();
						break;
					}
				}

			};
			// The array order binds the first icon row to menuListener and the second row to
			// actionListener.
			composerLayout.setButtonsGroupOnClickListener(new OnClickListener[]{menuListener,actionListener});
			return true;
		}
		return false;
	}
	
	public float getScale(){
		return drawView.getScale();
	}
	
	public FloatView getFloatView(){
		return floatView;
	}
	
	public DragView getDragView(){
		return dragView;
	}
	

	@Override
	public void OnTouch(float x, float y) { 
		super.OnTouch(x, y);
		// The base layout handles the touch first; the listener then gets the same coordinates.
		if(mapClickListener!=null)
			mapClickListener.mapClicked(x, y);
	}
	
	@Override
	public void OnMapChange(boolean dbChanged) 
	{
		if(mapClickListener==null){return;}
		// A false dbChanged means the floor changed and true means the map changed. Nothing is
		// reported when no listener is set.
		if(!dbChanged)  //楼层切换
		{
			mapClickListener.floorChanged();
		}else{
			mapClickListener.mapChanged();
		}
	}

	/**
	 * Always returns true. It stores the listener for a moveable view created later and passes it
	 * on at once if that view already exists.
	 */
	public boolean setMapEditListener(IEditEvent listener){
		this.editEventListener = listener;
		if (moveableView != null)
			moveableView.setEditEventListener(listener);
		return true;
	}
}
