/*
 * Holds one resolved address as Gson fills it from the server's JSON: a main line, a secondary
 * line and a nested Geocode.
 */
package org.ta.easy.queries.newgeo;

import com.google.gson.annotations.SerializedName;

import org.ta.easy.favaddclass.Geocode;

/**
 * A resolved address: its main and secondary lines and the geocode parts.
 */
public class MapReverseGeocodeV2 {

    /**
     * These names tie each field to its JSON key; a missing key leaves the field null.
     */
    @SerializedName("main")
    private String main;
    @SerializedName("secondary")
    private String secondary;
    @SerializedName("geocode")
    private Geocode geocode;

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public Geocode getGeocode() {
        return geocode;
    }

    public void setGeocode(Geocode geocode) {
        this.geocode = geocode;
    }
}
