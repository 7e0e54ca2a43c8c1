package org.ta.easy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.R;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Tells whether the device has a network and, then, whether the directory server
 * (R.string.taxi_directory) answers.
 */
public class CheckNetwork {

    public interface OnCheckNetwork {
        void onNetwork(boolean isConnect);

        void onInternet(boolean isConnect);
    }

    private final Context mContext;

    public CheckNetwork(Context context) {
        mContext = context;
    }

    /**
     * onNetwork comes at once; with a network and onlyNetwork false, onInternet follows on the
     * main thread: true when the directory answers at all.
     */
    public void isNetworkAvailable(boolean onlyNetwork, final OnCheckNetwork listener) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network.
        boolean network = info != null && info.isConnected();
        listener.onNetwork(network);
        // Without a network, or when only the network was asked for, onInternet never comes.
        if (!network || onlyNetwork) return;

        final String url = mContext.getString(R.string.taxi_directory);
        new OkAsyncQuery() {
            {
                getQuery(url);
            }

            @Override
            protected void onParse(ResponseBody json, String http, String http_response, int code) {
                // Any HTTP answer counts as reachable, error codes such as 500 included.
                listener.onInternet(true);
            }

            @Override
            public void onError(IOException e, int isTrue) {
                // Only a failed connection or a timeout gives false.
                listener.onInternet(false);
            }
        };
    }
}
