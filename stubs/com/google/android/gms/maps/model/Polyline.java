// Stand-in for Google Maps' Polyline (the Maps SDK talks to the Google Play services app, absent
// here): a line on a GoogleMap, kept in that map's polyline list.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private int color = Color.BLACK;
    private float zIndex;

    /**
     * Built straight from the options here; in the Maps SDK a Polyline comes only from
     * GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
