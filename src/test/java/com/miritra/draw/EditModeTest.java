/*
 * Drives the map editing menu of MapControler with simulated taps and drags on the sample mall. It
 * checks the toasts, dialogs and grid controls on screen and the rows written to the map file.
 * Each test enables edit mode, takes the added ComposerLayout as the menu, opens it by tapping its
 * hub and presses buttons by id. Dialogs are answered through confirm, and results are read back
 * through new DrawDBTool queries.
 */
package com.miritra.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.TaobaoPathbutton.ComposerLayout;
import com.lz.editoutline.GridView;
import com.lz.editoutline.IEditEvent;
import com.lz.editoutline.MoveableView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EditModeTest extends MapTestBase {
	private static final String CAFE = "50,100;250,100;250,300;50,300;50,100;";
	private ComposerLayout composer;
	/**
	 * Records each IEditEvent callback as one entry, so a move or copy can be checked by count and
	 * text.
	 */
	private final List<String> edits = new ArrayList<String>();

	private void enableMenu() {
		// A different type string returns false, as the first test shows.
		assertTrue(map.inableEditMode("buptj3902"));
		// The first ComposerLayout under the map is taken as the menu.
		composer = views(map, ComposerLayout.class).get(0);
		map.setMapEditListener(new IEditEvent() {
			public void onMove(String moveStr) {
				edits.add("move " + moveStr);
			}

			public void onCopy(String polygonStr) {
				edits.add("copy " + polygonStr);
			}
		});
		// Runs work posted to the main thread so the menu is ready before the first tap.
		ShadowLooper.idleMainLooper();
	}

	private void tapHub() {
		// The hub is the composer's last child.
		tap(composer.getChildAt(composer.getChildCount() - 1));
	}

	private void tapButton(int id) {
		// Only ImageButtons currently in the composer are searched; a missing id fails the test.
		for (ImageButton button : views(composer, ImageButton.class)) {
			if (button.getId() == id) {
				tap(button);
				return;
			}
		}
		fail("no button " + id + " shown");
	}

	private void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are joined, so the expected text may be in either one.
		assertTrue((shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage()).contains(message));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String polygon(String spotId) {
		// A new tool reads the file directly rather than going through the map controller.
		DrawDBTool tool = new DrawDBTool(activity);
		tool.setDBName("SampleMall");
		return tool.getSpotOutlineInfo(spotId).get("polygon");
	}

	private String drawPath(String spotId) {
		return query(DrawConstants.RootDir + DrawConstants.DBFolder + "SampleMall.db",
				"select Path from Draw where SpotId = ? and Type = 2", spotId);
	}

	@Test
	public void onlyTheEditTypeAddsTheMenu() {
		int children = map.getChildCount();
		assertFalse(map.inableEditMode("other"));
		// A refused type adds no child; the accepted one adds exactly one, the menu.
		assertEquals(children, map.getChildCount());
		enableMenu();
		assertEquals(children + 1, map.getChildCount());
	}

	@Test
	public void changeBuildingListsTheMallsAndShowsThePickedOne() throws Exception {
		String folder = DrawConstants.RootDir + DrawConstants.DBFolder;
		// The second mall differs only in FullName, so the chooser can list two distinct names; a
		// new controller is built after the copy.
		Files.copy(new File(folder + "SampleMall.db").toPath(), new File(folder + "OtherMall.db").toPath());
		SQLiteDatabase other = SQLiteDatabase.openDatabase(folder + "OtherMall.db", null, SQLiteDatabase.OPEN_READWRITE);
		other.execSQL("update Mall set FullName = ?", new Object[] { "Other Mall" });
		other.close();
		map = new MapControler(activity, null);
		activity.setContentView(map);
		ShadowLooper.idleMainLooper();
		String shown = map.getDbfile();
		enableMenu();
		tapHub();
		tapButton(100);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, list.getItems().length);
		// Which mall opens first is not fixed, so the test picks the item whose label is not the
		// shown mall. If item 0 reads Sample Mall while SampleMall is shown, index 1 is clicked.
		int pick = list.getItems()[0].toString().equals(shown.equals("SampleMall") ? "Sample Mall" : "Other Mall") ? 1 : 0;
		list.clickOnItem(pick);
		assertNotEquals(shown, map.getDbfile());
		assertEquals("Floor1", map.getFloor());
	}

	@Test
	public void moveDragsAShopInTheMapFile() {
		enableMenu();
		tapHub();
		tapButton(101);
		// Dragging before any shop is selected only shows the select prompt.
		drag(400, 600, 50, 50);
		assertEquals("请点击选中所要移动或复制的区域", ShadowToast.getTextOfLatestToast());

		// The first tap selects the cafe at map point 150,200, and the drag then starts on it.
		tap(screen(150, 200));
		PointF from = screen(150, 200);
		drag(from.x, from.y, 60, 120);
		confirm(MoveableView.MOVE_TIP);
		assertEquals("S101移动成功！！", ShadowToast.getTextOfLatestToast());
		assertEquals("[move S101]", edits.toString());
		assertCafeShifted(polygon("S101"));
		// The move writes the same outline to InfoTable and to the Draw path.
		assertEquals(polygon("S101"), drawPath("S101"));
	}

	/** The cafe's outline moved by the drag of 60,120 px, 50,100 map units at the scale of 1.2. */
	private static void assertCafeShifted(String polygon) {
		String[] moved = polygon.split(";");
		String[] before = CAFE.split(";");
		assertEquals(before.length, moved.length);
		for (int i = 0; i < before.length; i++) {
			String[] xy = moved[i].split(",");
			String[] old = before[i].split(",");
			assertEquals(Float.parseFloat(old[0]) + 50, Float.parseFloat(xy[0]), 0.01);
			assertEquals(Float.parseFloat(old[1]) + 100, Float.parseFloat(xy[1]), 0.01);
		}
	}

	@Test
	public void aSpotWithoutAnOutlineIsNotMoved() {
		SQLiteDatabase file = SQLiteDatabase.openDatabase(DrawConstants.RootDir + DrawConstants.DBFolder + "SampleMall.db",
				null, SQLiteDatabase.OPEN_READWRITE);
		file.execSQL("update InfoTable set polygon = NULL where SpotID = 'S102'");
		file.close();
		enableMenu();
		tapHub();
		tapButton(101);
		tap(screen(150, 200));
		// 425,200 is the middle of S102's box, which spans 300 to 550 in x and 100 to 300 in y.
		tap(screen(425, 200));
		PointF from = screen(425, 200);
		drag(from.x, from.y, 60, 120);
		// With its outline cleared, S102 is not taken for moving: the prompt appears again and its
		// Draw path keeps the old box.
		assertEquals("请点击选中所要移动或复制的区域", ShadowToast.getTextOfLatestToast());
		assertEquals(null, polygon("S102"));
		assertEquals("300,100;550,100;550,300;300,300;300,100;", drawPath("S102"));
	}

	@Test
	public void copyConfirmsWithoutChangingTheFile() {
		enableMenu();
		tapHub();
		tapButton(102);
		tap(screen(150, 200));
		PointF from = screen(150, 200);
		drag(from.x, from.y, 60, 120);
		// A copy only reports the shifted outline to the listener and leaves the cafe's stored
		// outline as it was.
		confirm(MoveableView.COPY_TIP);
		assertEquals(1, edits.size());
		assertCafeShifted(edits.get(0).substring("copy ".length()));
		assertEquals(CAFE, polygon("S101"));
	}

	@Test
	public void undoReloadsTheMapFile() {
		enableMenu();
		tapHub();
		DrawDBTool tool = new DrawDBTool(activity);
		tool.setDBName("SampleMall");
		// The row is deleted without the controller knowing, so it still finds Cafe until button
		// 103 reloads the file.
		tool.deleteSpot("S101");
		assertEquals("Cafe", map.getSpotInfoAtMapCoord(new PointF(150, 200)));
		tapButton(103);
		assertEquals(null, map.getSpotInfoAtMapCoord(new PointF(150, 200)));
		assertFalse(isShop(pixel(screen(150, 150))));
	}

	@Test
	public void outlineEditingFollowsItsSteps() {
		enableMenu();
		tapHub();
		// A second hub tap switches the menu to outline editing, which shows the grid seek bar
		// tied to the grid's cell length.
		tapHub();
		assertEquals(View.VISIBLE, map.gridSeekBar.getVisibility());
		assertEquals(map.gridView.getMaxCellLength(), map.gridSeekBar.getMax());
		assertEquals(map.gridView.getCellLength(), map.gridSeekBar.getProgress());
		// Pressing 103, 102 and 103 before their earlier steps only shows prompts; pressing 100
		// and then tapping selects S101.
		tapButton(103);
		assertEquals("请'选择'对应的商铺再做修改", ShadowToast.getTextOfLatestToast());
		tapButton(100);
		tap(screen(150, 200));
		assertEquals("S101", map.gridView.getSelectedSpotId());
		tapButton(102);
		assertEquals("请先'修改'轮廓再确认！", ShadowToast.getTextOfLatestToast());
		tapButton(103);
		assertEquals("请先'确认'所做修改之后再提交", ShadowToast.getTextOfLatestToast());

		tapButton(101);
		assertEquals(GridView.MODE.MODIFY, map.gridView.getCurMode());
		// Tapping near the cafe's corner in MODIFY mode changes the grid outline before it is
		// adopted and submitted.
		tap(screen(60, 110));
		tapButton(102);
		assertEquals(GridView.MODE.ADOPT, map.gridView.getCurMode());
		tapButton(103);
		confirm("确定修改轮廓？");
		String outline = polygon("S101");
		assertNotEquals(CAFE, outline);
		assertEquals(outline, drawPath("S101"));
		for (String point : outline.split(";")) {
			String[] xy = point.split(",");
			float x = Float.parseFloat(xy[0]);
			float y = Float.parseFloat(xy[1]);
			// Each new corner must stay within 25 map units of the cafe's original 50..250 by
			// 100..300 box.
			assertTrue(point, x >= 50 - 25 && x <= 250 + 25 && y >= 100 - 25 && y <= 300 + 25);
		}
		assertEquals("the map shows the new outline", "Cafe", map.getSpotInfoAtMapCoord(new PointF(150, 200)));

		// The seek bar sets the grid's cell length directly.
		map.gridSeekBar.setProgress(40);
		assertEquals(40, map.gridView.getCellLength());

		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Both GridView constructors must give a view that draws on a small canvas without
		// throwing.
		new GridView(activity).draw(canvas);
		new GridView(activity, (AttributeSet) null).draw(canvas);
	}
}
