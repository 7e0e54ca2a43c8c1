/*
 * Callback for a social sign-in: a token with its user on success, or the exception.
 */
package org.ta.easy.utils.auth;

public interface OnSocialAuthListener {
    void onSuccess(String token, Social.User user);

    void onError(Exception e);
}
