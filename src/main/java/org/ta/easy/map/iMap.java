/*
 * Declares what the map screens' presenter must offer the activity: finding and reading the
 * current position, resolving an address for a map point, taking an edited order back, and
 * starting or stopping the cars layer.
 */
package org.ta.easy.map;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;

/**
 * The map screens' presenter: it takes the map from the fragment and listens to its camera.
 */
public interface iMap {

    /**
     * Because the presenter itself is the Maps ready callback and both camera listeners, one
     * object can be handed to getMapAsync and to both camera listener setters.
     */
    interface Presenter extends OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

        void doDetectPosition();

        void doLoadPreferences(BaseMapActivity activity);

        GoogleMap getMap();

        AddressPush doGetAddress();

        LatLng getPositionOnMap();

        LatLng getPosition();

        void onLocationChanged(Location location);

        void doAcceptUpdatedOrder(Order order, int activitySelectedAddress);

        void doChooseAddress(AddressPush push);

        void doStopCars();

        void doStartCars();

        void detectAddress(LatLng position);
    }
}
