/*
 * Configures a GoogleMap's gestures, controls and zoom limits, sets its camera, and owns the
 * location-services GoogleApiClient built for that map. A subclass calls setSettingsMap first. It
 * builds and connects the client and keeps it in mGoogleApiClient, which setGoogleApiConnect and
 * setGoogleApiDisconnect later act on. setSettingsCamera stands alone and places the camera at a
 * given point and zoom.
 */
package org.ta.easy.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Установка настроек для карт.
 */
public abstract class CompatMapViewSetting extends ContextWrapper {

    /**
     * Null until setSettingsMap runs, so the connect and disconnect helpers do nothing before
     * then.
     */
    private GoogleApiClient mGoogleApiClient;

    public CompatMapViewSetting(Context base) {
        super(base);
    }


    protected void setGoogleApiConnect() {
        if (mGoogleApiClient!=null) {
            // Calls connect unless the client reports being both connected and connecting at the
            // same moment.
            if (!mGoogleApiClient.isConnected()|| !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }


    protected void setGoogleApiDisconnect() {
        if (mGoogleApiClient!=null) {
            mGoogleApiClient.disconnect();
        }
    }
    /**
     * Применение настроек к GoogleMap.
     */
    protected GoogleMap setSettingsMap(final GoogleMap mGoogleMap,
                                       GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        // Disables the compass, rotate, tilt, zoom-button, my-location and toolbar controls,
        // leaving pan, pinch and double-tap zooming.
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // Zoom is clamped to 5..18, so the 12 requested below falls inside the allowed range.
        mGoogleMap.setMinZoomPreference(5f);
        mGoogleMap.setMaxZoomPreference(18f);
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn(),
                1500,
                null);
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12.f),
                1500,
                null);
        mGoogleMap.setIndoorEnabled(true);

        // Builds the client from the base context with only the location services API added.
        final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.getBaseContext()).
                addApi(LocationServices.API);


            // With null callbacks the client still connects, but the caller gets no connected or
            // suspended notice.
            if (connectionCallbacks != null) {
                builder.addConnectionCallbacks(connectionCallbacks);
            }

        // Overwrites any client from an earlier call, so the helpers then act only on this newest
        // one.
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
        return mGoogleMap;
    }

    /**
     * Привести карты в соответствие их параметрам.
     */
    protected void setSettingsCamera(GoogleMap googleMap,
                                     LatLng latLngPosition, float zoom) {
        try {
            // Bearing 0 and tilt 0 give a flat, north-up view regardless of earlier camera state.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLngPosition).zoom(zoom).bearing(0).tilt(0)
                    .build();

            // With a null map the position is still built, but nothing moves.
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }
        } catch (Exception e) {
            // Appending an empty string turns a null message into the text "null" in the log.
            Log.e("Error", e.getMessage() + "");
        }
    }

}
