/*
 * Turns pinch gestures into zoom changes on a Google map and, when flagged for Yandex, copies the
 * resulting camera onto a Yandex MapKit view. The Google map is the source of truth for both
 * target and zoom.
 */
package org.ta.easy.map;

import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private GoogleMap mGoogleMap;
        private boolean isYandex;
        MapView mapview;

        public PinchListener(GoogleMap map, boolean yandex, MapView map_view) {
            mGoogleMap = map;
            isYandex = yandex;
            mapview = map_view;

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom changes by the logarithm, base 1.5, of the scale factor. A factor of 1.5 adds 1
            // level, a factor of 1/1.5 subtracts 1, and a factor of 1 leaves the zoom unchanged.
            double zoom = mGoogleMap.getCameraPosition().zoom + (Math.log(detector.getScaleFactor()) / Math.log(1.5));
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mGoogleMap.getCameraPosition().target, (float) zoom);
            mGoogleMap.moveCamera(update);
            if (isYandex) {
                // Reads the Google camera after the move, so the Yandex view gets the same centre
                // and new zoom.
                mapview.getMap().move(new CameraPosition(new Point(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude), mGoogleMap.getCameraPosition().zoom, 0, 0));
            }
            // Returning true marks the event handled, so the detector measures the next scale
            // factor from this step instead of accumulating it.
            return true;
        }



}
