/*
 * A floating overlay that drags a map spot's outline so the spot can be moved or copied. When
 * enabled, a touch reads the current spot ID from the MapLayout and loads its polygon from the
 * database. It builds two dashed outlines from that polygon: one stays in place and the other
 * follows the drag offset that OnScroll adds up. On release, a confirm dialog either rewrites the
 * stored outline (MOVE) or hands the shifted outline to the IEditEvent listener (COPY).
 * setMaplayout must be called before the first touch, and each touch clears the previous drag
 * through resetState.
 */
package com.lz.editoutline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.lz.map.FloatView;
import com.lz.shape.MapPath;
import com.miritra.draw.DrawDBTool;
import com.miritra.draw.DrawView;
import com.miritra.draw.MapLayout;
import com.miritra.draw.PolygonTool;

import java.util.List;
import java.util.Map;

public class MoveableView extends FloatView {
	/**
	 * Decides what the confirm button does: MOVE writes the shifted outline to the database, COPY
	 * only passes it to the listener.
	 */
	public static enum MODE{MOVE,COPY}
	
	private Context mContext;
	private MapLayout maplayout=null;//父布局
	private MapPath firstPath;
	private MapPath secondPath;
	/**
	 * Stored in map coordinates as "x,y" pairs separated by ";", the format moveSpot splits.
	 */
	private String polygonData;//移动区域多边形格式字符串
	String curSpotID="";//移动或复制区域的ID
	private Paint outlinePaint;
	/**
	 * Total drag in screen pixels since the last touch, added up by OnScroll and cleared by
	 * resetState.
	 */
	private float offsetX=0;
	private float offsetY=0;
	/**
	 * Release point, converted to map coordinates in moveSpot and passed to offsetBlock.
	 */
	private float upX;
	private float upY;
	private float downX=0;
	private float downY=0;
	/**
	 * All three touch handlers return at once while this is false.
	 */
	private boolean enabled=false;
	MODE mode=MODE.MOVE;//默认为移动模式
	IEditEvent editEventListener;//移动操作监听器
	public static String MOVE_TIP = "确定移动到此位置";
	public static String COPY_TIP = "确定复制区域到此位置";
	
	public void setMode(MODE mode){
		this.mode=mode;
	}
	public void enableView(){
		enabled=true;
		setVisibility(View.VISIBLE);
	}
	/**
	 * Clears the selection and offsets as well, so the next enable starts with no spot chosen.
	 */
	public void disableView(){
		enabled=false;
		setVisibility(View.GONE);
		resetState();
	}
	public void setEditEventListener(IEditEvent listener){
		editEventListener=listener;
	}
	/**
	 * A null curSpotID here makes OnScroll show its toast and OnMoveUp do nothing until a touch
	 * selects a spot.
	 */
	private void resetState(){
		offsetX = 0;
		offsetY = 0;
		curSpotID=null;
		firstPath=null;
		secondPath=null;
		downX=0;
		downY=0;
		invalidate();
	}
	public String getCurSpotID() {
		return curSpotID;
	}

	public void setCurSpotID(String curSpotID) {
		this.curSpotID = curSpotID;
		invalidate();
	}

