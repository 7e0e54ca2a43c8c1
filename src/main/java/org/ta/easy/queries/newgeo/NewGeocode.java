/*
 * Top level of the reverse-geocoding answer as Gson reads it: an api string and the nested address
 * object.
 */
package org.ta.easy.queries.newgeo;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reverse-geocoding answer.
 */
public class NewGeocode {

    @SerializedName("api")
    private String api;
    /**
     * Read from key "map_reverse_geocode_v2"; it stays null when the answer lacks that key.
     */
    @SerializedName("map_reverse_geocode_v2")
    private MapReverseGeocodeV2 mapReverseGeocodeV2;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public MapReverseGeocodeV2 getMapReverseGeocodeV2() {
        return mapReverseGeocodeV2;
    }

    public void setMapReverseGeocodeV2(MapReverseGeocodeV2 mapReverseGeocodeV2) {
        this.mapReverseGeocodeV2 = mapReverseGeocodeV2;
    }
}
