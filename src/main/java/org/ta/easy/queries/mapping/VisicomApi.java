/*
 * Builds, but does not send, a map_reverse_geocode request URL for a point, carrying the map key
 * and the customer's service id, phone and code given to the constructor.
 */
package org.ta.easy.queries.mapping;

import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.instances.TaxiService;

/**
 * Builds the reverse-geocoding request of the current taxi service for the customer.
 */
public class VisicomApi {

    private final String mMapKey;
    private final int mIdTaxi;
    private final String mPhone;
    private final String mCode;

    public VisicomApi(String mapKey, int idTaxi, String phone, String code) {
        mMapKey = mapKey;
        mIdTaxi = idTaxi;
        mPhone = phone;
        mCode = code;
    }

    /**
     * The base URI comes from TaxiService.getInstance() at each call, not from mIdTaxi.
     * Coordinates go as Java doubles, so latitude 50.45 is sent as "50.45".
     */
    public String getGeoCode(LatLng latLng) {
        return TaxiService.getInstance().getServiceUri()
                .appendQueryParameter("command", "map_reverse_geocode")
                .appendQueryParameter("key", mMapKey)
                .appendQueryParameter("id_taxi", String.valueOf(mIdTaxi))
                .appendQueryParameter("phone", mPhone)
                .appendQueryParameter("code", mCode)
                .appendQueryParameter("lat", String.valueOf(latLng.latitude))
                .appendQueryParameter("lng", String.valueOf(latLng.longitude))
                .build().toString();
    }
}
