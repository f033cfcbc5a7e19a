/*
 * Holds app-wide settings as static fields: storage folder paths, database names and version, SQL
 * query strings, a preferences key and server address prefixes. Several query strings end with "=
 * " and need the value appended. QUERY_FRAME and QUERY_POITYPE_FIELDS instead use a ? placeholder
 * for a bound argument.
 */
package com.miritra.draw;

public class DrawConstants {
	/**
	 * 全局变量设置
	 */
	public static String RootDir = "/storage/sdcard0";
	public static String DATABASE_NAME = "";
	public static String DEFAULT_DBFILE_NAME = "c00fe2e3-daee-4ef9-9572-244ea3d36ae4";
	public static final int DATABASE_VERSION = 1;
	public static String DATABASE_PATH = "";

	public static final String QUERY_DRAW_ITEMS = "SELECT * FROM Draw WHERE Mapid = ";
	public static final String QUERY_RENDER_ITEMS = "SELECT * FROM Render";
	public static final String QUERY_SPOT_INFO = "SELECT * FROM InfoTable WHERE SpotID = ";
	public static final String QUERY_UNIT_INFO = "SELECT * FROM InfoTable WHERE UnitID = ";
	public static final String QUERY_FLOORS = "SELECT * FROM Floors order by SEQ";
	public static final String QUERY_FRAME = "select * from Floors where MapName=?";
	public static final String QUERY_BoothNums = "select distinct boothNum from infotable";
	public static final String QUERY_POITYPE_FIELDS = "SELECT POIField.ID AS ID,POIField.Field AS Field,Name,ComboMode,ListSource FROM POITypeField,POIField WHERE POIField.ID = POITypeField.FieldID AND POITypeID = ?";
	public static final String QUERY_COORD = "select * from outdoor ";
	public static final String QUERY_CATEGORY = "select * from Category";

	/**
	 * Selects the booth number and map name of rows whose type equals one of three fixed type
	 * labels.
	 */
	public static final String QUERY_TIDATA = "select BoothNum,mapname from infotable where type='电梯' or type='楼梯'  or type='扶梯'";
	public static String SdCardFolder = "/VMapData/"; // 外部存储根目录
	/**
	 * ImagesFolder and DBFolder are built from SdCardFolder once, when the class loads. Assigning
	 * SdCardFolder alone leaves them stale, so setRootFold sets all three together.
	 */
	public static String ImagesFolder = SdCardFolder + "images/"; // 外部存储images目录
	public static String DBFolder = SdCardFolder + "DBfile/"; // 外部存储数据库文件存放目录

	// SharedPreferences
	public static final String VERSION_KEY = "version_key";
	public static final String VERSION_VALUE = "1";

	// 服务器地址前缀
	public static final String SEARCH_PREFIX = "http://203.0.113.1:8080";
	public static final String ROUTE_PREFIX = "http://203.0.113.1:55535";
	public static final String ENROLL_PREFIX = "http://203.0.113.2:8080";
	public static final String DATABASE_COLLECT = "enroll";

	// 设置外部存储根目录，并更新其下的子目录
	public static void setRootFold(String rootFold) {
		// The subfolder names are appended directly, so rootFold needs a trailing separator:
		// "/data/" gives "/data/DBfile/".
		SdCardFolder = rootFold;
		DBFolder = SdCardFolder + "DBfile/";
		ImagesFolder = SdCardFolder + "images/";
	}
}
