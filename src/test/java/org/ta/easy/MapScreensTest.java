/*
 * Drives MapAddressEdit, EditFavActivity and AddFindNewActivity under Robolectric once per
 * configured service, and checks what each screen shows and the JSON it returns in its result
 * intent. build fills the TaxiService and Order singletons and grants location before any
 * lifecycle step, so a test can still change that state between build and create. The touch
 * helpers build MotionEvents and dispatch them to the mapWrapper overlay. Assertions then compare
 * the Google camera, the address texts, the Yandex camera where the screen has one, and the result
 * extras.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.mapview.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.AddFindNewActivity;
import org.ta.easy.activity.EditFavActivity;
import org.ta.easy.activity.MapAddressEdit;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The map screens against the taxi server stand-in, with the Google and the Yandex map. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    // Kyiv Taxi draws with Google and shows cars, Odesa Taxi with Yandex; each road point is a gazetteer address.
    static final int KYIV = 0, ODESA = 1;
    /**
     * Indexed by KYIV and ODESA, like STREET and CITY. The server is expected to reverse-geocode
     * each point to the STREET and CITY entry of the same index.
     */
    static final LatLng[] ROAD_POINT = {new LatLng(50.4478, 30.5225), new LatLng(46.4847, 30.7367)};
    static final String[] STREET = {"Khreshchatyk 22", "Derybasivska 5"};
    static final String[] CITY = {"Kyiv", "Odesa"};

    /** The service current, its road one point, location allowed, then the screen started. */
    static <T extends Activity> ActivityController<T> build(Class<T> screen, int service, Intent intent) {
        // The service index also picks the entry of the server's services list, so KYIV must stay
        // 0 and ODESA 1.
        TaxiService.getInstance().changeTaxi(new Gson().fromJson(TestUtil.server().services.get(service), TaxiService.class));
        // Clearing the place list and resetting setAutoC_roads to 0 keeps a previous loop pass or
        // test from leaking into this screen through the singleton.
        TaxiService.getInstance().getListPlace_yandex().clear();
        TaxiService.getInstance().setAutoC_roads(0);
        AddressPush point = new AddressPush();
        point.setLatitude(ROAD_POINT[service].latitude);
        point.setLongitude(ROAD_POINT[service].longitude);
        // Copied into an ArrayList because Arrays.asList is fixed-size, and
        // editFavReturnsTheGeocodeOnlyOnceFound later calls clear() on this road.
        Order.getInstance().setRoad(new ArrayList<>(Arrays.asList(point)));
        // Both location permissions are granted here, so a test that wants them denied must revoke
        // them after build and before create.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setClass changes the passed intent and returns it, so any extras the caller put on it
        // reach the screen. The controller is returned before create, so the caller picks the
        // lifecycle steps.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Runs setup(), which takes the screen through create, start and resume until it is visible,
     * with the default Intent.
     */
    static <T extends Activity> T open(Class<T> screen, int service) {
        return build(screen, service, new Intent()).setup().get();
    }

    /** The screen's Google map, once every callback handed it before has run. */
    static GoogleMap map(FragmentActivity screen) {
        // A one-element array, because the callback lambda can only assign into an effectively
        // final holder.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestUtil.waitUntil(() -> map[0] != null);
        return map[0];
    }

    /**
     * xy holds x,y pairs, one per finger, and pointer i gets id i. With an odd count the last
     * value is ignored. downTime and eventTime are both set to time.
     */
    static MotionEvent touch(long time, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            // Pressure and size are set to 1, so every finger reads as a full touch.
            coords[i].pressure = coords[i].size = 1;
        }
        // The arguments after coords are metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0 and edgeFlags 0, then the touchscreen source and flags 0.
        return MotionEvent.obtain(time, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** One finger down at (x, y), moved to (x + dx, y + dy) and lifted, on the map overlay. */
    static void drag(Activity screen, float x, float y, float dx, float dy) {
        View overlay = screen.findViewById(R.id.mapWrapper);
        // The move and the lift follow 20 and 40 ms after the press. That is short enough to count
        // as one drag rather than a long press.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
        overlay.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy));
        overlay.dispatchTouchEvent(touch(t + 40, MotionEvent.ACTION_UP, x + dx, y + dy));
        TestUtil.waitUntil(() -> true);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void mapAddressEditSavesTheDraggedAddress() {
        // Each pass calls build again, which resets the singletons, so the Odesa pass does not see
        // the Kyiv state.
        for (int service : new int[]{KYIV, ODESA}) {
            ActivityController<MapAddressEdit> controller = build(MapAddressEdit.class, service, new Intent()).setup();
            MapAddressEdit screen = controller.get();
            GoogleMap map = map(screen);
            // Before any gesture the camera is exactly on the single road point that build stored.
            assertEquals(ROAD_POINT[service], map.getCameraPosition().target);
            if (service == ODESA) {
                MapView yandex = screen.findViewById(R.id.mapview);
                assertEquals(ROAD_POINT[service].latitude, yandex.getMap().getCameraPosition().getTarget().getLatitude(), 1e-9);
            }

            // GoogleMaps geocodes from the second lift on: the first shows the stored road point.
            drag(screen, 100, 100, 10, 0);
            // After the first lift the button is already enabled, so the screen can be confirmed
            // before any geocode has arrived.
            assertEquals(screen.getString(R.string.map_point), text(screen, R.id.textstart));
            assertTrue(screen.findViewById(R.id.btnAction).isEnabled());
            drag(screen, 100, 100, 30, 10);
            // The second drag ends 30 px right and 10 px down, so the centre has moved and the
            // server's address for it must appear.
            TestUtil.waitUntil(() -> text(screen, R.id.textstart).equals(STREET[service]));
            assertEquals(CITY[service], text(screen, R.id.startrcity));
            // Read after the drags, because the saved point must equal the camera centre, not the
            // road point build stored.
            LatLng centre = map.getCameraPosition().target;
            screen.findViewById(R.id.btnAction).performClick();

            assertTrue(screen.isFinishing());
            // The result is a JSON road whose first element carries the coordinates and, under
            // addressNew.map_reverse_geocode_v2, the geocoded street in "main".
            JsonObject point = json(shadowOf(screen).getResultIntent().getStringExtra(MapAddressEdit.BUNDLE_RESULT))
                    .getAsJsonArray("road").get(0).getAsJsonObject();
            assertEquals(centre.latitude, point.get("latitude").getAsDouble(), 1e-9);
            assertEquals(centre.longitude, point.get("longitude").getAsDouble(), 1e-9);
            assertEquals(STREET[service], point.getAsJsonObject("addressNew")
                    .getAsJsonObject("map_reverse_geocode_v2").get("main").getAsString());
            // leaving the screen stops MapKit, coming back starts it again
            controller.pause().stop();
            assertFalse(MapKitFactory.getInstance().isStarted());
            controller.restart();
            // Only the Odesa pass expects MapKit running again after restart. In the Kyiv pass it
            // stays stopped.
            assertEquals(service == ODESA, MapKitFactory.getInstance().isStarted());
        }
    }

    // Kyiv edits a second point the road does not hold yet, Odesa has no location permission.
    @Test
    public void editFavReturnsTheGeocodeOnlyOnceFound() {
        for (int service : new int[]{KYIV, ODESA}) {
            ActivityController<EditFavActivity> controller = build(EditFavActivity.class, service, new Intent());
            if (service == KYIV) {
                // Road index 1 points past the single stored point.
                TaxiService.getInstance().setAutoC_roads(1);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Only create has run, so no geocode can have arrived yet and Ready must refuse with
            // the toast checked below.
            controller.create();
            ShadowToast.reset();
            controller.get().findViewById(R.id.btnAction).performClick();
            assertEquals("null adress!Repeat!", ShadowToast.getTextOfLatestToast());

            // postCreate(null) is passed explicitly because the lifecycle is driven step by step
            // here instead of through setup().
            EditFavActivity screen = controller.start().postCreate(null).resume().visible().get();
            TestUtil.waitUntil(() -> text(screen, R.id.textstart).equals(STREET[service]));
            drag(screen, 100, 100, 30, 10); // the first lift shows the stored point, if any
            drag(screen, 100, 100, -30, -10);
            // Ready, repeated as its toast asks until the address has come
            TestUtil.waitUntil(() -> screen.findViewById(R.id.btnAction).performClick() && screen.isFinishing());
            assertEquals(STREET[service], text(screen, R.id.textstart));

            // EditFavActivity returns its geocode under the "EDITMAP" extra as one object, not
            // wrapped in a road as MapAddressEdit does.
            JsonObject geocode = json(shadowOf(screen).getResultIntent().getStringExtra("EDITMAP"));
            assertEquals(STREET[service], geocode.get("main").getAsString());
            assertEquals(CITY[service], geocode.getAsJsonObject("geocode").get("city").getAsString());
        }
        // with an empty road the screen goes back
        ActivityController<EditFavActivity> controller = build(EditFavActivity.class, KYIV, new Intent());
        // Emptied after build but before setup, so the screen already meets an empty road when it
        // is created.
        Order.getInstance().getRoad().clear();
        assertTrue(controller.setup().get().isFinishing());
    }

    // With Kyiv the address goes into the road, with Odesa (isfav) back alone.
    @Test
    public void addFindNewSendsTheTextWithTheMapCentre() {
        for (int service : new int[]{KYIV, ODESA}) {
            // "Kiosk 7" is the text the user typed. It must come back as "main" in place of the
            // geocoded street.
            Intent intent = new Intent().putExtra("puter", "Kiosk 7");
            if (service == ODESA) {
                // The flag is the string "true", passed only in the Odesa pass, which switches the
                // result to the NEWADD extra.
                intent.putExtra("isfav", "true");
            }
            AddFindNewActivity screen = build(AddFindNewActivity.class, service, intent).setup().get();
            // my location first: both maps go there
            Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
            // The fix lies 0.001 degrees north of the road point, about 111 m, so a camera still
            // on the road point would fail the next assertion.
            fix.setLatitude(ROAD_POINT[service].latitude + 0.001);
            fix.setLongitude(ROAD_POINT[service].longitude);
            shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
            screen.findViewById(R.id.img_my_loc2).performClick();
            // This centre is captured right after the tap and reused for the coords the result
            // must carry.
            LatLng centre = map(screen).getCameraPosition().target;
            assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), centre);
            assertSameCamera(map(screen), screen.findViewById(R.id.mapview));
            screen.findViewById(R.id.butt2).performClick();
            TestUtil.waitUntil(screen::isFinishing);

            Intent result = shadowOf(screen).getResultIntent();
            // Odesa reads the address directly from NEWADD. Kyiv reads it inside the first road
            // point at addressNew.map_reverse_geocode_v2.
            JsonObject address = service == ODESA ? json(result.getStringExtra("NEWADD"))
                    : json(result.getStringExtra(MapAddressEdit.BUNDLE_RESULT)).getAsJsonArray("road").get(0)
                    .getAsJsonObject().getAsJsonObject("addressNew").getAsJsonObject("map_reverse_geocode_v2");
            assertEquals("Kiosk 7", address.get("main").getAsString());
            JsonObject geocode = address.getAsJsonObject("geocode");
            // The geocode keeps the street name without its number. It is cut at the first space,
            // so "Khreshchatyk 22" is expected as "Khreshchatyk" and "Derybasivska 5" as
            // "Derybasivska".
            assertEquals(STREET[service].substring(0, STREET[service].indexOf(' ')), geocode.get("street").getAsString());
            assertEquals(centre.latitude, geocode.getAsJsonObject("coords").get("lat").getAsDouble(), 1e-9);
            assertEquals(centre.longitude, geocode.getAsJsonObject("coords").get("lng").getAsDouble(), 1e-9);
        }
    }

    @Test
    public void gesturesMoveAndZoomBothMaps() {
        for (int service : new int[]{KYIV, ODESA}) {
            MapAddressEdit screen = open(MapAddressEdit.class, service);
            GoogleMap map = map(screen);
            MapView yandex = screen.findViewById(R.id.mapview);
            // open runs setup(), so this start is the road point stored by build.
            LatLng start = map.getCameraPosition().target;

            // A finger moved 40 px to the left brings the map 40 px east.
            drag(screen, 100, 100, -40, 0);
            LatLng moved = map.getCameraPosition().target;
            // At zoom z the world is 256·2^z pixels wide. At zoom 15 that gives 360 / 8388608 ≈
            // 4.29e-5 degrees per pixel, so 40 px is about 0.00172 degrees of longitude.
            double degreesPerPixel = 360 / (256 * Math.pow(2, map.getCameraPosition().zoom));
            // The tolerance is one pixel's worth of degrees. Latitude must not change because the
            // drag has no vertical component.
            assertEquals(start.longitude + 40 * degreesPerPixel, moved.longitude, degreesPerPixel);
            assertEquals(start.latitude, moved.latitude, degreesPerPixel);
            assertSameCamera(map, yandex);

            float zoom = map.getCameraPosition().zoom;
            View overlay = screen.findViewById(R.id.mapWrapper);
            long t = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 150));
            overlay.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, 150, 150));
            overlay.dispatchTouchEvent(touch(t + 150, MotionEvent.ACTION_DOWN, 150, 150));
            // Zoom must be one step higher as soon as the second press arrives, 150 ms after the
            // first, without waiting for a lift.
            assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-6);
            assertSameCamera(map, yandex);

            // Two fingers closing from 260 to 200 px apart zoom out by log1.5(200 / 260).
            t = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 10, 150));
            // POINTER_DOWN with pointer index 1 shifted into the action, here 5 | 256 = 261, adds
            // the second finger. The fingers now stand 300 px apart.
            overlay.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 150, 310, 150));
            overlay.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 30, 150, 290, 150));
            overlay.dispatchTouchEvent(touch(t + 30, MotionEvent.ACTION_MOVE, 60, 150, 260, 150));
            // Although the fingers start 300 px apart, the expected change uses 260, their span at
            // the first move, as the base. log(200/260) / log(1.5) ≈ -0.647, so zoom drops by
            // about 0.65.
            assertEquals(zoom + 1 + Math.log(200 / 260.0) / Math.log(1.5), map.getCameraPosition().zoom, 1e-4);
            assertSameCamera(map, yandex);

            Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
            fix.setLatitude(ROAD_POINT[service].latitude + 0.01);
            fix.setLongitude(ROAD_POINT[service].longitude - 0.01);
            shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
            screen.findViewById(R.id.img_my_loc2).performClick();
            assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), map.getCameraPosition().target);
            // My location also resets zoom to exactly 15, whatever the earlier double tap and
            // pinch left.
            assertEquals(15, map.getCameraPosition().zoom, 0);
            assertSameCamera(map, yandex);
        }
    }

    /** In Yandex mode the Yandex view shows what the Google map holds. */
    static void assertSameCamera(GoogleMap map, MapView yandex) {
        // A null view, as findViewById gives when the layout has no mapview, skips the checks.
        if (yandex != null) {
            CameraPosition camera = yandex.getMap().getCameraPosition();
            assertEquals(map.getCameraPosition().target.latitude, camera.getTarget().getLatitude(), 1e-9);
            assertEquals(map.getCameraPosition().target.longitude, camera.getTarget().getLongitude(), 1e-9);
            // Zoom gets a looser tolerance than the coordinates.
            assertEquals(map.getCameraPosition().zoom, camera.getZoom(), 1e-4);
        }
    }

    @Test
    public void carsAreDrawnAndAPlaceTitlesTheAddress() {
        MapAddressEdit screen = open(MapAddressEdit.class, KYIV);
        GoogleMap map = map(screen);
        // Three cars within 5 km, and Maidan Nezalezhnosti, the one place within 1 km.
        TestUtil.waitUntil(() -> map.getMarkers().size() == 4);
        // A set, so the cars are compared without regard to marker order.
        HashSet<LatLng> cars = new HashSet<>();
        LatLng maidan = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() == null) {
                cars.add(marker.getPosition());
            } else {
                maidan = marker.getPosition();
                assertEquals("Maidan Nezalezhnosti", marker.getTitle());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(50.4490, 30.5210), new LatLng(50.4525, 30.5160),
                new LatLng(50.4380, 30.5300))), cars);

        drag(screen, 100, 100, 10, 0); // the first lift, not geocoded
        // Maidan is also within 300 m of Khreshchatyk 22: only the place under the camera gives its name.
        android.graphics.Point place = map.getProjection().toScreenLocation(maidan);
        android.graphics.Point centre = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        // The finger starts on the place and ends on the centre. The map follows the finger, so
        // the place ends up under the camera.
        drag(screen, place.x, place.y, centre.x - place.x, centre.y - place.y);
        TestUtil.waitUntil(() -> text(screen, R.id.textstart).equals("Maidan Nezalezhnosti"));
    }
}
