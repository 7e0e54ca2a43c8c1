// Stand-in for Google Maps' GoogleMap (the real one is drawn by the Google Play services app,
// absent here). It draws nothing: it keeps the camera, which every move sets at once (zoom held
// within the zoom preferences), tells the camera listeners on the main thread (move, then idle,
// once per burst of moves), and keeps the markers and polylines added, readable through
// getMarkers() and getPolylines().
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2;
    private float maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private boolean moved;
    private boolean settling;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        int[] size = viewSize();
        setCamera(update.move.apply(camera, size[0], size[1]));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves at once and ignores durationMs, then always posts onFinish; the Maps SDK animates and
     * may call onCancel instead.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onFinish);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int[] size = viewSize();
        return new Projection(camera, size[0], size[1]);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        maxZoom = Math.max(maxZoom, minZoom);
        if (camera.zoom < minZoom) {
            setCamera(camera);
        }
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        minZoom = Math.min(minZoom, maxZoom);
        if (camera.zoom > maxZoom) {
            setCamera(camera);
        }
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    /**
     * Only stores the flag; the Maps SDK throws SecurityException here without a granted location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    // Stand-in only: the markers on the map now.
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    // Stand-in only: the polylines on the map now.
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    // The fragment view's size once laid out, else the display's.
    private int[] viewSize() {
        View view = fragment.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        Context context = fragment.getContext();
        DisplayMetrics metrics = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private void setCamera(CameraPosition position) {
        // NaN (bounds that cannot fit) falls to the minimum.
        float zoom = position.zoom >= maxZoom ? maxZoom : position.zoom > minZoom ? position.zoom : minZoom;
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        moved = true;
        settle();
    }

    // Calls the move listener (when the camera moved) and then the idle listener, on the main
    // thread, once for all the moves made before it runs.
    void settle() {
        if (settling) {
            return;
        }
        settling = true;
        // One onCameraMove per burst of moves; the Maps SDK calls it repeatedly while the camera
        // is moving.
        new Handler(Looper.getMainLooper()).post(() -> {
            settling = false;
            boolean wasMoved = moved;
            moved = false;
            if (wasMoved && moveListener != null) {
                moveListener.onCameraMove();
            }
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        });
    }
}
