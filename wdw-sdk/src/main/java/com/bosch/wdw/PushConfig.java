package com.bosch.wdw;

import java.net.URL;

/**
 * Where and as which variant the device registers for push messages.
 */
public final class PushConfig {

    private final URL pushServerURL;

    private final String variantID;

    private final String variantSecret;

    /**
     * @param pushServerURL the push server, without a trailing slash
     * @param variantID the variant id
     * @param variantSecret the variant secret
     */
    public PushConfig(final URL pushServerURL, final String variantID, final String variantSecret) {
        this.pushServerURL = pushServerURL;
        this.variantID = variantID;
        this.variantSecret = variantSecret;
    }

    public URL getPushServerURL() {
        return pushServerURL;
    }

    public String getVariantID() {
        return variantID;
    }

    public String getVariantSecret() {
        return variantSecret;
    }

    @Override
    public String toString() {
        return "PushConfig{" + "pushServerURL=" + pushServerURL + ", variantID='" + variantID + '\'' + '}';
    }
}
