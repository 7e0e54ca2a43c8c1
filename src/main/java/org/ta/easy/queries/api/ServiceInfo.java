/*
 * Sends command=info for one taxi service as soon as it is built, and hands the parsed
 * TaxiServiceInfo to the listener. Every path ends with onComplete, after onSuccess or onError, so
 * a caller can close its progress state in one place.
 */
package org.ta.easy.queries.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Fetches what a taxi service asks of a sign-in (command=info). privacyFlag is true when the
 * service has no privacy policy to agree to. onComplete follows either answer.
 */
public class ServiceInfo extends OkAsyncQuery {

    public interface OnServiceInfoListener {
        void onSuccess(TaxiServiceInfo entity, boolean privacyFlag);

        void onError(ServerFails fail);

        void onComplete();
    }

    private final OnServiceInfoListener mListener;

    /**
     * Only the service's URI and id go into the request.
     */
    public ServiceInfo(Context context, TaxiService service, OnServiceInfoListener listener) {
        mListener = listener;
        getQuery(service.getServiceUri()
                .appendQueryParameter("command", "info")
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .build().toString());
    }

    @Override
    protected void onParse(ResponseBody json, String http, String http_response, int code) {
        TaxiServiceInfo info = null;
        try {
            // Parsing runs only on status 200; malformed JSON is swallowed and leaves info null,
            // which ends in SERVER_ERROR.
            if (code == 200) info = new Gson().fromJson(http, TaxiServiceInfo.class);
        } catch (JsonParseException ignored) {
        }
        if (info != null) {
            String policy = info.getPrivacyPolicy();
            // The flag is true for a null or empty policy, so both "" and a missing key mean
            // nothing to agree to; any non-empty text gives false.
            mListener.onSuccess(info, policy == null || policy.isEmpty());
        } else {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
        mListener.onComplete();
    }

    @Override
    public void onError(IOException e, int isTrue) {
        mListener.onError(ServerFails.of(isTrue));
        // onComplete follows the failure too, keeping the same ending as onParse.
        mListener.onComplete();
    }
}
