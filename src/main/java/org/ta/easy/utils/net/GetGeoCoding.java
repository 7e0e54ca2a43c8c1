package org.ta.easy.utils.net;

import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.map.MapType;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * Starts a reverse-geocoding request as soon as it is constructed; the caller does not call a
 * separate start method.
 */
public class GetGeoCoding {

    public interface GeoCodingListener extends GeoCoding.GeoCodingListener {
        void onSuccess(AddressPush order);

        void onError(ServerFails msg);

        void onEmpty(AddressPush order);
    }

    private final GeoCodingListener mListener;
    private boolean mTimeOut = false;
    private final LatLng mLatLng;
    private final MapType mapType;
    /**
     * Конструктор. Дальнейшая работа начнется автоматически.
     */
    public GetGeoCoding(LatLng latLng, GeoCodingListener listener) {
        mListener = listener;
        mLatLng = latLng;
        final TaxiService mTaxiService = new Options(TaxiService.getInstance(), Customer.getInstance()).getService();
        final TaxiServiceSettings settings = mTaxiService.getSettings();
        mapType = settings.getMapType();
        // GeoCoding sends the Visicom request built from the map key of the service chosen by
        // Options, plus the taxi id and the customer's phone and code, and answers the listener.
        new GeoCoding(latLng, listener);
    }
}
