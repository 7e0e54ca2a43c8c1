// Stand-in for Play services' SafetyNetClient (the real reCAPTCHA check runs in the Google Play
// services app, absent here): the user passes at once; the token is the site key, a dot and a
// random UUID. An empty site key fails with an ApiException (DEVELOPER_ERROR).
package com.google.android.gms.safetynet;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(final String siteKey) {
        final TaskCompletionSource<SafetyNetApi.RecaptchaTokenResponse> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (siteKey == null || siteKey.isEmpty()) {
                source.setException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "empty site key")));
            } else {
                source.setResult(new SafetyNetApi.RecaptchaTokenResponse(siteKey + "." + UUID.randomUUID()));
            }
        });
        return source.getTask();
    }
}
