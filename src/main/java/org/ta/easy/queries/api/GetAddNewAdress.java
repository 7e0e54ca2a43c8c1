/*
 * Sends an add_new_address request to the current taxi service with the customer's credentials,
 * locale, typed text and a map point, and reports the raw answer. Fields are filled once by the
 * constructor; getAddNew builds the URL from them and fires one request per call, so calling it
 * twice sends two requests.
 */
package org.ta.easy.queries.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Asks the current taxi service for an address made of the typed text and, unless both are 0,
 * the map point; the callback runs on the main thread.
 */
public class GetAddNewAdress {

    public interface CustomCallback {
        void onSucess(String response);
        void onFailure(String failure);
    }
    /**
     * context is kept but the request does not read it.
     */
    Context context;
    int id_taxi;
    String phone;
    String code;
    String locale;
    String text;
    double lat;
    double lng;

    public GetAddNewAdress(Context context, int id_taxi, String phone, String code, String locale, String text, double lat, double lng) {
        this.context = context;
        this.id_taxi = id_taxi;
        this.phone = phone;
        this.code = code;
        this.locale = locale;
        this.text = text;
        this.lat = lat;
        this.lng = lng;
    }

    public void getAddNew(final CustomCallback customCallback) {
        // The service comes from TaxiService.getInstance() at call time, not from id_taxi; lat and
        // lng are always appended, so 0 and 0 are sent as "0.0".
        final String url = TaxiService.getInstance().getServiceUri()
                .appendQueryParameter("command", "add_new_address")
                .appendQueryParameter("id_taxi", String.valueOf(id_taxi))
                .appendQueryParameter("phone", phone)
                .appendQueryParameter("code", code)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("text", text)
                .appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lng", String.valueOf(lng))
                .build().toString();

        // The instance initializer calls getQuery, so the request starts when the anonymous query
        // is created; nothing keeps a reference to it.
        new OkAsyncQuery() {
            {
                getQuery(url);
            }

            @Override
            protected void onParse(ResponseBody json, String http, String http_response, int response_code) {
                // Only status 200 counts as success, and the body goes on unparsed; any other
                // status yields "Failure: " plus the body.
                if (response_code == 200) {
                    customCallback.onSucess(http);
                } else {
                    customCallback.onFailure(String.format("Failure: %s", http));
                }
            }

            @Override
            public void onError(IOException e, int isTrue) {
                // The isTrue flag is ignored here, so a timeout and any other IO error both arrive
                // as "Failure: " plus the exception message.
                customCallback.onFailure(String.format("Failure: %s", e.getMessage()));
            }
        };
    }
}
