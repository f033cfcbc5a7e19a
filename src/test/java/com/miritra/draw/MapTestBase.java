package com.miritra.draw;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miritra.example.ExampleActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The example host Activity on a 720x1280 phone, driven by touch events on its MapControler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class MapTestBase {
	public ExampleActivity activity;
	public MapControler map;
	private long downTime;

	@Before
	public void showSampleMap() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(ExampleActivity.class);
		map = activity.mapControler;
	}

	public PointF screen(float mapX, float mapY) {
		return map.getScreenCoordinateFromMap(new PointF(mapX, mapY));
	}

	/** One touch event on the map with a pointer per x,y pair. */
	public void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	public void tap(PointF p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
	}

	/** Taps a view where it shows inside the map. */
	public void tap(View view) {
		int[] at = new int[2];
		int[] origin = new int[2];
		view.getLocationInWindow(at);
		map.getLocationInWindow(origin);
		tap(new PointF(at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f));
	}

	/** One finger from (x, y), moved by (dx, dy) in steps of at most 30 px, then lifted. */
	public void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 30);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Two fingers down at from, both moved to to, then lifted. */
	public void twoFingers(float[] from, float[] to) {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_POINTER_UP | second, to);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
	}

	public int pixel(PointF p) {
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) p.x, (int) p.y);
	}

	/** The first column of the first row, read straight from a map file. */
	public static String query(String file, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** A shop's light blue fill; the floor around it is grey. */
	public static boolean isShop(int color) {
		return Color.blue(color) - Color.red(color) > 40;
	}

	public static boolean isRed(int color) {
		return Color.red(color) > 150 && Color.green(color) < 100 && Color.blue(color) < 100;
	}

	public <T extends View> List<T> views(ViewGroup parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (type.isInstance(child) && child.getVisibility() == View.VISIBLE) {
				found.add(type.cast(child));
			}
		}
		return found;
	}
}
