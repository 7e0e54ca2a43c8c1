/*
 * Turns raw touch gestures into camera moves on a GoogleMap and, when the Yandex flag is set, on a
 * Yandex MapView as well. In Yandex mode the Yandex map drives the motion and the Google camera is
 * set to the same target and zoom. Otherwise only the Google camera moves. The GoogleMap is used
 * in both modes, so it must be non-null, while the MapView is needed only in Yandex mode.
 * mIsInAnimation is set by tryUpdateCamera, cleared by its callback, and read by onFling.
 */
package org.ta.easy.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private GoogleMap mGoogleMap;
    private boolean isYandex;
    /**
     * True only while an animation started by tryUpdateCamera is still running.
     */
    private boolean mIsInAnimation;
    MapView mapview;

    public GestureListener(GoogleMap googleMap, boolean isYandex, MapView mapview) {
        mGoogleMap = googleMap;
        this.isYandex = isYandex;
        this.mapview = mapview;
        mIsInAnimation = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Shifts the current screen center by the scroll distance and converts it back to a map
        // point. For example, with the center at (500, 800) and distanceX 30, the new target is
        // (530, 800). The camera therefore moves in the scroll direction and the map content
        // follows the finger.
        if(isYandex){
            Point mapTarget = mapview.getMap().getCameraPosition().getTarget();

            ScreenPoint screenPointCenter = mapview.worldToScreen(mapTarget);
            ScreenPoint screenPointTarget = new ScreenPoint(
                    screenPointCenter.getX() + distanceX,
                    screenPointCenter.getY() + distanceY
            );
            Point updatedMapTarget = mapview.screenToWorld(screenPointTarget);



            // Keeps the Yandex zoom, azimuth and tilt and changes only the target.
            mapview.getMap().move( new CameraPosition(updatedMapTarget, mapview.getMap().getCameraPosition().getZoom(),
                    mapview.getMap().getCameraPosition().getAzimuth(), mapview.getMap().getCameraPosition().getTilt()));
            // Copies the new target and the Yandex zoom into the Google camera so that both maps
            // stay aligned.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(updatedMapTarget.getLatitude(), updatedMapTarget.getLongitude()), mapview.getMap().getCameraPosition().getZoom());
            mGoogleMap.moveCamera(cameraUpdate);
        }else {
            final LatLng mapTarget = mGoogleMap.getCameraPosition().target;
            android.graphics.Point screenPointCenter = mGoogleMap.getProjection().toScreenLocation(mapTarget);
            // Distances are truncated to whole pixels, so scrolls under one pixel per event do not
            // move the Google camera.
            android.graphics.Point screenPointTarget = new android.graphics.Point(
                    screenPointCenter.x + (int) distanceX,
                    screenPointCenter.y + (int) distanceY
            );
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mGoogleMap.getProjection().fromScreenLocation(screenPointTarget), mGoogleMap.getCameraPosition().zoom);
            mGoogleMap.moveCamera(cameraUpdate);
        }
        // Always reports the scroll as handled.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Google zooms in one level over 400 ms. In Yandex mode the Yandex map also jumps one
        // level instantly.
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn(),
                400,
                null);
        if(isYandex){
            mapview.getMap().move(new CameraPosition(mapview.getMap().getCameraPosition().getTarget(), mapview.getMap().getCameraPosition().getZoom()+1f,
                    mapview.getMap().getCameraPosition().getAzimuth(), mapview.getMap().getCameraPosition().getTilt()));

        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts as consumed only when no camera animation is running.
        return !mIsInAnimation;
    }

    private void tryUpdateCamera(final CameraUpdate camera, final int durationMs) {
        mIsInAnimation = true;
        // Both finish and cancel clear the flag, so an interrupted animation does not keep flings
        // blocked.
        mGoogleMap.animateCamera(camera, durationMs, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mIsInAnimation = false;
            }

            @Override
            public void onCancel() {
                mIsInAnimation = false;
            }
        });
    }
}
