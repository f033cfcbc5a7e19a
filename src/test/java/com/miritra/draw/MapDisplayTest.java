/*
 * Tests the MapControler hosted by the example activity. It covers the first map file and its
 * default floor, shop fills and labels, the toast shown when no map file exists, the floor bar,
 * tapping a shop, the pan, zoom and turn gestures, and conversion between map and screen
 * coordinates. A listener records the map's callbacks as strings in a list so that tests can
 * assert on them in order. At the default scale of 1.2 with no pan, a map point becomes its
 * coordinates times 1.2 on screen.
 */
package com.miritra.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.map.StaticFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapDisplayTest extends MapTestBase {
	/**
	 * The listener appends to this list in the order the callbacks arrive.
	 */
	private final List<String> events = new ArrayList<String>();

	private void listen() {
		map.setMapclicklistener(new MapControler.IMapClickListener() {
			public void mapClicked(float x, float y) {
				// The coordinates are truncated to ints here, and the assertion truncates its
				// expected point the same way.
				events.add("clicked " + (int) x + "," + (int) y);
			}

			public void mapChanged() {
				events.add("map");
			}

			public void floorChanged() {
				events.add("floor");
			}
		});
	}

	private View find(String name) {
		// Ids are looked up by resource name when the test runs.
		return activity.findViewById(packagetool.MResource.getIdByName(activity, "id", name));
	}

	private ImageView compass() {
		// The compass is taken to be the first visible ImageView child of the map.
		return views(map, ImageView.class).get(0);
	}

	@Test
	public void showsTheDefaultFloorOfTheFirstMapFile() {
		assertTrue(map.isSuccess());
		assertEquals("SampleMall", map.getDbfile());
		assertEquals("Floor1", map.getFloor());
		// (150, 150) lies inside the Cafe shop, and (275, 200) is corridor on Floor1.
		assertTrue(isShop(pixel(screen(150, 150))));
		assertFalse(isShop(pixel(screen(275, 200))));
		int dark = 0;
		// Counts pixels with a red value under 80 along 60 map pixels at y 210, starting at x 110;
		// more than five means that label text was drawn there.
		for (int x = 0; x < 60; x++) {
			PointF p = screen(110 + x, 210);
			dark += Color.red(pixel(new PointF(p.x, p.y))) < 80 ? 1 : 0;
		}
		assertTrue("the label Cafe is drawn", dark > 5);
		// This is a screen pixel near the top left corner, not a map point.
		assertTrue(isRed(pixel(new PointF(50, 50))));
		assertEquals("Ground floor", ((TextView) find("tvTitle")).getText().toString());
		assertEquals("F1", ((TextView) find("btnDrager")).getText().toString());
	}

	@Test
	public void withoutAMapFileToastsTheFolder() {
		String folder = StaticFactory.getRootDir() + "/vMapDBFile/DBfile/";
		// The assert on delete also proves the file was there, so the new controller finds no map
		// file at all.
		assertTrue(new File(folder + "SampleMall.db").delete());
		MapControler empty = new MapControler(activity, null);
		assertFalse(empty.isSuccess());
		// The toast names the folder that the map file is expected in.
		assertEquals("请将地图文件拷贝至手机目录：" + folder, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFloorBarSwitchesFloors() {
		listen();
		View list = find("llContent");
		// The floor list starts hidden, and tapping the floor button opens it.
		assertEquals(View.GONE, list.getVisibility());
		tap(find("btnDrager"));
		assertEquals(View.VISIBLE, list.getVisibility());
		com.lz.floorwidget.HorizontalListView floors = (com.lz.floorwidget.HorizontalListView) find("hlvFloor");
		assertEquals(2, floors.getChildCount());
		// The second item in the bar is Floor2, and choosing it also updates the title, the button
		// text and the listener.
		tap(floors.getChildAt(1));
		assertEquals("Floor2", map.getFloor());
		assertEquals("First floor", ((TextView) find("tvTitle")).getText().toString());
		assertEquals("F2", ((TextView) find("btnDrager")).getText().toString());
		assertTrue(events.contains("floor"));
		assertTrue("Floor2's shop Sports fills the old corridor", isShop(pixel(screen(275, 200))));

		// Empty lists and a count of 0 hide the whole bar, which is the title's grandparent view.
		map.getDragView().setData(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), 0);
		assertEquals("no floors hide the bar", View.GONE, ((View) find("tvTitle").getParent().getParent()).getVisibility());
	}

	@Test
	public void aTapOnAShopGivesItsNameAndId() {
		listen();
		PointF cafe = screen(150, 200);
		tap(cafe);
		assertEquals("Cafe", map.getspotName());
		assertEquals("S101", map.getCurrentSpotID());
		// The click callback receives the screen point of the tap and is the last event recorded.
		assertEquals("clicked " + (int) cafe.x + "," + (int) cafe.y, events.get(events.size() - 1));
		tap(screen(275, 200));
		// A tap on corridor gives empty strings, not null.
		assertEquals("", map.getspotName());
		assertEquals("", map.getCurrentSpotID());
	}

	@Test
	public void touchPansZoomsAndTurnsTheMap() {
		// Spread two fingers to three times their distance: the zoom is capped so the block with
		// the smallest area (Shoes, 180 px wide) ends at 360 px, 2 times.
		twoFingers(new float[] { 300, 500, 420, 500 }, new float[] { 180, 500, 540, 500 });
		// Spreading from 120 px to 360 px apart would triple the scale of 1.2 to 3.6; the cap
		// stops it at 2 times, so the scale is 2.4.
		assertEquals(1.2f * 2, map.getScale(), 0.01);

		PointF before = screen(300, 450);
		drag(400, 600, -100, 0);
		// A drag of 100 screen pixels moves every point by 100 screen pixels at any scale.
		assertEquals(before.x - 100, screen(300, 450).x, 1);
		assertEquals(before.y, screen(300, 450).y, 1);

		// A long drag right stops once the map's left edge passes the screen centre.
		drag(100, 600, 2000, 0);
		// The screen x of map point (0, 0) is the map's left edge.
		float left = screen(0, 0).x;
		assertTrue("left edge at " + left, left > StaticFactory.screenWidth / 2 && left < StaticFactory.screenWidth / 2 + 40);

		// Turn two fingers 30 degrees at the same distance: the compass turns with the map.
		assertEquals(0, compass().getRotation(), 0.01);
		// The second pair is 104 px apart across and 60 px down, about 120 px long, the same as
		// before, at an angle of 30 degrees.
		twoFingers(new float[] { 420, 500, 300, 500 }, new float[] { 412, 530, 308, 470 });
		assertEquals(30, compass().getRotation(), 0.5);
	}

	@Test
	public void mapAndScreenCoordinatesConvertBothWays() {
		PointF onScreen = screen(150, 200);
		// 150 times 1.2 is 180 and 200 times 1.2 is 240, so the map starts unpanned at scale 1.2.
		assertEquals(180, onScreen.x, 0.01);
		assertEquals(240, onScreen.y, 0.01);
		PointF back = map.getMapCoordinateFromScreen(onScreen);
		assertEquals(150, back.x, 0.01);
		assertEquals(200, back.y, 0.01);
		PointF centre = map.getCenter();
		// The map point at the middle of the view is half the view's size divided by the scale.
		assertEquals(map.getWidth() / 2 / 1.2f, centre.x, 0.01);
		assertEquals(map.getHeight() / 2 / 1.2f, centre.y, 0.01);

		// Scrolling to a map point brings it to the middle of the view, within 1 px.
		map.scrolltopoint(new PointF(425, 200));
		PointF books = screen(425, 200);
		assertEquals(map.getWidth() / 2, books.x, 1);
		assertEquals(map.getHeight() / 2, books.y, 1);
		assertEquals("Books", map.getSpotInfoAtMapCoord(map.getCenter()));

		// Turned 30 degrees, a tap on the cafe still finds it.
		twoFingers(new float[] { 420, 500, 300, 500 }, new float[] { 412, 530, 308, 470 });
		PointF cafe = screen(150, 200);
		back = map.getMapCoordinateFromScreen(cafe);
		// With the map turned, converting a screen point back to the map still returns the cafe's
		// point, within half a pixel.
		assertEquals(150, back.x, 0.5);
		assertEquals(200, back.y, 0.5);
		tap(cafe);
		assertEquals("S101", map.getCurrentSpotID());
	}
}
