/*
 * Gson model of a latitude and longitude read from the JSON keys lat and lng. A key missing from
 * the JSON leaves its field at 0.0.
 */
package org.ta.easy.favaddclass;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates of a geocode.
 */
public class Coords {

    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
