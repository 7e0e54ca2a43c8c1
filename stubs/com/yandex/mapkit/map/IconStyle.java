// Stand-in for Yandex MapKit (not served in the registry; a map renderer): how a placemark's icon is placed.
package com.yandex.mapkit.map;

import android.graphics.PointF;

public class IconStyle {

    private PointF anchor;
    private Float scale;

    public IconStyle setAnchor(PointF anchor) {
        this.anchor = anchor;
        return this;
    }

    public IconStyle setScale(Float scale) {
        this.scale = scale;
        return this;
    }
}
