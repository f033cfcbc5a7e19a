/*
 * Tests three kinds of layer drawn over the map: FloatView shapes, RouteView and DrawrouteVeiw.
 * Each test renders the whole map and reads the pixel at a map point converted to screen
 * coordinates, so a shape that stays on that pixel through drags and pinches is tracking the map.
 * Route layers must be added to the map's frame first, so that they are drawn when the map is
 * drawn. The route tests also feed broken XML and check that the last good route stays drawn.
 */
package com.miritra.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.lz.map.FloatView;
import com.lz.map.RouteView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LayersTest extends MapTestBase {
	/**
	 * Four points give one straight segment per floor: Cafe to Lift along y 325 on Floor1, and
	 * Lift down to Cinema along x 500 on Floor2.
	 */
	private static final String ROUTE = "<ROUTE>"
			+ "<POINT><X>100</X><Y>325</Y><NAME>Cafe</NAME><FLOOR>Floor1</FLOOR></POINT>"
			+ "<POINT><X>500</X><Y>325</Y><NAME>Lift</NAME><FLOOR>Floor1</FLOOR></POINT>"
			+ "<POINT><X>500</X><Y>325</Y><NAME>Lift</NAME><FLOOR>Floor2</FLOOR></POINT>"
			+ "<POINT><X>500</X><Y>625</Y><NAME>Cinema</NAME><FLOOR>Floor2</FLOOR></POINT></ROUTE>";
	/**
	 * Only the last point is followed by the route's closing tag, so only Cinema loses its FLOOR
	 * element.
	 */
	private static final String NO_LAST_FLOOR = ROUTE.replace("<FLOOR>Floor2</FLOOR></POINT></ROUTE>", "</POINT></ROUTE>");
	/**
	 * Both Lift points match, so the two points where the floors meet get an empty NAME element.
	 */
	private static final String EMPTY_NAMES = ROUTE.replace("<NAME>Lift</NAME>", "<NAME/>");
	/**
	 * Only Cinema has this X and Y pair, so only that point loses its X.
	 */
	private static final String NO_LAST_X = ROUTE.replace("<X>500</X><Y>625</Y>", "<Y>625</Y>");

	/**
	 * This needs the exact colour, so the sampled points lie well inside the shapes and away from
	 * their anti-aliased edges.
	 */
	private boolean magentaAt(float mapX, float mapY) {
		return pixel(screen(mapX, mapY)) == Color.MAGENTA;
	}

	private boolean routeOn(int floor) {
		// Samples the midpoint of each floor's segment: (300, 325) for Floor1 and (500, 475) for
		// Floor2.
		return floor == 1 ? isRed(pixel(screen(300, 325))) : isRed(pixel(screen(500, 475)));
	}

	private void addLayer(View layer) {
		map.mainViewFrameLayout.addView(layer);
		// Runs the layout and any posted work before a test reads pixels.
		ShadowLooper.idleMainLooper();
	}

	/** Two fingers spread apart left of and above the screen centre: a zoom about (300, 400). */
	private void pinchOffCentre() {
		// The fingers start 100 px apart and end 200 px apart, with their midpoint at (300, 400)
		// both times.
		twoFingers(new float[] { 250, 400, 350, 400 }, new float[] { 200, 400, 400, 400 });
	}

	private String lastDialog() {
		// Reads the message of the newest alert dialog, which is where failed route parses are
		// reported.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void floatViewShapesFollowTheMap() {
		FloatView shapes = map.getFloatView();
		Paint magenta = new Paint();
		magenta.setColor(Color.MAGENTA);
		// The same map point is checked after a drag and after a pinch, so the dot has to move and
		// scale with the map rather than stay on the screen.
		shapes.addCircle("dot", 275, 200, 10, magenta);
		assertTrue(magentaAt(275, 200));
		drag(400, 600, -100, 50);
		assertTrue(magentaAt(275, 200));
		twoFingers(new float[] { 300, 500, 420, 500 }, new float[] { 240, 500, 480, 500 });
		assertTrue(magentaAt(275, 200));
		// Visibility 0 hides the named item and 1 shows it again; both calls return true because
		// an item called dot exists.
		assertTrue(shapes.changeItemVisibilityByName("dot", 0));
		assertFalse(magentaAt(275, 200));
		assertTrue(shapes.changeItemVisibilityByName("dot", 1));
		assertTrue(magentaAt(275, 200));
		assertTrue(shapes.deleteItemByName("dot"));
		// The second delete returns false because the name is already gone.
		assertFalse(shapes.deleteItemByName("dot"));
		assertFalse(magentaAt(275, 200));

		shapes.addLine("line", 100, 325, 500, 325, 10, magenta);
		// The path is x,y pairs separated by semicolons; here they form a box from 260 to 290
		// across and 100 to 300 down, so (275, 250) lies inside it.
		shapes.addPath("path", "260,100;290,100;290,300;260,300", magenta);
		shapes.addAL("arrow", 300, 625, 400, 625);
		assertTrue(magentaAt(300, 325));
		assertTrue(magentaAt(275, 250));
		int arrow = pixel(screen(350, 625));
		// addAL takes no paint, so the test checks the colour it draws: strongly blue and weak in
		// red at the arrow's midpoint.
		assertTrue("the arrow's blue line", Color.blue(arrow) > 200 && Color.red(arrow) < 100);
		shapes.clear();
		assertFalse(magentaAt(300, 325));
	}

	@Test
	public void routeViewDrawsTheRouteOfTheFloorShown() {
		RouteView route = new RouteView(activity, map.drawView);
		addLayer(route);
		// The layer is given the current map file and floor before any route is drawn.
		route.onMapChange(map.getDbfile(), map.getFloor());
		route.drawRouteVeiw(ROUTE);
		assertTrue(routeOn(1));
		assertFalse(routeOn(2));
		route.changeFloor("Floor2");
		assertFalse(routeOn(1));
		assertTrue(routeOn(2));
		route.hideRoute();
		assertFalse(routeOn(2));
		route.showRoute();
		drag(400, 600, -100, 50);
		assertTrue("the route moves with the map", routeOn(2));
		pinchOffCentre();
		// After a pinch the route layer is told to zoom, and only then is it checked against the
		// map.
		route.zoom();
		assertTrue("the route stays on the map after a pinch", routeOn(2));

		route.drawRouteVeiw(NO_LAST_FLOOR);
		// Entry 3 is Cinema; its missing floor is read as an empty string and is not taken from
		// the point before it.
		assertEquals("a missing floor is not the last point's", "", route.piontlist.get(3).get("FLOOR"));
		route.drawRouteVeiw(EMPTY_NAMES);
		assertTrue("empty names still draw", routeOn(2));
		route.drawRouteVeiw(NO_LAST_X);
		assertEquals("SAXException!!", lastDialog());
		// The parse fails, and the route drawn before it stays on screen.
		assertTrue("a point without X leaves the old route", routeOn(2));
		route.drawRouteVeiw("<ROUTE><POINT>");
		assertEquals("SAXException!!", lastDialog());
		assertTrue("a route that does not parse leaves the old one", routeOn(2));
		route.clearRoute();
		assertFalse(routeOn(2));
	}

	@Test
	public void drawrouteVeiwDrawsXmlForAFloor() {
		// Unlike RouteView, this layer is given the floor to show each time it is handed XML.
		DrawrouteVeiw route = new DrawrouteVeiw(activity, map.drawView);
		addLayer(route);
		route.DrawXML(ROUTE, "Floor1");
		assertTrue("drawn at the map's scale", routeOn(1));
		assertFalse(routeOn(2));
		route.changefloor("Floor2");
		assertTrue(routeOn(2));
		route.scrollByDistance(50, 30);
		assertTrue(routeOn(2));
		drag(400, 600, -100, 50);
		assertTrue("the route moves with the map", routeOn(2));
		pinchOffCentre();
		// As with RouteView, the zoom call follows the pinch.
		route.zoom(1);
		assertTrue("the route stays on the map after a pinch", routeOn(2));
		PointF shown = screen(500, 475);
		// A zero distance must leave map points where they were on screen, within half a pixel.
		route.scrollByDistance(0, 0);
		assertEquals("no distance, no move", shown.x, screen(500, 475).x, 0.5f);
		assertEquals(shown.y, screen(500, 475).y, 0.5f);
		route.DrawXML(NO_LAST_FLOOR, "Floor2");
		assertEquals("a missing floor is not the last point's", "", route.piontlist.get(3).get("FLOOR"));
		route.DrawXML(EMPTY_NAMES, "Floor2");
		assertTrue("empty names still draw", routeOn(2));
		route.DrawXML(NO_LAST_X, "Floor2");
		assertEquals("SAXException!!", lastDialog());
		assertTrue("a point without X leaves the old route", routeOn(2));
		route.DrawXML("<ROUTE><POINT>", "Floor1");
		assertEquals("SAXException!!", lastDialog());
		route.hideRoute();
		assertFalse(routeOn(2));
		// The floor is changed before clearing, so the empty result does not depend on the route
		// still being hidden.
		route.changefloor("Floor2");
		route.clearRoute();
		assertFalse(routeOn(2));
	}
}
