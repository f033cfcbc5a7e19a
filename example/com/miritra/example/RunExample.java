/*
 * Starts ExampleActivity under Robolectric on a 360 by 640 dp xhdpi screen with native graphics.
 * It draws the whole window into a bitmap written out as a PNG, then reads the mall name, floor
 * and centre spot back through a DrawDBTool and the activity's MapControler.
 */
package com.miritra.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * Runs the example on a phone-sized screen: saves the screen as target/example-screen.png and
 * prints the mall, the floor shown and the spot under the screen centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunExample {
	@Test
	public void run() throws Exception {
		// Storage is marked mounted before setupActivity, because onCreate installs the map file
		// while the activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
		MapControler map = activity.mapControler;
		View screen = activity.getWindow().getDecorView();
		// setupActivity has already measured and laid out the window, which gives the bitmap its
		// size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path needs an existing target folder in the working directory, or the
		// stream constructor throws.
		FileOutputStream out = new FileOutputStream("target/example-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		DrawDBTool tool = new DrawDBTool(activity);
		tool.setDBName(map.getDbfile());
		System.out.println("Mall: " + tool.getMallName());
		System.out.println("Floor shown: " + map.getFloor());
		// The return value is ignored; the name and id printed next are read from the controller
		// after this lookup.
		map.getSpotInfoAtMapCoord(map.getCenter());
		System.out.println("Spot at the screen centre: " + map.getspotName() + " (" + map.getCurrentSpotID() + ")");
		System.out.println("Screen saved: target/example-screen.png");
	}
}
