package org.ta.easy.instances;

import org.ta.easy.map.MapType;

/**
 * Map settings of a taxi service, as the service directory sends them.
 */
public class TaxiServiceSettings {

    /**
     * These defaults hold when the directory leaves keys out: a Google map, no key, no cars and no
     * places.
     */
    private MapType mapType = MapType.GOOGLE;
    private String mapKey = "";
    private boolean showCarsOnMap;
    private boolean placesOnMap;

    public MapType getMapType() {
        return mapType;
    }

    public String getMapKey() {
        return mapKey;
    }

    public boolean isShowCarsOnMap() {
        return showCarsOnMap;
    }

    public boolean isServiceAllowPlacesOnMap() {
        return placesOnMap;
    }
}
