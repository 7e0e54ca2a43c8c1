// Stand-in for Yandex MapKit (not served in the registry; a map renderer): the MapKit runtime; it keeps whether it runs.
package com.yandex.mapkit;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.user_location.UserLocationLayer;

public class MapKit {

    private boolean started;

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public UserLocationLayer createUserLocationLayer(MapWindow mapWindow) {
        return new UserLocationLayer(mapWindow);
    }
}
