// Stand-in for Yandex MapKit (not served in the registry; a map renderer): the one MapKit of the process.
package com.yandex.mapkit;

public class MapKitFactory {

    private static final MapKit INSTANCE = new MapKit();

    public static MapKit getInstance() {
        return INSTANCE;
    }
}
