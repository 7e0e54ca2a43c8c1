// Stand-in for Yandex MapKit (not served in the registry; a map renderer): a line drawn on the map.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polyline;

public class PolylineMapObject {

    private final Polyline geometry;
    private int strokeColor;
    private float zIndex;

    PolylineMapObject(Polyline geometry) {
        this.geometry = geometry;
    }

    public Polyline getGeometry() {
        return geometry;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
