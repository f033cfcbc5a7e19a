/*
 * Manages a fixed pool of num image views on a MapLayout for showing a batch of points at once.
 * The constructor creates and attaches every view. A pinAtMapWithMapCoordArray call fills the
 * first numOfPoint slots with map points, screen points and images, and showOverlay then shows
 * those slots and hides the rest. Scrolls and zooms update only the slots in use, moveOverlayTo
 * bottom-centres each view on its screen point, and any map change hides the whole pool.
 */
package com.obrilix.overflot;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miritra.draw.MapLayout;

import java.util.List;
import java.util.Map;

public class OverlayIconArray implements IMapfloatView {
	/**
	 * Length of every array here, so at most 25 points can be shown at once.
	 */
	public static final int num = 25;

	/**
	 * Count of slots in use; showOverlay keeps slots from this index to num - 1 hidden.
	 */
	public int numOfPoint = 0;

	protected MapLayout mapLayout;
	protected ImageView[] iconView;
	protected int[] drawable;

	protected PointF[] ScreenCoord;
	protected PointF[] MapCoord;
	
	protected boolean isVisable=false;

	/**
	 * Creates all views up front and adds them to the map; addToMap is empty here, so these
	 * addView calls are the only attachment.
	 */
	public OverlayIconArray(MapLayout maplayout) {

		iconView = new ImageView[num];
		this.drawable = new int[num];
		ScreenCoord = new PointF[num];
		MapCoord = new PointF[num];

		this.mapLayout = maplayout;
		for (int i = 0; i < num; i++) {
			this.iconView[i] = new ImageView(mapLayout.getContext());
			this.mapLayout.addView(iconView[i]);
			ScreenCoord[i] = new PointF();
			MapCoord[i] = new PointF();
		}

		addToMap();
	}

	@Override
	public void setmaplayout(MapLayout maplayout) {
		this.mapLayout = maplayout;
	}

	@Override
	public void addToMap() {
	}

	@Override
	public void initOverlay() {
		Log.d("jjj", "add");
	}

	@Override
	public void onmeasure() {
		for (int i = 0; i < num; i++) {
			iconView[i].measure(
					View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		}
	}

	/**
	 * nth must lie in 0 to num - 1; isVisable is left unchanged.
	 */
	public void hideOverlay(int nth) {
		iconView[nth].setVisibility(View.INVISIBLE);
	}

	@Override
	public void hideOverlay() {
		for (int i = 0; i < num; i++) {
			iconView[i].setVisibility(View.INVISIBLE);
			isVisable=false;
		}
	}

	@Override
	public void moveOverlayTo() {
		for (int i = 0; i < numOfPoint; i++) {
			// No scale here; the box uses the view's laid-out width and height.
			int width = iconView[i].getWidth();
			int height = iconView[i].getHeight();
			int l = (int) (ScreenCoord[i].x - width / 2);
			int r = (int) (ScreenCoord[i].x + width / 2);
			int t = (int) (ScreenCoord[i].y - height);
			int b = (int) (ScreenCoord[i].y);
			iconView[i].layout(l, t, r, b);
		}
	}

	public void pinAtMapWithMapCoordArray(PointF[] mapcoord, int drawable) {
		// mapcoord may hold at most num points, the length of the slot arrays; every slot gets the
		// same image.
		this.numOfPoint = mapcoord.length;
		for (int i = 0; i < numOfPoint; i++) {
			this.MapCoord[i] = mapcoord[i];
			ScreenCoord[i] = mapLayout.getScreenCoordinateFromMap(mapcoord[i]);
			iconView[i].setImageResource(drawable);
		}
		showOverlay();
	}

	public void pinAtMapWithMapCoordArray(PointF[] mapcoord,
			int[] drawableArray) {
		// Keeps the caller's array as drawable; drawableArray needs at least as many entries as
		// mapcoord.
		this.drawable = drawableArray;
		this.numOfPoint = mapcoord.length;
		for (int i = 0; i < numOfPoint; i++) {
			this.MapCoord[i] = mapcoord[i];
			ScreenCoord[i] = mapLayout.getScreenCoordinateFromMap(mapcoord[i]);
			iconView[i].setImageResource(drawableArray[i]);
		}
		showOverlay();
	}

	/**
	 * Parses the text of the values under keys x and y in each map, e.g. x 12.5 and y "3" give
	 * (12.5, 3.0); a missing key or non-numeric text makes the call throw.
	 */
	public PointF[] getpointArray(List<Map<String, Object>> list, String x,
			String y) {
		PointF[] res = new PointF[list.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = new PointF();
			res[i].x = Float.parseFloat(list.get(i).get(x).toString());
			res[i].y = Float.parseFloat(list.get(i).get(y).toString());
		}
		return res;
	}

	@Override
	public void overlayScrollByDistance(float dx, float dy) {
		for (int i = 0; i < numOfPoint; i++) {
			ScreenCoord[i].x -= dx;
			ScreenCoord[i].y -= dy;
			// Re-derives each map point from its moved screen point, so zoom stays in step with
			// the scroll.
			MapCoord[i] = mapLayout.getMapCoordinateFromScreen(ScreenCoord[i]);
		}
	}

	@Override
	public void showOverlay() {
		for (int i = 0; i < num; i++) {
			// Hides slots left from a larger earlier batch, e.g. pinning 3 points after 10 hides
			// slots 3 to 9.
			if (i >= numOfPoint) {
				iconView[i].setVisibility(View.INVISIBLE);
			} else {
				if (iconView[i].getVisibility() != View.VISIBLE) {
					iconView[i].setVisibility(View.VISIBLE);
				}
			}
		}
		isVisable=true;
		mapLayout.invalidate();
		mapLayout.requestLayout();
	}

	@Override
	public void OnMapClick(PointF clickPoint) {
	}

	@Override
	public void OnMapScroll(float dx, float dy) {
		overlayScrollByDistance(dx, dy);
	}

	@Override
	public void zoom() {
		for (int i = 0; i < this.numOfPoint; i++) {
			ScreenCoord[i] = mapLayout.getScreenCoordinateFromMap(MapCoord[i]);
		}

	}

	@Override
	public void OnMapchange(String dbfile, String floor) {
		// Hides every slot regardless of the file and floor passed in.
		hideOverlay();
	}

	public String dbfile;
	public String floor;

	@Override
	public void pinAtMapWithMapCoord(PointF mapcoord) {
	}

	@Override
	public boolean isVisable() {
		return this.isVisable;
	}
}
