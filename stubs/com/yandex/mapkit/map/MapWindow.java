// Stand-in for Yandex MapKit (not served in the registry; a map renderer): the window a map is drawn in.
package com.yandex.mapkit.map;

public class MapWindow {

    private final Map map;

    public MapWindow(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }
}
