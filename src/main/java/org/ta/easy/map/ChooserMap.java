package org.ta.easy.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Shows the Google tiles for a Google map; for Yandex they are turned off, since the Yandex view
 * draws the map and the Google map only keeps the camera.
 */
public class ChooserMap {

    private final GoogleMap mGoogleMap;
    private final MapType mMapType;

    public ChooserMap(GoogleMap googleMap, MapType mapType) {
        mGoogleMap = googleMap;
        mMapType = mapType;
    }

    public void chooserMap() {
        // MAP_TYPE_NONE only hides the tiles; the camera, markers and listeners keep working.
        mGoogleMap.setMapType(mMapType == MapType.YANDEX ? GoogleMap.MAP_TYPE_NONE : GoogleMap.MAP_TYPE_NORMAL);
    }
}
