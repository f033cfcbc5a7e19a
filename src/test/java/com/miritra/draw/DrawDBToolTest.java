/*
 * Exercises DrawDBTool against the installed copy of the SampleMall.db asset. The tests cover
 * read-only lookups of spots, units, floors and categories; edits that write back to the file; the
 * two-table offset and copy operations with their return codes; and the copy-once rule of
 * setupDatabase. Expected values come from the sample file's contents, and some checks open the
 * file directly through MapTestBase.query or SQLiteDatabase to see what was written.
 */
package com.miritra.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.Environment;

import com.lz.map.StaticFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DrawDBToolTest {
	private Context context;
	private String folder;
	private DrawDBTool tool;

	@Before
	public void installSampleMap() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// RootDir is assigned before setRootFold and before folder is built, so folder, used by
		// query and setupDatabase, comes from the configured root.
		DrawConstants.RootDir = StaticFactory.getRootDir();
		DrawConstants.setRootFold(StaticFactory.dbFileFold);
		folder = DrawConstants.RootDir + DrawConstants.DBFolder;
		DrawDBTool.setupDatabase(context, folder, "SampleMall.db");
		tool = new DrawDBTool(context);
		// The tool takes the map name without the .db suffix that setupDatabase was given.
		tool.setDBName("SampleMall");
	}

	/**
	 * Returns one value as text from the installed file; the copy check expects null when no row
	 * matches.
	 */
	private String query(String sql, String... args) {
		return MapTestBase.query(folder + "SampleMall.db", sql, args);
	}

	private static void assertPoint(float x, float y, PointF p) {
		assertEquals(x, p.x, 0.001);
		assertEquals(y, p.y, 0.001);
	}

	@Test
	public void spotAndUnitLookups() {
		Map<String, String> cafe = tool.getSpotInfo("S101");
		assertEquals("Cafe", cafe.get("Display"));
		assertEquals("cafe1.jpg;cafe2.jpg;", cafe.get("image"));
		assertEquals("4", cafe.get("Height"));
		assertTrue(tool.getSpotInfo("none").isEmpty());
		assertEquals("50,100;250,100;250,300;50,300;50,100;", tool.getSpotOutlineInfo("S101").get("polygon"));
		// 150,200 is the middle of the cafe outline, which spans 50 to 250 in x and 100 to 300 in
		// y.
		assertPoint(150, 200, tool.getSpotCoord("S101"));
		// An unknown spot yields the point 0,0, not null.
		assertPoint(0, 0, tool.getSpotCoord("none"));
		assertPoint(425, 200, tool.getUnitCoord("U102"));
		assertEquals("u101", tool.getunityid("S101"));
		// S105 gives the four-letter text null rather than a Java null, while an unknown spot
		// gives an empty string.
		assertEquals("null", tool.getunityid("S105"));
		assertEquals("", tool.getunityid("none"));
		assertEquals("u201", tool.getunityidByUnitId("U201"));
		assertEquals("Floor2", tool.getFloorNameBySpotId("S201"));
		assertEquals("Floor2", tool.getFloorNameByUnitId("U202"));
		assertEquals("Sample Mall", tool.getMallName());
		assertEquals("Floor1", tool.getDefaultFloor());
		assertEquals("M001", tool.getMAllid("SampleMall"));
		HashMap<String, List<String>> floors = tool.getFloorNames();
		assertEquals(Arrays.asList("Floor1", "Floor2"), floors.get("mapName"));
		assertEquals(Arrays.asList("F1", "F2"), floors.get("simpName"));
		assertEquals(Arrays.asList("Ground floor", "First floor"), floors.get("detailName"));

		// The bounds and centre compared next are read from StaticFactory statics after this call.
		// The centre 300,450 is the middle of 0..600 by 0..900, and 1.2 equals 720 over the
		// 600-unit width.
		assertEquals(1.2f, tool.getMapScale(720, 1280, "SampleMall", "Floor1"), 0.0001);
		assertArrayEquals(new float[] { 0, 0, 600, 900, 300, 450 }, new float[] { StaticFactory.minMapXCoord,
				StaticFactory.minMapYCoord, StaticFactory.maxMapXCoord, StaticFactory.maxMapYCoord,
				StaticFactory.centerMapXCoord, StaticFactory.centerMapYCoord }, 0);
	}

	@Test
	public void listsAndSearches() {
		assertEquals(9, tool.getSiteNames("Floor1").size());
		// The single match shows that the search finds text inside a name, not only at its start.
		List<Map<String, Object>> found = tool.SearchSiteNames("Floor1", "ook");
		assertEquals(1, found.size());
		assertEquals("Page Books", found.get(0).get("CompanyName"));
		List<Map<String, Object>> toilets = tool.getwcNUM("Floor2", "卫生间");
		// Compared as a boxed Float, so the row map must hold a Float for Coord_X.
		assertEquals(25f, toilets.get(0).get("Coord_X"));
		assertEquals("shops left out", 4, tool.getwclist("SampleMall", "Floor1").size());
		// Copying into a TreeMap sorts the keys, so the string form does not depend on HashMap
		// order; each facility type counts once on Floor1.
		assertEquals("{出入口=1, 卫生间=1, 楼梯=1, 电梯=1}", new TreeMap<String, Object>(tool.getwclistMap("SampleMall", "Floor1")).toString());
		assertPoint(300, 890, tool.getExit("SampleMall"));
		assertEquals("{Floor1=[B101, B102], Floor2=[D201, D202]}", new TreeMap<String, Object>(tool.getTiData()).toString());
		assertTrue(tool.getBoothNums().containsAll(Arrays.asList("A101", "D203")));
		assertEquals(14, tool.getBoothNums().size());
		Map<String, List<Map<String, String>>> categories = tool.getCategoryData();
		assertEquals("Cafe", categories.get("Food").get(0).get("ITEM_NAME"));
		assertEquals("4", categories.get("Food").get(1).get("ITEM_ID"));
		assertEquals("Books", tool.getCategoryNameById("2"));
		assertNull(tool.getCategoryNameById("9"));
		assertEquals("Fashion", tool.getCategoryTypeMap().get("3"));
		assertEquals("Fashion", DrawDBTool.getCategoryTypeList(tool.getCategoryTypeMap()).get(2).get("POITypeName"));
		List<Map<String, String>> unitTypes = DrawDBTool.getUnitTypeList(tool.getUnitTypeMap());
		assertEquals(Arrays.asList("Shop", "Service", "Facility"), DrawDBTool.getUnitTypeNames(unitTypes));
		List<Map<String, String>> fields = tool.getPOITypeFields("1");
		assertEquals("Opening time", fields.get(1).get("Name"));
		assertEquals("hours", fields.get(1).get("ListSource"));
		// Cursors returned here stay open until the caller closes them.
		Cursor groups = tool.getGroupCursor();
		assertEquals(2, groups.getCount());
		groups.close();
		Cursor children = tool.getChildCursor("生活");
		assertTrue(children.moveToFirst());
		assertEquals("Dormitory", children.getString(children.getColumnIndex("name")));
		children.close();
		assertTrue(tool.hasUserLiveInfo("2014001"));
		assertFalse(tool.hasUserLiveInfo("1999"));
		assertFalse(tool.isOutdoor());
	}

	@Test
	public void editsWriteTheMapFile() {
		// S102 starts with no image, so the appended name becomes its whole Image value.
		tool.addimage("S102", "front.jpg;");
		tool.addimage("S101", "menu.jpg;");
		// Index 1 is the second entry, so cafe1.jpg;cafe2.jpg;menu.jpg; loses cafe2.jpg.
		tool.delectimage("S101", 1);
		assertEquals("cafe1.jpg;menu.jpg;", tool.getSpotInfo("S101").get("image"));
		assertEquals("front.jpg;", query("select Image from InfoTable where SpotID = ?", "S102"));

		ContentValues phone = new ContentValues();
		phone.put("Phone", "555-0199");
		assertEquals(1, tool.updateSpotInfo("S102", phone));
		ContentValues path = new ContentValues();
		path.put("Path", "1,1;2,2;");
		assertEquals(1, tool.updateDraw("S102", path));
		assertEquals("1,1;2,2;", query("select Path from Draw where SpotId = ? and Type = 2", "S102"));
		assertEquals(1, tool.updateMoreInfo("S102", "wifi"));
		tool.changeUnitType("S102", "2");
		Map<String, String> books = tool.getSpotInfo("S102");
		assertEquals("555-0199 wifi 2", books.get("Phone") + " " + books.get("MoreInfo") + " " + books.get("UnitTypeID"));
		// deleteSpot returns the count of Draw rows removed and keeps the InfoTable row, only
		// marking Removed as 2.
		assertEquals("two Draw rows go", 2, tool.deleteSpot("S102"));
		assertEquals("2", tool.getSpotInfo("S102").get("Removed"));

		// addCoord2Outdoor runs first; the update that follows reports one changed row.
		tool.addCoord2Outdoor("S101");
		assertEquals(1, tool.changeCoord2Outdoor("S101", 31.5, 121.25));
		assertEquals("{Latitude=31.5, Longitude=121.25}", new TreeMap<String, String>(tool.getCoordFromOutdoor("S101")).toString());
		assertEquals(2, tool.getRenderID());
	}

	@Test
	public void offsetAndCopyBlocksCommitOnlyWhenBothTablesChange() {
		String moved = "60,110;260,110;260,310;60,310;60,110;";
		// 0 means both InfoTable and the Draw area row took the new outline. The InfoTable row
		// also gets Removed 1 and Coord_X set to the given point's x, 160.
		assertEquals(0, tool.offsetBlock("S101", moved, new PointF(160, 210)));
		assertEquals(moved, query("select polygon from InfoTable where SpotID = ?", "S101"));
		assertEquals(moved, query("select Path from Draw where SpotId = ? and Type = 2", "S101"));
		assertEquals("1 160.0", query("select Removed || ' ' || Coord_X from InfoTable where SpotID = ?", "S101"));
		// A Removed value of 3 is not replaced by 1 on a successful move.
		assertEquals(0, tool.offsetBlock("S103", moved, new PointF(0, 0)));
		assertEquals("a Removed of 3 stays", "3", query("select Removed from InfoTable where SpotID = ?", "S103"));
		// Return codes are 2 when the Draw area row is missing and 1 when InfoTable has no row,
		// and the lift's Coord_X stays 275 afterwards.
		assertEquals("the lift has no area row", 2, tool.offsetBlock("L101", moved, new PointF(1, 1)));
		assertEquals("no InfoTable row", 1, tool.offsetBlock("none", moved, new PointF(1, 1)));
		assertEquals("275", query("select Coord_X from InfoTable where SpotID = ?", "L101"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(folder + "SampleMall.db", null, SQLiteDatabase.OPEN_READWRITE);
		// raise(ignore) silently skips the update of S104, so InfoTable reports zero changed rows
		// and offsetBlock returns 1 even though the row exists.
		db.execSQL("create trigger frozen before update on InfoTable when old.SpotID = 'S104' begin select raise(ignore); end");
		db.close();
		assertEquals(1, tool.offsetBlock("S104", moved, new PointF(1, 1)));

		ContentValues info = new ContentValues();
		info.put("SpotID", "S106");
		info.put("MapName", "Floor1");
		ContentValues draw = new ContentValues();
		draw.put("Mapid", "Floor1");
		draw.put("Type", 2);
		draw.put("Visible", 1);
		draw.put("Path", moved);
		draw.put("SpotId", "S106");
		draw.put("TextStr", "Shop");
		// A copy of draw is passed so that the second call starts from the values built here; the
		// inserted Draw row gets RenderId 2.
		assertEquals(0, tool.copyBlock(info, new ContentValues(draw)));
		assertEquals("2", query("select RenderId from Draw where SpotId = ?", "S106"));
		assertEquals("Floor1", query("select MapName from InfoTable where SpotID = ?", "S106"));
		draw.put("SpotId", "S107");
		// info still carries SpotID S106, which is now taken, so the InfoTable insert fails, 1 is
		// returned, and the Draw row for S107 is not kept.
		assertEquals("the spot id is taken", 1, tool.copyBlock(info, draw));
		assertNull("and the Draw row is rolled back", query("select Path from Draw where SpotId = ?", "S107"));
	}

	@Test
	public void setupDatabaseCopiesTheAssetOnce() throws Exception {
		File installed = new File(folder + "SampleMall.db");
		// A size over 10000 bytes tells a real copy of the asset apart from the six-byte file
		// written next.
		assertTrue(installed.length() > 10000);
		FileWriter writer = new FileWriter(installed);
		writer.write("edited");
		writer.close();
		DrawDBTool.setupDatabase(context, folder, "SampleMall.db");
		assertEquals("an existing file stays", 6, installed.length());
		// A folder that does not exist yet is created and gets a full copy.
		DrawDBTool.setupDatabase(context, folder + "more/", "SampleMall.db");
		assertTrue(new File(folder + "more/SampleMall.db").length() > 10000);
	}
}
