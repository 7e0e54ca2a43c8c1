package org.ta.easy.queries.api.utils;

import android.content.Context;

import org.ta.easy.R;

/**
 * Why a request to a server failed.
 */
public enum ServerFails {
    HTTP_TIMEOUT(R.string.fail_http_timeout),
    SERVER_ERROR(R.string.fail_server_error);

    /**
     * A string resource id, turned into text only when getWhichOne gets a context.
     */
    private final int mMessage;

    ServerFails(int message) {
        mMessage = message;
    }

    public String getWhichOne(Context context) {
        return context.getString(mMessage);
    }

    /**
     * The failure of OkAsyncQuery.onError's flag: 1 is a timeout.
     */
    public static ServerFails of(int isTimeout) {
        // Every value other than 1, 0 and negatives included, maps to SERVER_ERROR.
        return isTimeout == 1 ? HTTP_TIMEOUT : SERVER_ERROR;
    }
}
