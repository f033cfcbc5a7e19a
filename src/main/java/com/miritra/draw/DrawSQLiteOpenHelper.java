/*
 * Opens the drawing database through SQLiteOpenHelper without defining any schema: onCreate only
 * logs, so a newly created database stays empty.
 */
package com.miritra.draw;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DrawSQLiteOpenHelper extends SQLiteOpenHelper {


	public DrawSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public void onCreate(SQLiteDatabase db) {
		Log.d("wxq", "未找到数据库,新建数据库！");
	}

	/**
	 * Empty, so raising the version number leaves existing data and tables unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
