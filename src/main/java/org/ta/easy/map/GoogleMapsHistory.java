/*
 * Draws a past trip's route, given as a list of coordinates, on either a Yandex MapKit view or a
 * Google map. The constructor copies the points and asks the Google fragment for its map.
 * onMapReady applies the map settings and hands them a connection callback, and drawRoad runs only
 * when that callback's onConnected fires. drawRoad picks a branch from the global service
 * settings. The Yandex branch places start and finish pins and a polyline, then calls getTrackZoom
 * to step the zoom down until every point is on screen. The Google branch fits the camera to the
 * route's bounds and adds start and finish markers.
 */
package org.ta.easy.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.IconStyle;
import com.yandex.mapkit.map.PolylineMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.utils.BitmapUtil;

public class GoogleMapsHistory extends CompatMapViewSetting implements OnMapReadyCallback {

    private final List<LatLng> item;
    private final TaxiServiceSettings mSettings;
    private GoogleMap mapG;
    MapView mapView;
Context context;
Display display;

    private final BitmapUtil mBitmapUtil = new BitmapUtil();

    public GoogleMapsHistory(Context context, SupportMapFragment mapG, List<LatLng> item, TaxiServiceSettings settings, final MapView mapView, Display display) {
        super(context);
        // Registers this object as the callback, so mapG stays null until onMapReady runs;
        // drawRoad reads mapG in both branches and so depends on onMapReady having run first.
        mapG.getMapAsync(this);

        // Copying into a new list means later changes to the caller's list do not alter the route
        // drawn here.
        this.item = new ArrayList<>(item);
        mSettings = settings;
        this.mapView = mapView;
        this.context = context;
        this.display  = display;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapG = googleMap;
        // Drawing is deferred to onConnected, so a suspended or never-made connection leaves the
        // map without a route.
        mapG = setSettingsMap(googleMap, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                drawRoad(item);
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });
        setSettingsCamera(googleMap, TaxiService.getInstance().getLatLng(), 14.0F);
        new ChooserMap(googleMap, mSettings.getMapType()).chooserMap();
    }

    private void drawRoad(List<LatLng> item) {
        if (item == null || item.isEmpty()) {
            return;
        }

        List<Point> list = new ArrayList<>();
        Log.i("newOrder", "road: " + mapG.getCameraPosition().target);

// The branch follows the global TaxiService settings, not the mSettings passed to the constructor.
if (TaxiService.getInstance().getSettings().getMapType().name().equals("YANDEX")) {

    Bitmap start_road = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_mdi_location_on);
    Bitmap finish_road = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_finish_road);

    // Centring on the first point at the base Yandex zoom (16) gives getTrackZoom its starting
    // zoom.
    mapView.getMap().move(new CameraPosition(new Point(item.get(0).latitude, item.get(0).longitude), MapConstant.ZoomMapBaseYandex, 0, 0));


    // The anchor puts the coordinate 85% of the way down the icon, so the pin's tip rather than
    // its centre marks the start.
    mapView.getMap().getMapObjects().addPlacemark(new Point(item.get(0).latitude, item.get(0).longitude), ImageProvider.fromBitmap(start_road), new IconStyle().setAnchor(new PointF(0.5f, 0.85f)).setScale(0.7f));
    // A single-point route gets only the start pin in this branch.
    if (item.size() > 1) {
        mapView.getMap().getMapObjects().addPlacemark(new Point(item.get(item.size() - 1).latitude, item.get(item.size() - 1).longitude), ImageProvider.fromBitmap(finish_road), new IconStyle().setAnchor(new PointF(0.5f, 0.7f)).setScale(0.7f));
    }
    for (LatLng latLng : item) {
        list.add(new Point(latLng.latitude, latLng.longitude));
    }

    PolylineMapObject mapObject = mapView.getMap().getMapObjects().addCollection().addPolyline(new Polyline(list));
    mapObject.setStrokeColor(Color.argb(255, 100, 160, 100));
    mapObject.setZIndex(100.f);

    float startX = 0;
    float startY = 0;
    float stopX = display.getWidth();
    float stopY = display.getHeight();

    mapView.screenToWorld(new ScreenPoint(startX, startY));
    mapView.screenToWorld(new ScreenPoint(stopX, stopY));
    float zoom = (float) getTrackZoom(item);

    // getTrackZoom only changed the zoom around the same target, so this re-centres on the first
    // point at the zoom it settled on.
    mapView.getMap().move(new CameraPosition(new Point(item.get(0).latitude, item.get(0).longitude), zoom, 0, 0));

}
else {

    PolylineOptions rectOptions = new PolylineOptions();
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    // Each point feeds both the line and the bounds; the empty-list return above ensures
    // builder.build() has at least one point.
    for (int i = 0; i < item.size(); i++) {
        rectOptions.add(new LatLng(item.get(i).latitude, item.get(i).longitude));
        builder.include(new LatLng(item.get(i).latitude, item.get(i).longitude));
    }

    com.google.android.gms.maps.model.Polyline polyline = mapG.addPolyline(rectOptions);
    polyline.setZIndex(5000f);
    polyline.setColor(Color.argb(255, 5, 200, 0));

    // Fits the whole route with 120 px of padding on each side.
    CameraUpdate zoomRoad = CameraUpdateFactory.newLatLngBounds(builder.build(), 120);
    mapG.moveCamera(zoomRoad);

    Bitmap start_road = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_start_vector);
    Bitmap finish_road = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_finish_vector);

    mapG.addMarker(new MarkerOptions().position(new LatLng(item.get(0).latitude, item.get(0).longitude)).icon(mBitmapUtil.bitmapSizeByScale(start_road, 0.8f)));


    // Unlike the Yandex branch, the finish marker is always added, so a single-point route stacks
    // it on the start marker.
    mapG.addMarker(new MarkerOptions().position(new LatLng(item.get(item.size() - 1).latitude, item.get(item.size() - 1).longitude)).icon(mBitmapUtil.bitmapSizeByScale(finish_road, 0.8f)));

    }
   }

    /**
     * Starts at the camera's zoom and lowers it by one, re-centring on the current target, each
     * time a point projects outside the display; returns the zoom at which all points were inside.
     * Points on the exact screen edge count as outside.
     */
    public  double getTrackZoom(List<LatLng> item) {

        double zoomCamera = mapView.getMap().getCameraPosition().getZoom();
        for (int a = 0; a < item.size(); a++) {
            if ((0 < mapView.worldToScreen(new Point(item.get(a).latitude, item.get(a).longitude)).getX() && mapView.worldToScreen(new Point(item.get(a).latitude, item.get(a).longitude)).getX() < display.getWidth() && 0 < mapView.worldToScreen(new Point(item.get(a).latitude, item.get(a).longitude)).getY() && mapView.worldToScreen(new Point(item.get(a).latitude, item.get(a).longitude)).getY() < display.getHeight())) {

            } else {
                zoomCamera = zoomCamera - 1;
                // Only the zoom changes; the target is read back from the camera, so the centre
                // stays where it was. Example: with a start zoom of 16, a point off screen at 16
                // and 15 but inside at 14 returns 14.
                mapView.getMap().move(new CameraPosition(new Point(mapView.getMap().getCameraPosition().getTarget().getLatitude(), mapView.getMap().getCameraPosition().getTarget().getLongitude()), (float) zoomCamera, 0, 0));

                float startX = 0;
                float startY = 0;
                float stopX = display.getWidth();
                float stopY = display.getHeight();

                mapView.screenToWorld(new ScreenPoint(startX, startY));
                mapView.screenToWorld(new ScreenPoint(stopX, stopY));

                // re-check the same point at the lower zoom
                a --;
            }
        }
        return zoomCamera;
    }

}
