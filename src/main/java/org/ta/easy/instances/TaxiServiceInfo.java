/*
 * Data read from a service's info answer. Only the phone prefix getter guards against null,
 * returning an empty string; the other getters return null for keys the answer lacked.
 */
package org.ta.easy.instances;

/**
 * The answer of a taxi service's info command.
 */
public class TaxiServiceInfo {

    private String privacyPolicy;
    private Requirements requirements;
    private String reCaptcha;
    private String phoneFormat;

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public Requirements getRequirements() {
        return requirements;
    }

    public String getReCaptcha() {
        return reCaptcha;
    }

    public String getPhoneCountryCodePrefixInfo() {
        return phoneFormat == null ? "" : phoneFormat;
    }
}
