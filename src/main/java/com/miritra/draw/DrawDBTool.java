/*
 * Reads and writes a map's SQLite file: mall data, floors, drawable items, shop (spot) records,
 * categories, POI types, outdoor coordinates and image lists. All instance methods share one
 * connection field. Most of them open it lazily when it is null or closed, run one query or
 * update, then close it again, so the next call opens it afresh. Methods that return a Cursor, and
 * a few readers, leave the connection open, and the caller owns the returned cursor. setDBName,
 * called directly or from getMapScale, getwclist, getwclistMap, getMAllid and getExit, switches
 * the file used by all later calls. Static helpers copy the asset database into place and reshape
 * id-to-name maps into lists.
 */
package com.miritra.draw;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.util.Log;

import com.lz.map.StaticFactory;
import com.miritra.utility.QUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DrawDBTool {
	/**
	 * Base file name without the ".db" suffix. It starts as DrawConstants.DEFAULT_DBFILE_NAME and
	 * changes only through setDBName, and only when that file exists.
	 */
	private String dbName;
	/**
	 * Full path built as RootDir + DBFolder + name + ".db". open() uses only this value, so it
	 * must stay in step with dbName.
	 */
	private String dbPath;
	/**
	 * Either null or the handle from the last open(). The lazy-open checks treat null and closed
	 * the same way, and close() resets it to null so the next call reopens it.
	 */
	private SQLiteDatabase database;

	/**
	 * Only computes the default path. Nothing is opened here, and the first query method that runs
	 * opens the file.
	 */
	public DrawDBTool(Context context) {
		this.dbName = DrawConstants.DEFAULT_DBFILE_NAME;
		dbPath = DrawConstants.RootDir + DrawConstants.DBFolder + dbName + ".db";
	}

	/**
	 * Closes and nulls only an open handle, so calling it twice, or before any open, does nothing.
	 */
	public void close() {
		if (null != database && database.isOpen()) {
			database.close();
			database = null;
		}
	}

	/**
	 * On SQLiteException the stack trace is printed and the exception is thrown on to the caller.
	 */
	public void open() {
		try {
			// openOrCreateDatabase creates an empty file when the path is missing, so a wrong path
			// surfaces later as a missing-table SQLiteException from a query.
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Closes the current handle, then switches to dbName only if that .db file exists. Otherwise
	 * it logs and keeps the previous name and path. For example, setDBName("X") with no X.db
	 * present reopens the file that was in use before.
	 */
	public void setDBName(String dbName) {
		if (null != database && database.isOpen()) {
			database.close();
			database = null;
		}
		String dbPathTmp = DrawConstants.RootDir + DrawConstants.DBFolder + dbName + ".db";
		File f = new File(dbPathTmp);
		if (f.exists()) {
			this.dbName = dbName;
			this.dbPath = dbPathTmp;
		} else {
			Log.d("lxr", "database " + dbName + ".db not existed!");
		}
		// Reopens in both branches, so after this call the handle is open on either the new file
		// or the old one.
		this.open();
	}

	/**
	 * Scans every Mall row and keeps the FullName of the last one. It returns "" when the table is
	 * empty and closes the connection before returning.
	 */
	public String getMallName() {
		// 获取商场名称
		String mapName = "";
		String sql = "select * from Mall";
		if (database == null || !database.isOpen()) {
			open();
		}
		// The transaction wraps only the read. It is marked successful and ended right after the
		// scan, so nothing is rolled back.
		database.beginTransaction();
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			mapName = cursor.getString(cursor.getColumnIndex("FullName"));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		Log.d("lz", mapName + "!!!!!!!");
		cursor.close();
		this.close();
		return mapName;
	}

	/**
	 * Same last-row rule as getMallName, using DefaultFloor, with "" when there is no row. The
	 * connection is left open afterwards.
	 */
	public String getDefaultFloor() {
		// 获取默认楼层
		String sql = "select * from Mall";
		String defaultFloor = "";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			defaultFloor = cursor.getString(cursor.getColumnIndex("DefaultFloor"));
		}
		Log.d("lz", defaultFloor + "!!!!!!!");
		cursor.close();
		return defaultFloor;
	}

	/**
	 * Switches to the dbName file, then reads the QUERY_FRAME rows for mapName. It takes the
	 * bounding box of all points in their Path strings, stores the box and centre in
	 * StaticFactory, and returns the scale that fits the box in both screen dimensions. Example: a
	 * 1080x1920 screen with x in 0..540 and y in 0..480 gives scaleW 2 and scaleH 4, so it returns
	 * 2.
	 */
	public float getMapScale(float screenwidth, float screenheight, String dbName, String mapName) {
		// The maxima start at 0, not at -Float.MAX_VALUE, so a map whose coordinates are all
		// negative keeps a maximum of 0. The minima start at Float.MAX_VALUE so the first point
		// replaces them.
		float maxX = 0, maxY = 0;
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		String sql = DrawConstants.QUERY_FRAME;
		String cx = "";
		String cy = "";

		this.setDBName(dbName);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor c = database.rawQuery(sql, new String[] { mapName });
		// The centre is overwritten on each row, so with several rows the last row's Center_X and
		// Center_Y are the ones kept.
		while (c.moveToNext()) {
			cx = c.getString(c.getColumnIndex("Center_X"));
			cy = c.getString(c.getColumnIndex("Center_Y"));
			String path = c.getString(c.getColumnIndex("Path"));
			// Path holds "x,y" pairs separated by ';', for example "0,0;540,0;540,480". Each pair
			// is parsed with Float.parseFloat, so a malformed pair throws NumberFormatException.
			for (String p : path.split(";")) {
				String[] xy = p.split(",");
				float x = Float.parseFloat(xy[0]);
				float y = Float.parseFloat(xy[1]);
				if (x > maxX) {
					maxX = x;
				}
				if (y > maxY) {
					maxY = y;
				}
				if (x < minX) {
					minX = x;
				}
				if (y < minY) {
					minY = y;
				}
			}
		}
		c.close();
		this.close();
		// No Floors row for mapName: 0, the fit that keeps the current view.
		if (cx.isEmpty()) {
			return 0;
		}

		// These static fields are shared with the code that reads StaticFactory. They are written
		// only when a row was found, since the empty case returned above.
		StaticFactory.maxMapXCoord = maxX;
		StaticFactory.maxMapYCoord = maxY;
		StaticFactory.minMapXCoord = minX;
		StaticFactory.minMapYCoord = minY;
		StaticFactory.centerMapXCoord = Float.parseFloat(cx);
		StaticFactory.centerMapYCoord = Float.parseFloat(cy);
		
		float[] bounds = new float[4];
		bounds[0] = minX;
		bounds[1] = minY;
		bounds[2] = maxX;
		bounds[3] = maxY;
		// Float division does not throw. A box with zero width gives Infinity for scaleW, and
		// Math.min then returns scaleH.
		float scaleW = screenwidth / (bounds[2] - bounds[0]);
		float scaleH = screenheight / (bounds[3] - bounds[1]);

		return Math.min(scaleW, scaleH);
	}
	
	/*
	 * 取得一个Map中所有要素
	 */
	public Cursor getDrawItems(String simpName) {
		String sql = "SELECT * FROM Draw WHERE Mapid = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		return database.rawQuery(sql, new String[] { String.valueOf(simpName) });
	}
	
	/**
	 * Builds three parallel lists from QUERY_FLOORS under the keys "mapName", "simpName" and
	 * "detailName". Index i in each list comes from the same row, in query order. The connection
	 * stays open afterwards.
	 */
	public HashMap<String, List<String>> getFloorNames() {
		HashMap<String, List<String>> result = new HashMap<String, List<String>>();
		List<String> mapName = new ArrayList<String>();
		List<String> simpName = new ArrayList<String>();
		List<String> detailName = new ArrayList<String>();
		String sql = DrawConstants.QUERY_FLOORS;
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String mapname = cursor.getString(cursor.getColumnIndex("MapName"));
			String floorid = cursor.getString(cursor.getColumnIndex("FloorID"));
			detailName.add(cursor.getString(cursor.getColumnIndex("FloorName")));

			mapName.add(mapname);
			simpName.add(floorid);
		}
		cursor.close();

		result.put("mapName", mapName);
		result.put("simpName", simpName);
		result.put("detailName", detailName);
		return result;
	}
	
	/**
	 * Runs QUERY_RENDER_ITEMS with no bound arguments and hands back the live cursor, which the
	 * caller closes.
	 */
	public Cursor getRenderItems(String mapid) {
		String sql = DrawConstants.QUERY_RENDER_ITEMS;
		if (database == null || !database.isOpen()) {
			open();
		}
		return database.rawQuery(sql, null);
	}

	/*
	 * 取得spot/mall等信息
	 */
	public Map<String, String> getSpotInfo(String spotId) {
		Map<String, String> info = new HashMap<String, String>();
		String sql = "SELECT * FROM InfoTable WHERE SpotID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(spotId) });
		while (cursor.moveToNext()) {
			info.put("SpotID", cursor.getString(cursor.getColumnIndex("SpotID")));
			info.put("CompanyName", cursor.getString(cursor.getColumnIndex("CompanyName")));
			info.put("BoothNum", cursor.getString(cursor.getColumnIndex("BoothNum")));
			info.put("Display", cursor.getString(cursor.getColumnIndex("Display")));
			info.put("MapName", cursor.getString(cursor.getColumnIndex("MapName")));
			info.put("Type", cursor.getString(cursor.getColumnIndex("Type")));
			info.put("Address", cursor.getString(cursor.getColumnIndex("Address")));
			info.put("Keywords", cursor.getString(cursor.getColumnIndex("Keywords")));
			info.put("Phone", cursor.getString(cursor.getColumnIndex("Phone")));
			info.put("Email", cursor.getString(cursor.getColumnIndex("Email")));
			info.put("Website", cursor.getString(cursor.getColumnIndex("Website")));
			info.put("Profile", cursor.getString(cursor.getColumnIndex("Profile")));
			info.put("OpeningTime", cursor.getString(cursor.getColumnIndex("OpeningTime")));
			info.put("Coord_X", cursor.getString(cursor.getColumnIndex("Coord_X")));
			info.put("Coord_Y", cursor.getString(cursor.getColumnIndex("Coord_Y")));
			info.put("image", cursor.getString(cursor.getColumnIndex("Image")));
			info.put("MoreInfo", cursor.getString(cursor.getColumnIndex("MoreInfo")));
			info.put("UnitTypeID", cursor.getString(cursor.getColumnIndex("UnitTypeID")));
			info.put("UnitID", cursor.getString(cursor.getColumnIndex("UnitID")));
			info.put("Removed", cursor.getString(cursor.getColumnIndex("Removed")));
			info.put("CategoryIDs", cursor.getString(cursor.getColumnIndex("CategoryIDs")));
			// getColumnIndex returns -1 when the column is absent, so databases without a Height
			// column yield "-1" instead of throwing.
			int columnIndex = cursor.getColumnIndex("Height");
			if (columnIndex != -1) {
				info.put("Height", cursor.getString(columnIndex));
			} else {
				info.put("Height", "-1");
			}
		}
		cursor.close();
		this.close();
		return info;
	}

	/*
	 * 取得spot/mall等信息
	 */
	public Map<String, String> getSpotOutlineInfo(String spotId) {
		Map<String, String> info = new HashMap<String, String>();
		String sql = "SELECT * FROM InfoTable WHERE SpotID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(spotId) });
		while (cursor.moveToNext()) {
			info.put("SpotID", cursor.getString(cursor.getColumnIndex("SpotID")));
			info.put("CompanyName", cursor.getString(cursor.getColumnIndex("CompanyName")));
			info.put("MinX", cursor.getString(cursor.getColumnIndex("MinX")));
			info.put("MinY", cursor.getString(cursor.getColumnIndex("MinY")));
			info.put("MaxX", cursor.getString(cursor.getColumnIndex("MaxX")));
			info.put("MaxY", cursor.getString(cursor.getColumnIndex("MaxY")));
			info.put("polygon", cursor.getString(cursor.getColumnIndex("polygon")));
			info.put("Display", cursor.getString(cursor.getColumnIndex("Display")));
			info.put("MapName", cursor.getString(cursor.getColumnIndex("MapName")));
			info.put("Type", cursor.getString(cursor.getColumnIndex("Type")));
			info.put("Address", cursor.getString(cursor.getColumnIndex("Address")));
			info.put("Keywords", cursor.getString(cursor.getColumnIndex("Keywords")));
			info.put("Phone", cursor.getString(cursor.getColumnIndex("Phone")));
			info.put("Email", cursor.getString(cursor.getColumnIndex("Email")));
			info.put("Website", cursor.getString(cursor.getColumnIndex("Website")));
			info.put("Profile", cursor.getString(cursor.getColumnIndex("Profile")));
			info.put("OpeningTime", cursor.getString(cursor.getColumnIndex("OpeningTime")));
			info.put("Coord_X", cursor.getString(cursor.getColumnIndex("Coord_X")));
			info.put("Coord_Y", cursor.getString(cursor.getColumnIndex("Coord_Y")));
			info.put("image", cursor.getString(cursor.getColumnIndex("Image")));
			info.put("MoreInfo", cursor.getString(cursor.getColumnIndex("MoreInfo")));
			info.put("UnitTypeID", cursor.getString(cursor.getColumnIndex("UnitTypeID")));
			info.put("UnitID", cursor.getString(cursor.getColumnIndex("UnitID")));
			info.put("Removed", cursor.getString(cursor.getColumnIndex("Removed")));
		}
		cursor.close();
		this.close();
		return info;
	}

	/*
	 * 取得POI的类型小字段，即列表数据
	 */
	public List<Map<String, String>> getPOITypeFields(String type) {
		List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
		String sql = DrawConstants.QUERY_POITYPE_FIELDS;
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { type });
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
			map.put("Field", cursor.getString(cursor.getColumnIndex("Field")));
			map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
			map.put("ComboMode", cursor.getString(cursor.getColumnIndex("ComboMode")));
			map.put("ListSource", cursor.getString(cursor.getColumnIndex("ListSource")));
			fields.add(map);
		}
		cursor.close();
		this.close();
		return fields;
	}

	/*
	 * 取得category数据
	 */
	public Map<String, List<Map<String, String>>> getCategoryData() {
		Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
		String sql = DrawConstants.QUERY_CATEGORY;
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("ID"));
			String category = cursor.getString(cursor.getColumnIndex("Category"));
			String subcategory = cursor.getString(cursor.getColumnIndex("Subcategory"));
			Map<String, String> subMap = new HashMap<String, String>();
			subMap.put("ITEM_NAME", subcategory);
			subMap.put("ITEM_ID", id);
			List<Map<String, String>> list = data.get(category);
			if (null == list) {
				list = new ArrayList<Map<String, String>>();
			}
			list.add(subMap);
			// Re-putting the same list is harmless. It only matters the first time a category
			// appears, when the list was just created.
			data.put(category, list);
		}
		cursor.close();
		this.close();
		return data;
	}

	/*
	 * 通过ID取得category名称
	 */
	public String getCategoryNameById(String id) {
		String name = null;
		String sql = "select * from category where ID=?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("Subcategory"));
		}
		cursor.close();
		this.close();
		return name;
	}

	// 得到攤鋪集合
	public HashSet<String> getBoothNums() {
		HashSet<String> hashSets = new HashSet<String>();
		String sql = DrawConstants.QUERY_BoothNums;
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			hashSets.add(cursor.getString(cursor.getColumnIndex("BoothNum")));
		}
		cursor.close();
		this.close();
		return hashSets;
	}

	/*
	 * 取得MapName
	 */
	public String getFloorNameBySpotId(String spotId) {
		String floorName = null;
		String sql = "select MapName from InfoTable where SpotId=?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(spotId) });
		while (cursor.moveToNext()) {
			floorName = cursor.getString(cursor.getColumnIndex("MapName"));
		}
		cursor.close();
		this.close();
		return floorName;
	}
	
	/**
	 * Same lookup keyed by UnitId. Unlike the SpotId version, it leaves the connection open.
	 */
	public String getFloorNameByUnitId(String unitId) {
		String floorName = null;
		String sql = "select MapName from InfoTable where UnitId=?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(unitId) });
		while (cursor.moveToNext()) {
			floorName = cursor.getString(cursor.getColumnIndex("MapName"));
		}
		cursor.close();
		return floorName;
	}
	
	/**
	 * Lists the name and coordinates of each InfoTable row on mapName. The coordinates are read
	 * with getFloat, so the map holds boxed Float values, not strings.
	 */
	public List<Map<String, Object>> getSiteNames(String mapName){
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		String sql="SELECT * FROM InfoTable Where Mapname=?";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor mCursor=database.rawQuery(sql, new String[] { String.valueOf(mapName) });
		while(mCursor.moveToNext()){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("CompanyName", mCursor.getString(mCursor.getColumnIndex("CompanyName")));
			map.put("Coord_X", mCursor.getFloat(mCursor.getColumnIndex("Coord_X")));
			map.put("Coord_Y", mCursor.getFloat(mCursor.getColumnIndex("Coord_Y")));
			list.add(map);
		}
		mCursor.close();
		this.close();
		return list;
	}
	
	
	/**
	 * Wrapping the name in '%' makes this a substring match. Any '%' or '_' inside campanyName
	 * also acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case by default.
	 */
	public List<Map<String, Object>> SearchSiteNames(String mapName,String campanyName){
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		String sql="SELECT * FROM InfoTable Where Mapname=? AND CompanyName LIKE ?";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor mCursor=database.rawQuery(sql, new String[] { String.valueOf(mapName), "%" + campanyName + "%" });
		while(mCursor.moveToNext()){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("CompanyName", mCursor.getString(mCursor.getColumnIndex("CompanyName")));
			map.put("Coord_X", mCursor.getFloat(mCursor.getColumnIndex("Coord_X")));
			map.put("Coord_Y", mCursor.getFloat(mCursor.getColumnIndex("Coord_Y")));
			list.add(map);
		}
		mCursor.close();
		this.close();
		return list;
	}

	/**
	 * Same row shape as getSiteNames, filtered to one Type on one map. getExit uses it with a
	 * fixed map name.
	 */
	public List<Map<String, Object>> getwcNUM(String mapName,String type){
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		String sql="SELECT * FROM InfoTable Where Mapname=? AND Type=?";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor mCursor=database.rawQuery(sql, new String[] { String.valueOf(mapName), String.valueOf(type) });
		while(mCursor.moveToNext()){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("CompanyName", mCursor.getString(mCursor.getColumnIndex("CompanyName")));
			map.put("Coord_X", mCursor.getFloat(mCursor.getColumnIndex("Coord_X")));
			map.put("Coord_Y", mCursor.getFloat(mCursor.getColumnIndex("Coord_Y")));
			Log.d("lxr", map.get("CompanyName")+"  ,  "+map.get("Coord_X")+"  ,  "+map.get("Coord_Y"));
			list.add(map);
		}
		mCursor.close();
		this.close();
		return list;
		
	}
	
	/**
	 * Switches to dbname, then counts InfoTable rows per Type on mapName. It returns one {Type,
	 * num} map per group except the Type equal to the literal checked below.
	 */
	public List<Map<String, Object>> getwclist(String dbname,String mapName){
		this.setDBName(dbname);
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		String sql="select Type , count(Type) as num from InfoTable  "+" Where MapName=?"+" group by Type";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor mCursor=database.rawQuery(sql, new String[] { String.valueOf(mapName) });
		while(mCursor.moveToNext()){
			if(mCursor.getString(mCursor.getColumnIndex("Type")).equals("商铺")){
				continue;
			}
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("Type", mCursor.getString(mCursor.getColumnIndex("Type")));	
			map.put("num", mCursor.getInt(mCursor.getColumnIndex("num")));
			list.add(map);
		}
		this.close();
		mCursor.close();
		return list;
		
	}
	
	/**
	 * Same grouped count as getwclist, returned as Type -> count. GROUP BY makes each Type appear
	 * once, so no entry is overwritten.
	 */
	public Map<String, Object> getwclistMap(String dbname,String mapName){
		this.setDBName(dbname);
		String sql="select Type , count(Type) as num from InfoTable  "+" Where MapName=?"+" group by Type";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor mCursor=database.rawQuery(sql, new String[] { String.valueOf(mapName) });
		Map<String, Object> map=new HashMap<String, Object>();
		
		while(mCursor.moveToNext()){
			if(mCursor.getString(mCursor.getColumnIndex("Type")).equals("商铺")){
				continue;
			}
			
			map.put(mCursor.getString(mCursor.getColumnIndex("Type")), mCursor.getInt(mCursor.getColumnIndex("num")));
		}
		
		this.close();
		mCursor.close();
		return map;
		
	}
	
	/**
	 * Switches to dbname and returns the poiID of the last Mall row, or null when the table is
	 * empty.
	 */
	public String getMAllid(String dbname){
		this.setDBName(dbname);
		String sql="SELECT poiID FROM Mall";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor mCursor=database.rawQuery(sql, null);
		String ID = null;
		while(mCursor.moveToNext()){
			ID =mCursor.getString(mCursor.getColumnIndex("poiID"));
		}
		Log.d("lxr", "" + ID);
		this.close();
		mCursor.close();
		return ID;
		
	}
	
	/*
	 * 根据ID取得店铺的位置
	 */
	public PointF getSpotCoord(String spotID) {
		PointF spotSite = new PointF();
		String sql = "SELECT * FROM InfoTable WHERE SpotID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(spotID) });
		if (cursor.moveToNext()) {
			spotSite.x = Float.parseFloat(cursor.getString(cursor.getColumnIndex("Coord_X")));
			spotSite.y = Float.parseFloat(cursor.getString(cursor.getColumnIndex("Coord_Y")));
		}
		Log.v("tag", sql + ";" + spotSite.x + "," + spotSite.y);
		cursor.close();
		this.close();
		return spotSite;
	}

	/**
	 * UnitID counterpart of getSpotCoord, with the same first-row rule and the same (0,0) result
	 * when nothing matches.
	 */
	public PointF getUnitCoord(String unitID) {
		PointF unitSite = new PointF();
		String sql = "SELECT * FROM InfoTable WHERE UnitID = ?";
		Log.d("lxr", sql);
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(unitID) });
		if (cursor.moveToNext()) {
			unitSite.x = Float.parseFloat(cursor.getString(cursor.getColumnIndex("Coord_X")));
			unitSite.y = Float.parseFloat(cursor.getString(cursor.getColumnIndex("Coord_Y")));
		}
		cursor.close();
		this.close();
		return unitSite;
	}

	/**
	 * The argument is used as a database name, not a floor. The lookup itself is fixed to map
	 * "Floor1" and the Type literal below, and it takes the first row's coordinates, or (0,0) when
	 * the list is empty.
	 */
	public PointF getExit(String mapName) {
		PointF exit = new PointF();
		this.setDBName(mapName);
		
		// getwcNUM opens and closes the connection itself, so the close below only acts on a
		// handle that is already closed.
		List<Map<String, Object>> list=getwcNUM("Floor1","出入口");
	
		if(!list.isEmpty()){
			exit.x=Float.parseFloat(list.get(0).get("Coord_X").toString());
			exit.y=Float.parseFloat(list.get(0).get("Coord_Y").toString());
		}
		this.close();
		return exit;
	}

	/*
	 * 根据spot_id查询unitid
	 */
	public String getunityid(String id) {
		String unitID = "";
		String sql = "SELECT * FROM InfoTable WHERE SpotID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			unitID = cursor.getString(cursor.getColumnIndex("UnitID"));
		}
		Log.d("lxr", unitID + "!!!!!!!");
		cursor.close();
		this.close();
		if (unitID == null) {
			unitID = "null";
		}
		return unitID.toLowerCase();
	}
	
	/**
	 * Looks the row up by the UnitID itself and returns it lower-cased, or "" when none matches.
	 * SQLite '=' is case-sensitive by default, so the input must match the stored case.
	 */
	public String getunityidByUnitId(String unitid) {
		String unitID = "";
		String sql = "SELECT * FROM InfoTable WHERE UnitID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(unitid) });
		if (cursor.moveToNext()) {
			unitID = cursor.getString(cursor.getColumnIndex("UnitID"));
		}
		Log.d("lxr", unitID + "!!!!!!!");
		cursor.close();
		this.close();
		return unitID.toLowerCase();
	}

	/**
	 * Returns the number of InfoTable rows changed, so 0 means the SpotID was not found.
	 */
	public int updateSpotInfo(String id, ContentValues values) {
		if (database == null || !database.isOpen()) {
			open();
		}
		int result = database.update("InfoTable", values, "SpotID = ?", new String[] { id });

		this.close();
		return result;
	}

	/**
	 * Touches only Type=2 Draw rows of the spot, the same rows offsetBlock rewrites.
	 */
	public int updateDraw(String id, ContentValues values) {
		if (database == null || !database.isOpen()) {
			open();
		}
		int result = database.update("Draw", values, "SpotID = ? and Type=2", new String[] { id });

		this.close();
		return result;
	}

	/**
	 * Marks the spot Removed = "2" in InfoTable and deletes its Draw rows in one transaction. The
	 * return value counts only the deleted Draw rows.
	 */
	public int deleteSpot(String id) {
		if (database == null || !database.isOpen()) {
			open();
		}
		ContentValues cv = new ContentValues();
		cv.put("Removed", "2");
		database.beginTransaction();
		database.update("InfoTable", cv, "SpotID = ?", new String[] { id });
		int result = database.delete("Draw", "SpotId = ? ", new String[] { id });
		database.setTransactionSuccessful();
		database.endTransaction();
		
		this.close();
		return result;
	}

	/**
	 * Replaces the whole MoreInfo value; nothing is appended.
	 */
	public int updateMoreInfo(String id, String moreinfo) {
		if (database == null || !database.isOpen()) {
			open();
		}
		ContentValues update = new ContentValues();
		update.put("MoreInfo", moreinfo);

		int result = database.update("InfoTable", update, "SpotID = ?", new String[] { id });
		this.close();
		return result;
	}

	/**
	 * Reads the first maptype row only. It is true only when outdoor is exactly "True"
	 * (case-sensitive), and false for any other value or an empty table.
	 */
	public boolean isOutdoor() {
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor c = database.query("maptype", null, null, null, null, null, null);
		if (c == null) {
			return false;
		}

		if (c.moveToNext()) {
			String maptype = c.getString(c.getColumnIndex("outdoor"));
			c.close();
			this.close();
			if ("True".equals(maptype)) {
				return true;
			} else {
				return false;
			}
		}
		c.close();
		this.close();
		return false;
	}

	/**
	 * Stores latitude and longitude as text via string concatenation, for example 22.5 becomes
	 * "22.5". This only updates, so the row must exist, as created by addCoord2Outdoor, or the
	 * result is 0.
	 */
	public long changeCoord2Outdoor(String spotID, double lat, double lon) {
		if (database == null || !database.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();
		values.put("Latitude", lat + "");
		values.put("Longitude", lon + "");
		long result = database.update("outdoor", values, "SpotID = ?", new String[] { spotID });
		this.close();
		return result;
	}
	
	/**
	 * Returns Latitude and Longitude of the first outdoor row for spotID, or an empty map when
	 * there is none.
	 */
	public Map<String, String> getCoordFromOutdoor(String spotID) {
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor c = database.query("outdoor", null, "SpotID = ?", new String[] { spotID }, null, null, null);
		
		Map<String, String> map = new HashMap<String, String>();
		if (c.moveToNext()) {
			map.put("Latitude", c.getString(c.getColumnIndex("Latitude")));
			map.put("Longitude", c.getString(c.getColumnIndex("Longitude")));
		} 
		c.close();
		this.close();
		return map;
	}

	/**
	 * Inserts a row holding only SpotID, leaving the coordinates to changeCoord2Outdoor.
	 * SQLiteDatabase.insert reports failure by returning -1, which is not checked here.
	 */
	public void addCoord2Outdoor(String spotID) {
		if (database == null || !database.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();
		values.put("SpotID", spotID);
		database.insert("outdoor", null, values);
		
		this.close();
	}

	/**
	 * Maps category ID to Subcategory from QUERY_CATEGORY. If an ID repeats, the later row
	 * overwrites the earlier one.
	 */
	public Map<String, String> getCategoryTypeMap() {
		Map<String, String> map = new HashMap<String, String>();
		String sql = DrawConstants.QUERY_CATEGORY;
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			map.put(cursor.getString(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("Subcategory")));
		}
		cursor.close();
		this.close();
		return map;
	}

	/**
	 * Maps POIType ID to POITypeName over the whole table.
	 */
	public Map<String, String> getUnitTypeMap() {
		if (database == null || !database.isOpen()) {
			open();
		}
		Map<String, String> map = new HashMap<String, String>();
		Cursor c = database.query("POIType", null, null, null, null, null, null);
		while (c.moveToNext()) {
			map.put(c.getString(c.getColumnIndex("ID")), c.getString(c.getColumnIndex("POITypeName")));
		}
		c.close();
		this.close();
		return map;
	}

	/**
	 * Turns each entry into a {ID, POITypeName} map. List order follows the input map's key
	 * iteration, which is unspecified for a HashMap.
	 */
	public static List<Map<String, String>> getUnitTypeList(Map<String, String> unitTypeMap) {
		Set<String> keys = unitTypeMap.keySet();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String key : keys) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ID", key);
			map.put("POITypeName", unitTypeMap.get(key));
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Same shape as getUnitTypeList. Category names also go under the "POITypeName" key, so the
	 * same list consumers can read them.
	 */
	public static List<Map<String, String>> getCategoryTypeList(Map<String, String> unitTypeMap) {
		Set<String> keys = unitTypeMap.keySet();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String key : keys) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ID", key);
			map.put("POITypeName", unitTypeMap.get(key));
			list.add(map);
		}
		return list;
	}

	/**
	 * Groups BoothNum values by MapName from QUERY_TIDATA, keeping query order inside each list.
	 */
	public Map<String, ArrayList<String>> getTiData() {
		if (database == null || !database.isOpen()) {
			open();
		}
		String sql = DrawConstants.QUERY_TIDATA;
		Map<String, ArrayList<String>> MapList = new HashMap<String, ArrayList<String>>();
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String key = cursor.getString(cursor.getColumnIndex("MapName"));
			if (!MapList.containsKey(key)) {
				MapList.put(key, new ArrayList<String>());
			}
			MapList.get(key).add(cursor.getString(cursor.getColumnIndex("BoothNum")));
		}
		cursor.close();
		this.close();
		return MapList;
	}

	/**
	 * Keeps the list's order, so name i belongs to map i of getUnitTypeList's result.
	 */
	public static List<String> getUnitTypeNames(List<Map<String, String>> unitTypeList) {
		List<String> unitTypeNames = new ArrayList<String>();
		for (int i = 0; i < unitTypeList.size(); i++) {
			unitTypeNames.add(unitTypeList.get(i).get("POITypeName"));
		}
		return unitTypeNames;
	}

	/**
	 * Sets UnitTypeID on the spot's InfoTable row. The number of changed rows is not reported.
	 */
	public void changeUnitType(String id, String typeId) {
		if (database == null || !database.isOpen()) {
			open();
		}
		ContentValues cv = new ContentValues();
		cv.put("UnitTypeID", typeId);
		database.update("InfoTable", cv, "SpotID = ?", new String[] { id });
		this.close();
	}

	/**
	 * Returns a live CollectType cursor without the row whose name equals the literal. The caller
	 * closes it, and the connection stays open.
	 */
	public Cursor getGroupCursor() {
		if (database == null || !database.isOpen()) {
			open();
		}
		return database.query("CollectType", null, "name != ?", new String[] { "入学" }, null, null, null);
	}

	/**
	 * Live cursor over collect rows of one type, owned by the caller.
	 */
	public Cursor getChildCursor(String type) {
		if (database == null || !database.isOpen()) {
			open();
		}
		return database.query("collect", null, "type = ?", new String[] { type }, null, null, null);
	}

	/**
	 * True when at least one collect row has this user_schoolId. Only the cursor is closed, not
	 * the connection.
	 */
	public boolean hasUserLiveInfo(String user_schoolId) {
		if (database == null || !database.isOpen()) {
			open();
		}
		Cursor cursor = database.query("collect", null, "user_schoolId = ?", new String[] { user_schoolId }, null, null, null);
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Sets the global DrawConstants.DATABASE_PATH and DATABASE_NAME, then copies the asset of the
	 * same name to path + name if no file exists there. The two parts are joined with no
	 * separator, so dbPath must end with one. An existing file is never overwritten.
	 */
	public static void setupDatabase(Context context, String dbPath, String dbName) {
		DrawConstants.DATABASE_PATH = dbPath;
		DrawConstants.DATABASE_NAME = dbName;

		String destPath = DrawConstants.DATABASE_PATH + DrawConstants.DATABASE_NAME;

		File f = new File(destPath);

		// copy database
		if (!f.exists()) {
			// Creates the destination file first, so the asset copy writes into a file that
			// already exists.
			QUtility.CreateFile(destPath);

			if (QUtility.copyFileFromAssets(context, DrawConstants.DATABASE_NAME, f)) {
				Log.d("wxq", "copy database success");
			} else {
				Log.d("wxq", "copy  database failed");
			}
		} else {
			Log.d("wxq", "database already existed!");
		}

	}

	// 在店铺的Image字段末尾追加图片
	public void addimage(String id, String image) {
		// Appends image unchanged. ifnull turns a NULL Image into '' first. The caller supplies
		// the trailing ';' that delectimage relies on.
		String sql = "update InfoTable set Image=ifnull(image,'')||? where SpotID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		database.execSQL(sql, new Object[] { String.valueOf(image), String.valueOf(id) });
		Log.i("database", sql + "loaded successfully!");
		this.close();
	}

	// 删除店铺Image字段中以';'分隔的第index个图片
	public void delectimage(String id, int index) {
		// getSpotInfo closes the connection, which is why it is reopened lazily before the update
		// below.
		Map<String, String> info = this.getSpotInfo(id);
		String images = info.get("image");
		char[] imageChars = images.toCharArray();
		int num = 0;
		int point = 0;
		Log.d("lxr", "before:" + images);
		Log.d("lxr", imageChars.toString() + "");
		for (int i = 0; i <= index; i++) {
			num = 0;
			while (imageChars[point] != ';') {
				num++;
				point++;
			}
			point++;
		}
		// 连同分隔符';'一起删除
		num++;
		point = point - num;
		Log.d("lxr", "count:" + num + "          piont=" + point + "          length=" + imageChars.length);

		String front = images.substring(0, point);
		String back = images.substring(point + num, images.length());

		Log.d("lxr", "front:" + front);
		Log.d("lxr", "back:" + back);

		images = front + back;
		Log.d("lxr", "after:" + images);

		String sql = "update InfoTable set Image=? where SpotID = ?";
		if (database == null || !database.isOpen()) {
			open();
		}
		database.execSQL(sql, new Object[] { images, String.valueOf(id) });
		Log.i("database", sql + "loaded successfully!");
		this.close();
	}
	
	/**
	 * Returns the RenderId of the first Draw row with type 2 and TextStr 'Shop', or 127 when no
	 * such row exists.
	 */
	public int getRenderID(){
		int result = 127;
		String sql = "select RenderId from Draw where type=2 and TextStr='Shop'";
		if(null == database || !database.isOpen())
			open();
		Cursor c = database.rawQuery(sql, null);
		if(c.moveToNext())
			result = c.getInt(c.getColumnIndex("RenderId"));
		c.close();
		this.close();
		return result;
	}

	/**
	 * Writes the moved outline to InfoTable and the matching Type=2 Draw row in one transaction,
	 * committed only when both updates touch a row. Returns 0 when both succeed, 1 when no
	 * InfoTable row matched and 2 when no Draw row matched. An exception rolls the transaction
	 * back and returns 1 or 2 for the table whose update threw.
	 */
	public int offsetBlock(String id, String polygon, PointF offset) {
		// getSpotInfo closes the connection. It is reopened before beginTransaction, so the
		// transaction runs on a fresh handle.
		Map<String, String> info = this.getSpotInfo(id);
		boolean flag = true;
		ContentValues values = new ContentValues();
		values.put("polygon", polygon);
		// The new centre is stored as floats, while getSpotCoord later reads these columns back as
		// strings and parses them.
		values.put("Coord_X", offset.x);
		values.put("Coord_Y", offset.y);
		String removed = info.get("Removed");
		// A Removed value of "3" is kept; any other value, or none, becomes "1".
		if (!"3".equals(removed)) {
			values.put("Removed", "1");
		}
		int nRet = 0;
		if (null == database || !database.isOpen()) {
			open();
		}
		database.beginTransaction();
		try {
			int result = database.update("InfoTable", values, "SpotID = ?", new String[] { id });
			if (result <= 0) {
				nRet = 1;
				flag = false;
			} else {
				// Clearing drops polygon, the coordinates and Removed, so Draw receives only Path.
				// It also keeps Path absent until this point, which the catch block relies on.
				values.clear();
				
				values.put("Path", polygon);
				result = database.update("Draw", values, "SpotID = ? and Type=2", new String[] { id });
				if (result <= 0) {
					nRet = 2;
					flag = false;
				}
			}
			if (flag) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// Rolled back: 1 when the InfoTable update threw, 2 when the Draw one did (values then
			// hold Path).
			e.printStackTrace();
			nRet = values.containsKey("Path") ? 2 : 1;
		} finally {
			database.endTransaction();
			this.close();
		}
		return nRet;
	}
	
	/**
	 * Inserts a Draw row and then an InfoTable row in one transaction, committed only when both
	 * inserts return a positive row id. It returns 0 on success, 2 when the Draw insert fails and
	 * 1 when the InfoTable insert fails.
	 */
	public int copyBlock(ContentValues infoValues, ContentValues drawValues) {
		// getRenderID opens and closes the connection itself. It runs before beginTransaction so
		// that close cannot end the transaction. RenderId is stored as text.
		drawValues.put("RenderId", String.valueOf(getRenderID()));
		boolean flag = true;
		int nRet = 0;
		if (null == database || !database.isOpen()) {
			open();
		}
		database.beginTransaction();
		try {
			long result = database.insert("Draw", null, drawValues);
			if (result <= 0) {
				nRet = 2;
				flag = false;
			} else {
				result = database.insert("InfoTable", null, infoValues);
				if (result <= 0) {
					nRet = 1;
					flag = false;
				}
			}
			if (flag) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
		} finally {
			// endTransaction rolls back any insert unless setTransactionSuccessful was reached, so
			// a partial copy is never kept.
			database.endTransaction();
			this.close();
		}
		return nRet;
	}
}
