/*
 * Lays out one view per adapter item in a single row, each at its natural size, and scrolls them
 * sideways by shifting every child left by listOffset. setAdapter and the data observer rebuild
 * all children through reloadViews. onTouchEvent turns a horizontal drag into an offset change
 * followed by a new layout, and turns a release without a drag into an item click.
 */
package com.lz.floorwidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：子项从左到右排开，左右拖动可滚动，点击子项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Kept between 0 and the content width minus the view width while dragging.
	 */
	private int listOffset = 0;// 向左滚动的距离
	private float lastX;
	/**
	 * Set once a gesture passes the drag threshold and held until the next down, so that gesture's
	 * release is not a click.
	 */
	private boolean dragged;
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadViews();
		}

		@Override
		public void onInvalidated() {
			reloadViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		listOffset = 0;
		reloadViews();
	}

	/**
	 * Every call builds fresh views with no convertView, so child index i always matches adapter
	 * position i.
	 */
	private void reloadViews() {
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), -1, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		// Children are measured unconstrained. The row width is the sum of their widths and the
		// height is the tallest child, both then clamped by resolveSize to the parent's spec.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(unspecified, unspecified);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Starting at -listOffset is what scrolls the row: with an offset of 40, the first child
		// spans from -40 to its width minus 40.
		int left = -listOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动超过9像素才算拖动，与地图手势一致
			if (dragged || Math.abs(lastX - event.getX()) > 9) {
				dragged = true;
				// Adding listOffset to the last child's right edge undoes the shift and gives the
				// unscrolled content width. For 500 px of children in a 300 px view the offset is
				// clamped to 0..200, and moving the finger left raises it.
				int contentWidth = getChildCount() == 0 ? 0
						: getChildAt(getChildCount() - 1).getRight() + listOffset;
				int maxOffset = Math.max(0, contentWidth - getWidth());
				listOffset = Math.max(0, Math.min(maxOffset, listOffset + (int) (lastX - event.getX())));
				lastX = event.getX();
				requestLayout();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release without a drag clicks: the child whose left-to-right span holds the x
			// coordinate gets performItemClick with its index.
			if (!dragged) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		// Every event is consumed so that move and up events keep arriving after the down.
		return true;
	}
}
