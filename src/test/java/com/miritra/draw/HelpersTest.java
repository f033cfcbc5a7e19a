/*
 * Unit checks for standalone helpers: StaticFactory's map-file listing and list-height sizing, and
 * QLog's on/off switch. It also checks PolygonTool's point tests and string conversions,
 * ContourProcessor's outline tracing on small grids, and DrawSQLiteOpenHelper opening an installed
 * map file.
 */
package com.miritra.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.lz.editoutline.ContourProcessor;
import com.lz.map.StaticFactory;
import com.miritra.utility.QLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Five points, with the first repeated at the end to close the 10 by 10 square.
	 */
	private static List<PointF> square() {
		return PolygonTool.parsePoints("0,0;10,0;10,10;0,10;0,0;");
	}

	/**
	 * Builds a shape row under the three keys getClickedShopInMap reads: display text, spot id and
	 * outline string.
	 */
	private static Map<String, Object> shape(String text, String id, String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("textStr_key", text);
		map.put("spot_id_key", id);
		map.put("path_key", path);
		return map;
	}

	@Test
	public void foldFilesListsMapFilesByName() throws Exception {
		for (String name : new String[] { "mall.v2.db", "other.db", "BaseData.db", "notes.txt" }) {
			temp.newFile(name);
		}
		// Lists .db files by their name cut at the first dot, so mall.v2.db gives mall, while
		// BaseData.db and notes.txt are skipped. The names are sorted here because the order of a
		// folder listing is not fixed.
		List<String> names = new ArrayList<String>(Arrays.asList(StaticFactory.getFoldFiles(temp.getRoot().getPath())));
		Collections.sort(names);
		assertEquals(Arrays.asList("mall", "other"), names);
		// A file path or a missing folder gives null rather than an empty array.
		assertNull(StaticFactory.getFoldFiles(temp.newFile("plain.db").getPath()));
		assertNull(StaticFactory.getFoldFiles(new File(temp.getRoot(), "missing").getPath()));
	}

	@Test
	public void expandableListGetsTheHeightOfAllItsRows() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (int size : new int[] { 3, 1 }) {
			groups.add(Collections.singletonMap("name", "group"));
			children.add(Collections.nCopies(size, Collections.singletonMap("name", "child")));
		}
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(activity, groups,
				android.R.layout.simple_expandable_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 },
				children, android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 });
		ExpandableListView list = new ExpandableListView(activity);
		// The starting height of 10 is replaced by the computed sum.
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
		list.setAdapter(adapter);
		StaticFactory.setExpandableListViewHeightBasedOnChildren(list);
		View group = adapter.getGroupView(0, false, null, list);
		View child = adapter.getChildView(0, 0, false, null, list);
		// A spec of 0 is UNSPECIFIED with size 0, which gives each row its natural height.
		group.measure(0, 0);
		child.measure(0, 0);
		assertTrue(child.getMeasuredHeight() > 0);
		// All groups count as expanded: 2 group rows plus 3 and 1 child rows make 6 rows, with 5
		// dividers between them.
		assertEquals(2 * group.getMeasuredHeight() + 4 * child.getMeasuredHeight() + 5 * list.getDividerHeight(),
				list.getLayoutParams().height);
	}

	@Test
	public void qlogWritesOnlyWhileOpen() {
		// Messages under the wxq tag are written only between open and close; close comes first so
		// any earlier state does not matter.
		QLog.close();
		QLog.d("hidden");
		QLog.open();
		QLog.d("shown");
		assertEquals(1, ShadowLog.getLogsForTag("wxq").size());
		assertEquals("shown", ShadowLog.getLogsForTag("wxq").get(0).msg);
	}

	@Test
	public void polygonToolFindsPointsAndShops() {
		assertTrue(PolygonTool.pointInPolygon(new PointF(5, 5), square()));
		// A point on an edge counts as inside. Points outside that are level with a corner do not,
		// and neither does any point against a null list.
		assertTrue(PolygonTool.pointInPolygon(new PointF(5, 0), square()));
		assertFalse(PolygonTool.pointInPolygon(new PointF(15, 5), square()));
		assertFalse("level with a corner, to its left", PolygonTool.pointInPolygon(new PointF(-5, 0), square()));
		assertFalse(PolygonTool.pointInPolygon(new PointF(-5, 10), square()));
		assertFalse(PolygonTool.pointInPolygon(new PointF(5, 5), null));
		assertTrue("the closing edge counts without a repeated first point",
				PolygonTool.pointInPolygon(new PointF(5, 5), PolygonTool.parsePoints("10,10;0,10;0,0;10,0")));
		List<Map<String, Object>> shapes = Arrays.asList(shape("Floor", "F1", "0,0;100,0;100,100;0,100;0,0"),
				shape("Shop", "S1", "0,0;10,0;10,10;0,10;0,0"));
		// The floor also contains 5,5, but only the shop S1 is returned. At 50,50 only the floor
		// contains the point, so the result is null.
		assertEquals("S1", PolygonTool.getClickedShopInMap(shapes, new PointF(5, 5)));
		assertNull("only shops and facilities count", PolygonTool.getClickedShopInMap(shapes, new PointF(50, 50)));

		assertEquals(5, square().size());
		assertNull(PolygonTool.parsePoints(null));
		// Floats print with .0 and each point ends in a semicolon; an empty list gives an empty
		// string.
		assertEquals("0.0,0.0;10.0,0.0;10.0,10.0;0.0,10.0;0.0,0.0;", PolygonTool.convertPointsToStr(square()));
		assertEquals("", PolygonTool.convertPointsToStr(new ArrayList<PointF>()));
	}

	@Test
	public void contourProcessorTracesTheCornersOfABlock() {
		// Boards are indexed board[y][x] and corners come back as (x,y), starting at the top-left
		// set cell and ending by repeating it.
		int[][] board = { { 0, 0, 0, 0, 0, 0 }, { 0, 1, 1, 0, 0, 0 }, { 0, 1, 1, 0, 0, 0 }, { 0, 1, 1, 1, 1, 0 },
				{ 0, 1, 1, 1, 1, 0 }, { 0, 0, 0, 0, 0, 0 } };
		ContourProcessor processor = new ContourProcessor();
		// Arguments are width then height, as the 4 by 3 call on a board of 3 rows of 4 shows.
		processor.TracingContour(board, 6, 6);
		assertEquals("[(1,1), (2,1), (2,2), (4,3), (4,4), (1,4), (1,3), (1,2), (1,1)]", corners(processor));
		processor.TracingContour(new int[][] { { 0, 0, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 } }, 4, 3);
		assertEquals("two cells side by side", "[(1,1), (2,1), (1,1)]", corners(processor));
		processor.TracingContour(new int[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 1, 0, 1, 1, 0 }, { 0, 1, 0, 1, 1, 0 },
				{ 0, 1, 1, 1, 1, 0 }, { 0, 1, 1, 1, 1, 0 }, { 0, 0, 0, 0, 0, 0 } }, 6, 6);
		assertEquals("a U", "[(1,1), (1,2), (3,2), (3,1), (4,1), (4,2), (4,3), (4,4), (1,4), (1,3), (1,2), (1,1)]",
				corners(processor));
		processor.TracingContour(new int[][] { { 1, 1, 0 }, { 1, 1, 0 }, { 0, 0, 0 } }, 3, 3);
		assertEquals("a block in the board's corner", "[(0,0), (1,0), (1,1), (0,1), (0,0)]", corners(processor));
		// An all-zero board still yields three 0,0 points.
		processor.TracingContour(new int[3][3], 3, 3);
		assertEquals("no cell set", "[(0,0), (0,0), (0,0)]", corners(processor));
	}

	private static String corners(ContourProcessor processor) {
		// Formats the traced points so that a whole outline compares as one string.
		List<String> points = new ArrayList<String>();
		for (Point p : processor.getPvLineTable()) {
			points.add("(" + p.x + "," + p.y + ")");
		}
		return points.toString();
	}

	@Test
	public void openHelperOpensAMapFile() {
		// Storage is marked mounted before setupDatabase installs the file under getRootDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String folder = StaticFactory.getRootDir() + "/maps/";
		DrawDBTool.setupDatabase(RuntimeEnvironment.getApplication(), folder, "SampleMall.db");
		// The helper opens a file given by its full path, and the mall's FullName is read from it.
		SQLiteDatabase db = new DrawSQLiteOpenHelper(RuntimeEnvironment.getApplication(), folder + "SampleMall.db", null,
				DrawConstants.DATABASE_VERSION).getReadableDatabase();
		Cursor mall = db.rawQuery("select FullName from Mall", null);
		assertTrue(mall.moveToFirst());
		assertEquals("Sample Mall", mall.getString(0));
		mall.close();
		db.close();
	}
}
