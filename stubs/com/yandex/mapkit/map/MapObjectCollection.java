// Stand-in for Yandex MapKit (not served in the registry; a map renderer): the objects drawn on a map; it keeps them so a run can read them.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection {

    private final List<PlacemarkMapObject> placemarks = new ArrayList<>();
    private final List<PolylineMapObject> polylines = new ArrayList<>();
    private final List<MapObjectCollection> collections = new ArrayList<>();

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image, IconStyle style) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, image, style);
        placemarks.add(placemark);
        return placemark;
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        PolylineMapObject object = new PolylineMapObject(polyline);
        polylines.add(object);
        return object;
    }

    public MapObjectCollection addCollection() {
        MapObjectCollection collection = new MapObjectCollection();
        collections.add(collection);
        return collection;
    }

    /**
     * MapKit's collection has no getters for its objects and walks them with traverse instead;
     * these three return the stub's live lists.
     */
    public List<PlacemarkMapObject> getPlacemarks() {
        return placemarks;
    }

    public List<PolylineMapObject> getPolylines() {
        return polylines;
    }

    public List<MapObjectCollection> getCollections() {
        return collections;
    }
}
