// Stand-in for Google Maps' Projection (the Maps SDK talks to the Google Play services app,
// absent here): Web Mercator with 256-pixel tiles at the camera's zoom, the camera target at the
// centre of the map view. Bearing and tilt are not applied.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double centerX;
    private final double centerY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        scale = Math.pow(2, camera.zoom);
        centerX = worldX(camera.target.longitude) * scale;
        centerY = worldY(camera.target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                width / 2 + (int) Math.round(worldX(location.longitude) * scale - centerX),
                height / 2 + (int) Math.round(worldY(location.latitude) * scale - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (centerX + point.x - width / 2) / scale;
        double y = (centerY + point.y - height / 2) / scale;
        return new LatLng(latitude(y), x / 256 * 360 - 180);
    }

    // Pixels from the west edge of the world at zoom 0.
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    // Pixels from the north edge of the world at zoom 0.
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    // The latitude at that many pixels from the north edge at zoom 0.
    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - worldY / 128))));
    }
}
