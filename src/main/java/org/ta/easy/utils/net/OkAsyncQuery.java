package org.ta.easy.utils.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One GET request run by OkHttp off the main thread; the answer is read there and handed to
 * onParse, or the failure to onError, both on the main thread.
 */
public abstract class OkAsyncQuery {

    public interface OnFinallyQuery {
        void onFinish();
    }

    /**
     * One client is shared by every query, so all requests reuse the same OkHttp connection pool
     * and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected void getQuery(String url) {
        Request request = new Request.Builder().url(url).header("Accept", "application/json").build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on its own thread. Posting moves onError to the main thread.
                // The flag is 1 only for SocketTimeoutException.
                mHandler.post(() -> onError(e, e instanceof SocketTimeoutException ? 1 : 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    // string() reads the whole body here on the background thread and closes it,
                    // so onParse gets text it can use on the main thread.
                    String http = body != null ? body.string() : null;
                    mHandler.post(() -> onParse(body, http, response.message(), response.code()));
                } catch (IOException e) {
                    // A failed read is reported through onFailure, so onError still runs once, on
                    // the main thread.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * http is the body's text (already read, so json can no longer be read), http_response the
     * status message, code the status code.
     */
    protected abstract void onParse(ResponseBody json, String http, String http_response, int code);

    /**
     * isTrue is 1 when the request timed out, else 0.
     */
    public abstract void onError(IOException e, int isTrue);
}
