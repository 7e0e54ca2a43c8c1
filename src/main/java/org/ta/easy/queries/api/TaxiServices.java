/*
 * Sends command=services to the directory URL from resources as soon as it is built, with lat and
 * lng only when a position is known. A JSON list of services on status 200 goes to onSuccess.
 * Every failure, either a bad status, bad JSON or an IO error, goes through fail, which reports
 * the cause and then asks the listener to read its cached list.
 */
package org.ta.easy.queries.api;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Fetches the taxi services of the directory (R.string.taxi_directory), nearest to the position
 * first when one is given. A failure is reported, then the listener is asked to read its cache.
 */
public class TaxiServices extends OkAsyncQuery {

    public interface OnTaxiServiceTaskListener {
        void onSuccess(List<TaxiService> answer);

        void onError(ServerFails serverFails);

        void onCacheRead();
    }

    private final OnTaxiServiceTaskListener mListener;

    public TaxiServices(Context context, LatLng position, OnTaxiServiceTaskListener listener) {
        mListener = listener;
        // The directory URL is parsed and extended, so any query it already has is kept and
        // command is added after it.
        Uri.Builder builder = Uri.parse(context.getString(R.string.taxi_directory)).buildUpon()
                .appendQueryParameter("command", "services");
        // A null position sends no coordinates at all, not zeros.
        if (position != null) {
            builder.appendQueryParameter("lat", String.valueOf(position.latitude))
                    .appendQueryParameter("lng", String.valueOf(position.longitude));
        }
        getQuery(builder.build().toString());
    }

    @Override
    protected void onParse(ResponseBody json, String http, String http_response, int code) {
        List<TaxiService> answer = null;
        try {
            // The TypeToken is needed because a generic List type cannot be passed as a plain
            // class; "[]" parses to an empty list, which still reaches onSuccess.
            if (code == 200) answer = new Gson().fromJson(http, new TypeToken<List<TaxiService>>() {}.getType());
        } catch (JsonParseException ignored) {
        }
        if (answer != null) {
            mListener.onSuccess(answer);
        } else {
            fail(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    public void onError(IOException e, int isTrue) {
        fail(ServerFails.of(isTrue));
    }

    /**
     * onError comes before onCacheRead, so the listener learns why before it falls back to the
     * cache.
     */
    private void fail(ServerFails fails) {
        mListener.onError(fails);
        mListener.onCacheRead();
    }
}
