/*
 * A collapsible floor picker added to a given RelativeLayout. The constructor inflates a layout
 * found by resource name, hides the content area and lets the button show or hide it. setData
 * installs a new adapter and item-click handler. A tap highlights the row, sets the title and
 * button text from that position and reports the floor ID to the listener. setData must run before
 * setSelection, which uses the adapter it creates.
 */
package com.lz.floorwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import packagetool.MResource;

/**
 * 用于显示楼层的拖动widget 应将该类的parentLayout添加到最上层布局中，效果更佳。
 *
 */
public class DragView {
	private LayoutInflater inflater;
	private View rootView;// 该拖动widget的根布局
	/**
	 * ids and titles are parallel to the adapter's data, all indexed by the same list position.
	 */
	List<String> ids;
	List<String> titles;
	private int selectedIndex = 0;// 选中的文字索引
	private RelativeLayout parentLayout;// 父布局
	TextView titleText;// 显示标题的文本
	Button dragButton;// 拖动按钮
	LinearLayout contentLayout;// 显示内容的布局
	private HorizontalListView floorList;// 显示楼层的listview
	private Context mContext;// 上下文
	ListviewAdapter adapter;// 提供数据的适配器
	IitemClickedListener floorChangeListener;//监听楼层改变动作

	/**
	 * Resource IDs are looked up by name when the view is built. The root view is added to
	 * parentLayout at once, so the widget appears before any data is set.
	 */
	public DragView(Context context, RelativeLayout parentLayout) {
		this.mContext = context;
		this.parentLayout = parentLayout;
		inflater = LayoutInflater.from(mContext);
		int viewId = MResource.getIdByName(mContext, "layout",
				"dragview_layout");
		int btnTextId = MResource.getIdByName(mContext, "id", "tvTitle");
		int btnDragerId = MResource.getIdByName(mContext, "id", "btnDrager");
		int contentLayoutId = MResource.getIdByName(mContext, "id", "llContent");
		int lvFLoorId = MResource.getIdByName(mContext, "id", "hlvFloor");
		rootView = inflater.inflate(viewId, null);
		floorList = (HorizontalListView) rootView.findViewById(lvFLoorId);
		this.parentLayout.addView(rootView);

		titleText = (TextView) rootView.findViewById(btnTextId);
		dragButton = (Button) rootView.findViewById(btnDragerId);
		contentLayout = (LinearLayout) rootView.findViewById(contentLayoutId);
		if (contentLayout != null) {
			contentLayout.setVisibility(View.GONE);
		}

		// Each press flips the content list between shown and hidden; the title and button stay
		// visible.
		dragButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contentLayout.getVisibility() == View.VISIBLE) {
					contentLayout.setVisibility(View.GONE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 设置楼层切换的监听器
	 * @param listener：楼层切换的监听器
	 */
	public void setIFloorChangeListener(IitemClickedListener listener){
		this.floorChangeListener=listener;
	}

	/**
	 * 提供显示的数据
	 *
	 * @param ids
	 *            楼层ID
	 * @param data1
	 *            listview中的数据
	 * @param titles
	 *            楼层标题
	 * @param selectIndex
	 *            当前选中的索引
	 */
	public void setData(List<String> ids, List<String> data1, List<String> titles,
			int selectIndex) {
		// Each call replaces the adapter, and the cast requires data1 to be an ArrayList.
		adapter = new ListviewAdapter(mContext, (ArrayList<String>) data1);
		this.ids=ids;
		this.titles=titles;
		// Out-of-range indexes fall back to 0. The range is checked against ids only, so titles
		// and data1 must be at least as long as ids and in the same order. With no floors the
		// title and button keep their text.
		if(selectIndex<0||selectIndex>=this.ids.size()){
			selectIndex=0;
		}
		this.selectedIndex=selectIndex;
		floorList.setAdapter(adapter);
		floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (adapter != null) {
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
				}
				// The tapped position indexes ids and titles directly, so all three lists must
				// line up.
				String floorId=DragView.this.ids.get(position);
				//修改楼层名称和楼层号
				
				String floorTitle=DragView.this.titles.get(position);
				titleText.setText(floorTitle);
			
				String floorName= (String) adapter.getItem(position);
				dragButton.setText(floorName);
				if(floorChangeListener!=null){
					floorChangeListener.onItemClicked(floorId);
				}
			}
		});

		// Sets the initial title and button text from the chosen index without notifying the
		// listener.
		if (adapter != null && !this.titles.isEmpty()) {
			String floorName= (String) adapter.getItem(selectedIndex);
			String floorTitle=this.titles.get(selectedIndex);
			titleText.setText(floorTitle);
			dragButton.setText(floorName);
		}
		// With fewer than two floors there is nothing to choose, so the whole widget is hidden.
		if(data1!=null&&data1.size()>=2){
			rootView.setVisibility(View.VISIBLE);
		}else{
			rootView.setVisibility(View.GONE);
		}


		adapter.setSelectedPosition(selectedIndex);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Only moves the highlighted row. It doesn't check the range, change the title or button text,
	 * or notify the listener.
	 */
	public void setSelection(int selectIndex) {
		this.selectedIndex = selectIndex;
		adapter.setSelectedPosition(selectedIndex);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Forces the floor list to exactly the given size in pixels.
	 */
	public void measureLayout(int width, int height) {
		if (floorList != null) {
			int tmpWidth=View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int tmpHeight=View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
			floorList.measure(tmpWidth, tmpHeight);
		}
	}
	
	/**
	 * Receives the ID of the floor that was tapped, taken from ids at the tapped position.
	 */
	public interface IitemClickedListener{
		public void onItemClicked(String floorId);
	}

}
