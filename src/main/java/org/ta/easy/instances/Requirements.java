package org.ta.easy.instances;

import java.io.Serializable;

/**
 * What a taxi service asks of a sign-in: the phone length and the social sign-ins it offers.
 */
public class Requirements implements Serializable {

    /**
     * There are no setters: the values come only from deserialization, and keys left out stay
     * false or 0.
     */
    private boolean socialAuth;
    private boolean facebook;
    private boolean google;
    private int phoneMinLength;
    private int phoneMaxLength;

    public boolean isSocialAuthAvailable() {
        return socialAuth;
    }

    public boolean isAuthFacebookAvailable() {
        return facebook;
    }

    public boolean isAuthGoogleAvailable() {
        return google;
    }

    public int getPhoneMaxLength() {
        return phoneMaxLength;
    }

    public int getPhoneMinLength() {
        return phoneMinLength;
    }
}
