// Stand-in for Play services' SafetyNetApi (the real reCAPTCHA check runs in the Google Play
// services app, absent here): the answer of a reCAPTCHA check.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
