// Stand-in for Yandex MapKit (not served in the registry; a map renderer): why the camera moved.
package com.yandex.mapkit.map;

public enum CameraUpdateReason {
    GESTURES, APPLICATION
}
