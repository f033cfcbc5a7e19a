package com.miritra.example;

import android.app.Activity;
import android.os.Bundle;

import com.lz.map.StaticFactory;
import com.miritra.draw.DrawConstants;
import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;

/**
 * A host app's part: installs the sample map file from the assets, then shows the map.
 */
public class ExampleActivity extends Activity {
	public static final String MAP_FILE = "SampleMall.db";
	public MapControler mapControler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawConstants.setRootFold(StaticFactory.dbFileFold);
		DrawDBTool.setupDatabase(this, StaticFactory.getRootDir() + DrawConstants.DBFolder, MAP_FILE);
		mapControler = new MapControler(this, null);
		setContentView(mapControler);
	}
}
