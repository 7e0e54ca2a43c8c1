// Stand-in for Yandex MapKit (not served in the registry; a map renderer): the map view. It draws
// nothing; it keeps the map and projects between the map and the view by Web Mercator.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

public class MapView extends View {

    private final MapWindow mapWindow = new MapWindow(new Map());
    private boolean started;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map getMap() {
        return mapWindow.getMap();
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    /**
     * These projections use only the camera's target and zoom and ignore its azimuth and tilt,
     * unlike MapKit, whose map turns and tilts with them.
     */
    public ScreenPoint worldToScreen(Point point) {
        CameraPosition camera = getMap().getCameraPosition();
        double size = worldSize(camera.getZoom());
        double x = (mercatorX(point.getLongitude()) - mercatorX(camera.getTarget().getLongitude())) * size;
        double y = (mercatorY(point.getLatitude()) - mercatorY(camera.getTarget().getLatitude())) * size;
        return new ScreenPoint((float) (viewWidth() / 2.0 + x), (float) (viewHeight() / 2.0 + y));
    }

    public Point screenToWorld(ScreenPoint screenPoint) {
        CameraPosition camera = getMap().getCameraPosition();
        double size = worldSize(camera.getZoom());
        double mx = mercatorX(camera.getTarget().getLongitude()) + (screenPoint.getX() - viewWidth() / 2.0) / size;
        double my = mercatorY(camera.getTarget().getLatitude()) + (screenPoint.getY() - viewHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new Point(latitude, mx * 360 - 180);
    }

    // The world is 256-px tiles, 2^zoom of them across; x and y below are fractions of it.
    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : metrics().widthPixels;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return getContext().getResources().getDisplayMetrics();
    }
}
