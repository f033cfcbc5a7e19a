/*
 * Tests views pinned to map points as overlays: a single icon, one icon per row of site data, and
 * a layout. A view stands on its point when the middle of its bottom edge is at that point's
 * screen position. The tests check that this holds after drags and pinches, and that the views
 * become hidden when the floor changes or when the map hides all overlays.
 */
package com.obrilix.overflot;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapTestBase;
import com.miritra.draw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OverlayTest extends MapTestBase {

	private void assertStandsOn(PointF point, View view) {
		// Lets the posted layout finish so the view's edges are current.
		ShadowLooper.idleMainLooper();
		assertEquals(point.x, (view.getLeft() + view.getRight()) / 2f, 1);
		assertEquals(point.y, view.getBottom(), 1);
	}

	@Test
	public void anIconStaysOnItsMapPointAndAnswersATap() {
		// The id 7 given here is the value passed back to the click listener.
		OverlayIcon icon = new OverlayIcon(map, R.drawable.compass, false, 7);
		final List<Integer> taps = new ArrayList<Integer>();
		icon.setOnclickListener(new OverlayIcon.IClickListener() {
			public void onClick(int id) {
				taps.add(id);
			}
		});
		icon.pinAtMapWithMapCoord(new PointF(275, 200));
		assertEquals(View.VISIBLE, icon.iconView.getVisibility());
		assertStandsOn(screen(275, 200), icon.iconView);
		drag(400, 600, -100, 50);
		assertStandsOn(screen(275, 200), icon.iconView);
		twoFingers(new float[] { 300, 500, 420, 500 }, new float[] { 240, 500, 480, 500 });
		assertStandsOn(screen(275, 200), icon.iconView);
		// The tap lands in the middle of the icon view and must reach the icon, not the map behind
		// it.
		tap(icon.iconView);
		assertEquals("[7]", taps.toString());

		icon.pinAtMapWithScreenCoord(new PointF(200, 300));
		PointF mapPoint = map.getMapCoordinateFromScreen(new PointF(200, 300));
		// Pinning at a screen point stores the map point that lies under it.
		assertEquals(mapPoint.x, icon.getMapCoord().x, 0.01);
		assertEquals(mapPoint.y, icon.getMapCoord().y, 0.01);
		assertStandsOn(new PointF(200, 300), icon.iconView);

		map.changedbmap(map.getDbfile(), "Floor2", false);
		// After a change to another floor the icon is kept but made INVISIBLE.
		assertEquals(View.INVISIBLE, icon.iconView.getVisibility());
	}

	@Test
	public void popupArrayPinsAnIconPerRowUntilHidden() {
		DrawDBTool tool = new DrawDBTool(activity);
		tool.setDBName(map.getDbfile());
		// Each row of Floor1's site data holds its map coordinates as Floats under Coord_X and
		// Coord_Y.
		List<Map<String, Object>> sites = tool.getSiteNames("Floor1");
		map.showPopuArray(sites, "Coord_X", "Coord_Y", R.drawable.compass);
		List<ImageView> shown = views(map, ImageView.class);
		// views counts only visible ImageViews, so the sum counts the icons actually shown.
		assertEquals("the compass and one icon per site", 1 + sites.size(), shown.size());
		assertStandsOn(screen((Float) sites.get(0).get("Coord_X"), (Float) sites.get(0).get("Coord_Y")), shown.get(0));
		map.hideAll();
		// hideAll leaves the compass as the only visible ImageView.
		assertEquals(1, views(map, ImageView.class).size());
	}

	@Test
	public void aLayoutShowsAboveItsMapPoint() {
		OverlayLayout layout = new OverlayLayout(map, R.layout.dragview_layout, 200);
		final List<PointF> loaded = new ArrayList<PointF>();
		layout.setOnLoadingListener(new OverlayLayout.ILoadingLayoutListener() {
			public void loading(PointF point) {
				loaded.add(point);
			}
		});
		PointF food = new PointF(300, 750);
		layout.pinAtMapWithMapCoord(food);
		// The loading listener receives the map point that the layout was pinned at.
		assertEquals(food, loaded.get(0));
		assertEquals(View.VISIBLE, layout.layoutView.getVisibility());
		PointF at = screen(300, 750);
		assertStandsOn(new PointF(at.x, at.y - 100), layout.layoutView);
		map.hideAll();
		// hideAll hides layouts as well as icons.
		assertEquals(View.INVISIBLE, layout.layoutView.getVisibility());
	}
}
