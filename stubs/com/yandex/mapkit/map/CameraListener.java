// Stand-in for Yandex MapKit (not served in the registry; a map renderer): told of every camera move.
package com.yandex.mapkit.map;

public interface CameraListener {

    void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateReason cameraUpdateReason, boolean finished);
}