	/**
	 * The dashed red paint is shared by both outlines and the drag line. The alpha animation runs
	 * from opaque to transparent over 700 ms, reversing and repeating without end.
	 */
	public MoveableView(Context context, DrawView drawView) {
		super(context, drawView);
		this.mContext = context;
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.RED);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(6);
		DashPathEffect ef = new DashPathEffect(new float[] { 1, 2, 4, 8 }, 1);
		outlinePaint.setPathEffect(ef);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(700);
		alphaAnimation.setRepeatCount(-1);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		this.setAnimation(alphaAnimation);

	}

	public MoveableView(Context context, DrawView drawView, MODE mode) {
		super(context, drawView);
		this.mContext = context;
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.RED);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(6);
		DashPathEffect ef = new DashPathEffect(new float[] { 1, 2, 4, 8 }, 1);
		outlinePaint.setPathEffect(ef);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(700);
		alphaAnimation.setRepeatCount(-1);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		this.setAnimation(alphaAnimation);
		this.mode=mode;

	}
	/**
	 * Must be set before OnTouch, which reads the current spot and database file from it.
	 */
	public void setMaplayout(MapLayout maplayout) {
		this.maplayout = maplayout;
	}




	@Override
	protected void onDraw(Canvas canvas) {

		// firstPath and secondPath are set together in OnTouch, so a non-null firstPath means both
		// can be drawn.
		if (firstPath == null)
			return;

		// Both outlines follow the map's pan, and the second also gets the drag. Example: pan
		// (10,20) and drag (30,-5) place the second outline at (40,15).
		float drawoffsetx = myDrawView.getxOffset();
		float drawoffsety = myDrawView.getyOffset();

		firstPath.offset(drawoffsetx, drawoffsety);
		firstPath.draw(canvas);
		
		secondPath.offset(drawoffsetx+offsetX,
				drawoffsety+offsetY);
		secondPath.draw(canvas);
		
		// Drawn from the touch point to the touch point plus the drag, showing direction and
		// length.
		canvas.drawLine(downX, downY, downX+offsetX, downY+offsetY, outlinePaint);

	}

	@Override
	public void OnTouch(float x, float y) {
		if (!enabled)
			return;
		super.OnTouch(x, y);
		// Runs before the new spot is read, so the offset of an earlier drag can't carry over to
		// this selection.
		resetState();

		this.downX = x;
		this.downY = y;
		
		curSpotID = maplayout.getCurrentSpotID();
	
		if (curSpotID != null && !"".equals(curSpotID)) {
			
			DrawDBTool tool = new DrawDBTool(this.getContext());
			
			tool.setDBName(maplayout.getDbfile());
			Map<String,String> spotInfo = tool.getSpotOutlineInfo(curSpotID);
		
			if(spotInfo!=null&&spotInfo.get("polygon")!=null){//保证查找到了多边形信息！
				polygonData = spotInfo.get("polygon");
				firstPath = new MapPath(polygonData);
				firstPath.setPaint(outlinePaint);
				secondPath = new MapPath(polygonData);
				secondPath.setPaint(outlinePaint);
				// The bitmap matrix scales the map-coordinate polygon to the current view.
				scaleMatrix = myDrawView.getBitmapMatrix();
				firstPath.zoom(scaleMatrix);
				secondPath.zoom(scaleMatrix);
			} else {
				// A spot without an outline is not selected, so no drag can write another
				// spot's outline to it.
				curSpotID = null;
			}
			
			
		} else {
			firstPath = null;
		}

		zoom();
		invalidate();
	}

	/**
	 * The scroll distances run from the new point back to the old one, so subtracting them adds
	 * the drag. Example: two events with distanceX -5 give offsetX 10.
	 */
	@Override
	public void OnScroll(float distanceX, float distanceY) {
		if (!enabled)
			return;
		if (curSpotID != null && !"".equals(curSpotID)) {
			offsetX -= distanceX;
			offsetY -= distanceY;
			invalidate();
		} else {
		
			// Shown on every scroll event while no spot is selected.
			Toast.makeText(mContext, "请点击选中所要移动或复制的区域", 2000).show();
		
		}

	}

	/**
	 * Cancelling leaves the outline drawn at its dragged position until the next touch resets it.
	 */
	@Override
	public void OnMoveUp(float x, float y) {
		if (!enabled)
			return;
		if (curSpotID != null && !"".equals(curSpotID)) {
			this.upX=x;
			this.upY=y;
			String tip="";
			if(mode==MODE.COPY){
				tip=COPY_TIP;
			}else{
				tip=MOVE_TIP;
			}
			AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage(tip);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only MOVE writes to the database here. COPY only hands the listener the
					// outline shifted by the drag, in map coordinates, for it to place the copy.
					// onMove fires whatever moveSpot returned.
					if(mode==MODE.MOVE){
						moveSpot();
						if(editEventListener!=null)
						editEventListener.onMove(curSpotID);
						
					}else if(editEventListener!=null){
						// Each vertex goes to screen coordinates, is shifted by the drag and is
						// converted back, the same route moveSpot takes.
						List<PointF> copy = PolygonTool.parsePoints(polygonData);
						for (PointF point : copy) {
							PointF moved = maplayout.getScreenCoordinateFromMap(point);
							moved.offset(offsetX, offsetY);
							point.set(maplayout.getMapCoordinateFromScreen(moved));
						}
						editEventListener.onCopy(PolygonTool.convertPointsToStr(copy));
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}

	}
	
	/**
	 * With no drag it returns before any database call or toast.
	 */
	final void moveSpot() {
		if (offsetX == 0 && offsetY == 0) {
			return;
		}
		// Example: a vertex that maps to screen (50,80) with drag (10,-4) becomes screen (60,76)
		// and is then converted back to map coordinates. Every vertex, including the last, is
		// written with a trailing ";".
		String[] points = polygonData.split(";");
		StringBuilder nPolygon = new StringBuilder();
		for (int i = 0; i < points.length; i++) {
			String pointstr = points[i];
			String[] xy = pointstr.split(",");
			float x = Float.parseFloat(xy[0]);
			float y = Float.parseFloat(xy[1]);

			PointF vertex = new PointF();
			vertex.x = x;
			vertex.y = y;
			PointF screenPoint = maplayout.getScreenCoordinateFromMap(vertex);
			screenPoint.x += offsetX;
			screenPoint.y += offsetY;
			PointF mapPoint = maplayout.getMapCoordinateFromScreen(screenPoint);
			nPolygon.append(mapPoint.x).append(",").append(mapPoint.y).append(";");

		}
		String polygonStr = nPolygon.toString();
		PointF point = new PointF();
		point.x = upX;
		point.y = upY;
		point = maplayout.getMapCoordinateFromScreen(point);

		DrawDBTool tool = new DrawDBTool(mContext);
		tool.setDBName(maplayout.getDbfile());
		// 1 and 2 are reported as failures of the two tables; any other result counts as success.
		int result = tool.offsetBlock(curSpotID, polygonStr, point);
		// 执行数据库操作
		if (result == 1) {
			Toast.makeText(mContext,
					curSpotID + "更新InfoTable失败！", 1000)
					.show();
			return;
		}else if(result == 2){
			Toast.makeText(mContext, curSpotID + "更新Draw失败！", 1000)
			.show();
			return;
		} else {
			Toast.makeText(mContext, curSpotID + "移动成功！！", 1000).show();
		}
	}

}
