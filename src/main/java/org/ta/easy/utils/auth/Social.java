// Stands in for the Google, Facebook and Instagram sign-in SDKs, which are not available here:
// nobody is ever signed in, so every sign-in answers onError.
package org.ta.easy.utils.auth;

public class Social {

    /**
     * Answers synchronously, before returning; the provider only names itself in the message.
     */
    public static void signIn(String provider, OnSocialAuthListener listener) {
        listener.onError(new IllegalStateException(provider + " sign-in is not available"));
    }

    /** The signed-in user a provider would hand over with its token. */
    public static class User {
    }
}
