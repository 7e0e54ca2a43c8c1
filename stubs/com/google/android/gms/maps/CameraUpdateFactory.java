// Stand-in for Google Maps' CameraUpdateFactory (the Maps SDK talks to the Google Play services
// app, absent here): the camera moves the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((from, width, height) -> cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((from, width, height) ->
                new CameraPosition(latLng, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((from, width, height) ->
                new CameraPosition(from.target, from.zoom + 1, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((from, width, height) ->
                new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    // The largest zoom at which the bounds fit the view less the padding on every side, the
    // bounds' centre on the screen, facing north without tilt.
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Uses whatever size the map reports, even before layout, where the Maps SDK throws
        // IllegalStateException for this update.
        return new CameraUpdate((from, width, height) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double north = Projection.worldY(bounds.northeast.latitude);
            double zoom = Math.min(Math.log((width - 2.0 * padding) / (east - west)),
                    Math.log((height - 2.0 * padding) / (south - north))) / Math.log(2);
            LatLng centre = new LatLng(Projection.latitude((south + north) / 2), (west + east) / 2 / 256 * 360 - 180);
            return new CameraPosition(centre, (float) zoom, 0, 0);
        });
    }
}
