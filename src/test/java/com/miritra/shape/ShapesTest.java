/*
 * Tests the shape classes directly on a 200 by 200 bitmap, with no map involved. It checks the
 * bounds of the paths they build and the pixels they draw after a zoom by a shared matrix and an
 * offset. The shapes of this package zoom from their source coordinates every time, so two zooms
 * give the same result as one. The shapes from the com.lz package take their paint before drawing
 * and draw with the canvas alone.
 */
package com.miritra.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {
	private final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(bitmap);
	/**
	 * Scales by 2 and then moves 10 px right, so (x, y) becomes (2x + 10, 2y).
	 */
	private final Matrix twice = new Matrix();
	private final Paint red = new Paint();

	public ShapesTest() {
		twice.setScale(2, 2);
		twice.postTranslate(10, 0);
		red.setColor(Color.RED);
	}

	private static RectF bounds(Path path) {
		RectF r = new RectF();
		path.computeBounds(r, true);
		return r;
	}

	/**
	 * Counts the pixels with alpha over 128 in a box that includes its left and top edges but not
	 * its right and bottom ones.
	 */
	private int darkPixels(int left, int top, int right, int bottom) {
		int dark = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				dark += Color.alpha(bitmap.getPixel(x, y)) > 128 ? 1 : 0;
			}
		}
		return dark;
	}

	private RectF inkBounds() {
		// Starts as an inverted box so that inked pixels set its edges; if nothing is inked, it
		// stays inverted.
		RectF ink = new RectF(bitmap.getWidth(), bitmap.getHeight(), 0, 0);
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
					ink.union(x, y);
				}
			}
		}
		return ink;
	}

	@Test
	public void mapShapesZoomFromTheirSourceEachTime() {
		MapRect rect = new MapRect(new RectF(10, 10, 20, 20));
		rect.zoom(twice);
		rect.zoom(twice);
		// (10,10,20,20) becomes (30,20,50,40) after one zoom, and the second zoom does not scale
		// that result again.
		assertEquals(new RectF(30, 20, 50, 40), bounds(rect.getDrawPath()));
		MapLine line = new MapLine(0, 0, 10, 5);
		line.zoom(twice);
		assertEquals(new RectF(10, 0, 30, 10), bounds(line.getDrawPath()));
		MapArc arc = new MapArc(new RectF(0, 0, 10, 10), 0, 90, true);
		arc.zoom(twice);
		// The oval becomes (10,0,30,20); a sweep from 0 to 90 degrees runs clockwise from the
		// right to the bottom, which is the quadrant (20,10,30,20).
		assertEquals(new RectF(20, 10, 30, 20), bounds(arc.getDrawPath()));
		MapArc wedge = new MapArc(new RectF(0, 0, 10, 10), 45, 90, true);
		// The wedge sweeps the lower arc from 45 to 135 degrees, and its highest point is the
		// centre at y 5.
		assertEquals("a wedge reaches the centre", 5, bounds(wedge.getDrawPath()).top, 0.01);
		MapPoint point = new MapPoint(5, 5);
		point.zoom(twice);
		// (5,5) moves to (20,10), and the dot spans 4 px on each side of it.
		assertEquals(new RectF(16, 6, 24, 14), bounds(point.getDrawPath()));
	}

	@Test
	public void mapShapesDrawWhereZoomedAndOffset() {
		MapRect rect = new MapRect(new RectF(10, 10, 20, 20));
		rect.zoom(twice);
		// The zoomed box (30,20,50,40) is moved by 100 to (130,120,150,140), so (140,130) is red
		// and the box's place before the offset stays empty.
		rect.offset(100, 100);
		rect.draw(canvas, red);
		assertEquals(Color.RED, bitmap.getPixel(140, 130));
		assertEquals(0, bitmap.getPixel(40, 30));

		TextPaint black = new TextPaint();
		black.setTextSize(20);
		MapString word = new MapString(10, 40, "Hi");
		word.zoom(twice);
		// The anchor (10,40) moves to (30,80), and the text is drawn above the baseline, in rows
		// 65 to 80.
		word.draw(canvas, black);
		assertTrue(darkPixels(30, 65, 60, 80) > 10);

		MapText label = new MapText(10, 60, "Fashion store", 8, 30);
		label.setTextLayout(black);
		label.zoom(twice);
		label.draw(canvas, null);
		float[] box = label.getBoundery();
		// The label's box begins at its zoomed anchor: (10,60) moves to (30,120).
		assertEquals(30, box[0], 0.01);
		assertEquals(120, box[1], 0.01);
		assertTrue("six letters and two dots", box[2] - box[0] > 60 && box[3] - box[1] < 40);
		assertTrue(darkPixels(30, 120, (int) box[2], (int) box[3]) > 30);

		black.setTextSize(40);
		black.setTypeface(Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "VMapPublic.TTF"));
		MapText food = new MapText(0, 0, "Food", 8, 30);
		food.setTextLayout(black);
		// At text size 40, a layout height under 60 px means that Food did not wrap.
		assertTrue("a short label stays on one line", food.getlayoutheight() < 60);

		// Clears the earlier drawings so the ink bounds come only from the letter.
		bitmap.eraseColor(0);
		MapText letter = new MapText(100, 100, "A", 8, 30);
		letter.setTextLayout(black);
		letter.draw(canvas, null);
		RectF ink = inkBounds();
		assertEquals("a one-letter label is centred on its point", 100, ink.centerX(), 3);
		assertEquals(100, ink.centerY(), 3);
	}

	@Test
	public void floatShapesDrawZoomedThenOffset() {
		com.lz.shape.MapCircle circle = new com.lz.shape.MapCircle(20, 20, 5);
		circle.zoom(twice);
		circle.offset(5, 5);
		circle.draw(canvas);
		// (20,20) with radius 5 zooms to centre (50,40) with radius 10; the offset moves it to
		// (55,45), so its right edge is at (65,45).
		int edge = bitmap.getPixel(50 + 10 + 5, 40 + 5);
		assertTrue("blue outline", Color.blue(edge) > 200 && Color.red(edge) < 50);
		assertEquals("hollow", 0, bitmap.getPixel(55, 45));

		com.lz.shape.MapLine line = new com.lz.shape.MapLine(100, 100, 130, 140, 10);
		line.setPaint(red);
		line.draw(canvas);
		// (115,120) is the midpoint of the 10 px line, and (125,110) lies off to one side of it.
		assertEquals(Color.RED, bitmap.getPixel(115, 120));
		assertEquals(0, bitmap.getPixel(125, 110));

		com.lz.shape.MapPath triangle = new com.lz.shape.MapPath("150,150;190,150;150,190");
		triangle.setPaint(red);
		triangle.draw(canvas);
		assertEquals(Color.RED, bitmap.getPixel(160, 160));
		// (185,185) is outside the triangle because its x plus y, 370, is more than 340.
		assertEquals(0, bitmap.getPixel(185, 185));
	}
}
