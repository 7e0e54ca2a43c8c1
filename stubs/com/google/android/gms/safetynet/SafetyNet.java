// Stand-in for Play services' SafetyNet (the real reCAPTCHA check runs in the Google Play services
// app, absent here).
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    /**
     * The context is ignored here, while the Play services client is bound to the context it is
     * given.
     */
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
