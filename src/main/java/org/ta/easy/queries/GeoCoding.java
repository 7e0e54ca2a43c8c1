/*
 * Reverse-geocodes one coordinate and reports the address to a listener. The constructor builds a
 * Visicom request URL from the service settings and customer data and starts the query at once.
 * The result arrives through onParse or onError. jsonVisicom parses the body into a NewGeocode and
 * fills an AddressPush, which goes to onSuccess when a reverse-geocode section is present and to
 * onEmpty otherwise. mTimeOut is shared between the two callbacks: after an IO error, any later
 * parse is reported as a timeout.
 */
package org.ta.easy.queries;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.map.MapType;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.mapping.VisicomApi;
import org.ta.easy.queries.newgeo.NewGeocode;
import org.ta.easy.utils.net.OkAsyncQuery;

public class GeoCoding extends OkAsyncQuery {

    private final LatLng mLatLng;
    private final GeoCodingListener mListener;
    private boolean mTimeOut = false;
    private final MapType mapType;

    public GeoCoding(LatLng latLng, GeoCodingListener listener) {
        mListener = listener;
        mLatLng = latLng;

        TaxiServiceSettings settings = new Options(TaxiService.getInstance(), Customer.getInstance()).getService().getSettings();
        mapType = settings.getMapType();
        // The URL combines the map key, service id, customer phone and code with the point.
        String urlDom = new VisicomApi(settings.getMapKey(), TaxiService.getInstance().getId(),
                Customer.getInstance().getPhone(),
                Customer.getInstance().getCode()).getGeoCode(latLng);

        // The request starts as soon as the object is built; no further call is needed.
        getQuery(urlDom);
    }

    @Override
    protected void onParse(ResponseBody json, String http, String http_response, int response_code) {
        // A null body is treated like a timeout, as is any response that arrives after onError has
        // set the flag.
        if (!mTimeOut && http != null) {
                jsonVisicom(http);
        } else {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }
        }
    }

    @Override
    public void onError(IOException e, int isTrue) {
        // Setting the flag makes any later onParse report HTTP_TIMEOUT instead of parsing.
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    private void jsonVisicom(String http_response){
        // Gson wraps the raw body as a JSON string, so the log shows it quoted and escaped.
        Log.e("GeoCoding",  new Gson().toJson(http_response));

        AddressPush addressPush = new AddressPush();
        // Gson returns null for an empty body and throws on one that is not JSON; either way the
        // catch block reports it as empty.
        NewGeocode newGeocode = null;

        try {
            newGeocode = new Gson().fromJson(http_response, NewGeocode.class);
            // Address fields come from the response, but the coordinates stored are always the
            // requested point.
            if (newGeocode.getMapReverseGeocodeV2() != null) {
                addressPush.setDataType(4);
                addressPush.setStreet(newGeocode.getMapReverseGeocodeV2().getGeocode().getStreet());
                addressPush.setHouse(newGeocode.getMapReverseGeocodeV2().getGeocode().getHome());
                addressPush.setEntrance(newGeocode.getMapReverseGeocodeV2().getGeocode().getEntrance());
                addressPush.set_PlaceName(newGeocode.getMapReverseGeocodeV2().getGeocode().getPlaceName());
                addressPush.setLongitude(mLatLng.longitude);
                addressPush.setLatitude(mLatLng.latitude);
                addressPush.setAddressNew(newGeocode);
                addressPush.setCity(newGeocode.getMapReverseGeocodeV2().getGeocode().getCity());
                mListener.onSuccess(addressPush);
            } else {
                // The empty result still carries the requested coordinates, with blank text fields
                // and a NewGeocode whose reverse-geocode section is null.
                addressPush.setDataType(4);
                addressPush.setOneStr("");
                addressPush.setCountry("");
                addressPush.setLongitude(mLatLng.longitude);
                addressPush.setLatitude(mLatLng.latitude);
                newGeocode.setApi("0.5.5");
                newGeocode.setMapReverseGeocodeV2(null);
                addressPush.setAddressNew(newGeocode);
                addressPush.setCity("");
                addressPush.set_PlaceName("");
                mListener.onEmpty(addressPush);
            }
        } catch (Exception e) {
            // Any exception in the try block lands here and ends in onEmpty, including one thrown
            // from onSuccess or onEmpty. A partly parsed object is kept if Gson succeeded before
            // the failure.
            if (newGeocode == null) newGeocode = new NewGeocode();
            addressPush.setDataType(4);
            addressPush.setOneStr("");
            addressPush.setCountry("");
            addressPush.setLongitude(mLatLng.longitude);
            addressPush.setLatitude(mLatLng.latitude);
            newGeocode.setApi("0.5.5");
            newGeocode.setMapReverseGeocodeV2(null);
            addressPush.setAddressNew(newGeocode);
            addressPush.setCity("");
            addressPush.set_PlaceName("");
            mListener.onEmpty(addressPush);
        }


    }

    /**
     * onSuccess receives a filled address, onEmpty receives a blank one that keeps the
     * coordinates, and onError receives the ServerFails cause.
     */
    public interface GeoCodingListener {
        void onSuccess(AddressPush item);

        void onEmpty(AddressPush item);

        void onError(ServerFails fails);

    }
}
