// Stand-in for Yandex MapKit (not served in the registry; a map renderer): a map: its camera, its listeners and its objects.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {

    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0, 0, 0);
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private boolean rotateGesturesEnabled = true;

    // Moves at once (no animation) and tells every listener that the camera has settled.
    public void move(CameraPosition position) {
        cameraPosition = position;
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addCameraListener(CameraListener listener) {
        // Listeners are held strongly here. MapKit holds camera listeners weakly, so a listener
        // referenced nowhere else can stop being called there.
        cameraListeners.add(listener);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }
}
