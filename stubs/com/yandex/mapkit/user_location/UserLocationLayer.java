// Stand-in for Yandex MapKit (not served in the registry; a map renderer): the layer showing the user's place on a map window; it keeps its switches.
package com.yandex.mapkit.user_location;

import com.yandex.mapkit.map.MapWindow;

public class UserLocationLayer {

    private final MapWindow mapWindow;
    private boolean visible;
    private boolean headingEnabled;

    public UserLocationLayer(MapWindow mapWindow) {
        this.mapWindow = mapWindow;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeadingEnabled(boolean headingEnabled) {
        this.headingEnabled = headingEnabled;
    }
}
