/*
 * Sends a command=get_code request to the chosen taxi service as soon as it is built, and turns
 * the answer into one of three callbacks. A JSON answer carrying a code means success; a JSON
 * answer without one carries the service's reason; anything else is a server failure. Message
 * bundles the request's inputs so the constructor can read its private fields.
 */
package org.ta.easy.queries.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Asks the taxi service to send an SMS code to the phone (command=get_code). The service answers
 * the phone and code, or a message saying why it sent none.
 */
public class CodeAuthorization extends OkAsyncQuery {

    /**
     * Exactly one of these methods runs per request, chosen by onParse or onError.
     */
    public interface OnGetSMSTaskListener {
        void onSuccess(String phone, String code);

        void onServerException(String message);

        void onError(ServerFails fail);
    }

    public static class Message {
        private final TaxiService mService;
        private final String mPhone;
        private final boolean mResend;

        /**
         * resend: send the code already made for this phone again rather than a new one.
         */
        public Message(TaxiService service, String phone, boolean resend) {
            mService = service;
            mPhone = phone;
            mResend = resend;
        }
    }

    /**
     * Gson fills these by field name from keys "phone", "code" and "message"; a missing key stays
     * null.
     */
    private static class Answer {
        String phone;
        String code;
        String message;
    }

    private final OnGetSMSTaskListener mListener;

    public CodeAuthorization(Message message, OnGetSMSTaskListener listener) {
        mListener = listener;
        // resend goes as "true" or "false", and the service's user token rides along with the
        // phone.
        getQuery(message.mService.getServiceUri()
                .appendQueryParameter("command", "get_code")
                .appendQueryParameter("id_taxi", String.valueOf(message.mService.getId()))
                .appendQueryParameter("phone", message.mPhone)
                .appendQueryParameter("resend", String.valueOf(message.mResend))
                .appendQueryParameter("token", message.mService.get_UserResponseToken())
                .build().toString());
    }

    @Override
    protected void onParse(ResponseBody json, String http, String http_response, int code) {
        // A non-200 status and malformed JSON both leave answer null, so both reach the
        // SERVER_ERROR branch below.
        Answer answer = null;
        try {
            if (code == 200) answer = new Gson().fromJson(http, Answer.class);
        } catch (JsonParseException ignored) {
        }
        if (answer == null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        } else if (answer.code != null) {
            mListener.onSuccess(answer.phone, answer.code);
        } else {
            mListener.onServerException(answer.message);
        }
    }

    @Override
    public void onError(IOException e, int isTrue) {
        // ServerFails.of maps flag 1 to HTTP_TIMEOUT and every other value to SERVER_ERROR.
        mListener.onError(ServerFails.of(isTrue));
    }
}
