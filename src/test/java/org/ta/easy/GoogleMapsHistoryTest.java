/*
 * Checks that GoogleMapsHistory draws a three-point route on both map engines. MapScreensTest
 * opens the add-address screen for each service on a 360 by 640 dp xhdpi screen. On the Google map
 * the test waits for one polyline, then checks its points, the two end markers, and that the
 * camera fit leaves every point at least 119 px inside each edge. On the Yandex map it waits for
 * one map-object collection, then checks the placemarks, the line, the camera centred on the
 * start, that every point is on the display, and that a shorter route stays at the base zoom.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Display;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.mapview.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.ta.easy.activity.AddFindNewActivity;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.GoogleMapsHistory;
import org.ta.easy.map.MapConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A finished trip drawn on the map of a map screen, Google (Kyiv) or Yandex (Odesa), on a phone's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoogleMapsHistoryTest {

    /**
     * Start, middle and end points in central Kyiv. The end lies south-west of both others, so the
     * route spans both axes.
     */
    static final List<LatLng> ROUTE = Arrays.asList(new LatLng(50.4478, 30.5225), new LatLng(50.4501, 30.5241),
            new LatLng(50.4420, 30.5113));

    @Test
    public void drawsTheRouteWithItsEndsAndFitsTheCamera() {
        for (int service : new int[]{MapScreensTest.KYIV, MapScreensTest.ODESA}) {
            AddFindNewActivity screen = MapScreensTest.open(AddFindNewActivity.class, service);
            SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
            GoogleMap map = MapScreensTest.map(screen);
            // For Kyiv a new MapView that is not on the screen is passed; only Odesa's on-screen
            // Yandex map is checked.
            MapView yandex = service == MapScreensTest.ODESA ? screen.findViewById(R.id.mapview) : new MapView(screen);
            Display display = screen.getWindowManager().getDefaultDisplay();
            // The drawn results are polled for below rather than read at once.
            new GoogleMapsHistory(screen, fragment, ROUTE, TaxiService.getInstance().getSettings(), yandex, display);

            if (service == MapScreensTest.KYIV) {
                TestUtil.waitUntil(() -> map.getPolylines().size() == 1);
                // For Odesa the Google map is set to MAP_TYPE_NONE instead, as checked in the
                // other branch.
                assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
                assertEquals(ROUTE, map.getPolylines().get(0).getPoints());
                List<LatLng> ends = new ArrayList<>();
                for (Marker marker : map.getMarkers()) {
                    ends.add(marker.getPosition());
                }
                // Markers sit only on the first and last points, in that order; the middle point
                // gets none.
                assertEquals(Arrays.asList(ROUTE.get(0), ROUTE.get(2)), ends);
                // fitted with 120 px of padding on every side
                View view = fragment.getView();
                for (LatLng point : ROUTE) {
                    android.graphics.Point onScreen = map.getProjection().toScreenLocation(point);
                    // Allowing 119 instead of 120 leaves one pixel for rounding in the projection.
                    assertTrue(onScreen.x >= 119 && onScreen.x <= view.getWidth() - 119);
                    assertTrue(onScreen.y >= 119 && onScreen.y <= view.getHeight() - 119);
                }
            } else {
                MapObjectCollection objects = yandex.getMap().getMapObjects();
                TestUtil.waitUntil(() -> objects.getCollections().size() == 1);
                assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
                // Two placemarks, for start and end; index 1 is the end, identified by its
                // latitude.
                assertEquals(2, objects.getPlacemarks().size());
                assertEquals(ROUTE.get(2).latitude, objects.getPlacemarks().get(1).getGeometry().getLatitude(), 0);
                // The line lives in the single child collection and keeps all three points.
                List<Point> line = objects.getCollections().get(0).getPolylines().get(0).getGeometry().getPoints();
                assertEquals(ROUTE.size(), line.size());
                // centred on the start, at a zoom that keeps every point on the display
                assertEquals(ROUTE.get(0).latitude, yandex.getMap().getCameraPosition().getTarget().getLatitude(), 0);
                for (Point point : line) {
                    ScreenPoint onScreen = yandex.worldToScreen(point);
                    // The bounds are those of the display that GoogleMapsHistory was given, not of
                    // the map view.
                    assertTrue(onScreen.getX() > 0 && onScreen.getX() < display.getWidth());
                    assertTrue(onScreen.getY() > 0 && onScreen.getY() < display.getHeight());
                }
                // a route that fits at the base zoom is shown at it
                new GoogleMapsHistory(screen, fragment, ROUTE.subList(0, 2), TaxiService.getInstance().getSettings(), yandex, display);
                TestUtil.waitUntil(() -> objects.getCollections().size() == 2);
                assertEquals(MapConstant.ZoomMapBaseYandex, yandex.getMap().getCameraPosition().getZoom(), 0);
            }
        }
    }
}
