/*
 * Shows an inflated LinearLayout panel floating above a pinned map point. The constructor inflates
 * the layout, attaches and registers it with the MapLayout and hides it. A pin sets the screen and
 * map points, passes the map point to the optional ILoadingLayoutListener and shows the panel.
 * moveOverlayTo centres the panel on the point with its bottom 100 pixels above it. Scrolls shift
 * only the screen point, and zoom recomputes it from the pinned map point.
 */
package com.obrilix.overflot;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miritra.draw.MapLayout;

public class OverlayLayout implements IMapfloatView {

	public MapLayout maplayout;
	public PointF ScreenCoord;// 图层的屏幕坐标
	public PointF MapCoord;// 图层的地图坐标
	public LinearLayout layoutView;
	protected boolean isVisable=false;
	public String dbfile;
	/**
	 * Public and not set by either pin method; while either is null, OnMapchange hides the panel
	 * on every change.
	 */
	public String floor;

	public PointF getScreenCoord() {
		return ScreenCoord;
	}

	
	private ILoadingLayoutListener loadingListener;
	

	
	
	public void setOnLoadingListener(ILoadingLayoutListener l) {
		this.loadingListener = l;
	}

	public PointF getMapCoord() {
		return MapCoord;
	}

	/**
	 * The inflated root must be a LinearLayout for the cast; it is inflated without a parent, so
	 * its own layout_ attributes are not applied.
	 */
	public OverlayLayout(MapLayout maplayout, int layoutId, int width) {
		this.maplayout = maplayout;
		this.ScreenCoord = new PointF();
		this.MapCoord = this.maplayout.getMapCoordinateFromScreen(ScreenCoord);
		layoutView = (LinearLayout) LayoutInflater.from(maplayout.getContext())
				.inflate(layoutId, null);
		addToMap();
		hideOverlay();
	}

	@Override
	public void setmaplayout(MapLayout maplayout) {
		this.maplayout = maplayout;
	}

	@Override
	public void addToMap() {
		maplayout.addView(layoutView);
		maplayout.addOverlayLayout(this);
	}

	@Override
	public void initOverlay() {
	}

	@Override
	public void onmeasure() {
		// AT_MOST lets the panel take its content size, capped at 3200 pixels each way;
		// moveOverlayTo reads the result.
		this.layoutView.measure(
				View.MeasureSpec.makeMeasureSpec(3200,
						View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(3200,
						View.MeasureSpec.AT_MOST));
	}

	@Override
	public void moveOverlayTo() {
		// The measured size, since the view has no size before its first layout.
		int width = layoutView.getMeasuredWidth();
		int height = layoutView.getMeasuredHeight();
		// E.g. point (300, 500) and a measured size of 200 by 80 give left 200, right 400, top
		// 320, bottom 400.
		int l = (int) (ScreenCoord.x - width / 2);
		int r = (int) (ScreenCoord.x + width / 2);
		int t = (int) (ScreenCoord.y) - height - 100;
		int b = (int) (ScreenCoord.y) - 100;
		layoutView.layout(l, t, r, b);
	}

	@Override
	public void overlayScrollByDistance(float dx, float dy) {
		// MapCoord stays as pinned, so zoom recomputes the screen point from the original map
		// point.
		ScreenCoord.x -= dx;
		ScreenCoord.y -= dy;
	}

	@Override
	public void hideOverlay() {
		isVisable=false;
		layoutView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showOverlay() {
		if (layoutView.getVisibility() != View.VISIBLE) {
			layoutView.setVisibility(View.VISIBLE);
		}
		isVisable=true;
		maplayout.invalidate();
		maplayout.requestLayout();
	}

	@Override
	public void pinAtMapWithMapCoord(PointF mapcoord) {
		this.MapCoord = mapcoord;
		ScreenCoord = maplayout.getScreenCoordinateFromMap(mapcoord);
		// The listener runs before showOverlay and receives the new map point.
		if (loadingListener != null) {
			loadingListener.loading(MapCoord);
		}
		showOverlay();
	}

	@Override
	public void OnMapClick(PointF clickPoint) {
	}

	public void pinAtMapWithScreenCoord(PointF screencoord) {
		// Keeps the caller's PointF, so later scrolls change it in place.
		this.ScreenCoord = screencoord;
		MapCoord = maplayout.getMapCoordinateFromScreen(screencoord);
		if (loadingListener != null) {
			loadingListener.loading(MapCoord);
		}
		showOverlay();
	}

	@Override
	public void OnMapScroll(float dx, float dy) {
		overlayScrollByDistance(dx, dy);
	}

	@Override
	public void zoom() {
		ScreenCoord = maplayout.getScreenCoordinateFromMap(MapCoord);
	}

	@Override
	public void OnMapchange(String dbfile, String floor) {
		if (this.dbfile == null || this.floor == null) {
			hideOverlay();
			return;
		}

		// Only a differing file or floor hides the panel; a match leaves it as it is.
		if (!this.dbfile.equals(dbfile) || !this.floor.equals(floor)) {
			hideOverlay();
		}
	}

	public static interface ILoadingLayoutListener {
		public void loading(PointF point);
	}


	@Override
	public boolean isVisable() {
		return this.isVisable;
	}
}
