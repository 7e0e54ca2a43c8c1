/*
 * Immutable pair of a place name and its position. MarkerDrawer builds one from each entry of the
 * places answer.
 */
package org.ta.easy.instances;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place shown on the map.
 */
public class ModelPoint {

    private final String name;
    private final LatLng latLng;

    public ModelPoint(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
