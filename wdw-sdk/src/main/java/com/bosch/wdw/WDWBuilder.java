package com.bosch.wdw;

import android.content.Context;

import com.bosch.wdw.impl.ClientConfig;
import com.bosch.wdw.impl.WDWClientImpl;

/**
 * Builds a {@link WDWClient}.
 */
public final class WDWBuilder {

    /** Supports the geofences of all countries. */
    public static final String[] ALL = {"ALL"};

    private final Context context;

    private final ClientConfig config;

    /**
     * @param context the application context
     * @param fleetId the fleet id
     * @param callback the callback that gets the results
     */
    public WDWBuilder(final Context context, final String fleetId, final WDWClientCallback callback) {
        this.context = context;
        config = new ClientConfig(callback, fleetId);
    }

    /** Optional: without it, no push is used. */
    public WDWBuilder setPushConfig(final PushConfig pushConfig) {
        config.setPushConfig(pushConfig);
        return this;
    }

    /** Optional: without it, the internal evaluation is used. */
    public WDWBuilder setMessageEvaluator(final MessageEvaluator messageEvaluator) {
        config.setMessageEvaluator(messageEvaluator);
        return this;
    }

    public WDWBuilder setLogLevel(final LogLevel logLevel) {
        config.setLogLevel(logLevel);
        return this;
    }

    /** Optional: country codes such as "DE"; the default is {@link #ALL}. */
    public WDWBuilder setSupportedCountries(final String[] countries) {
        config.setSupportedCountries(countries);
        return this;
    }

    public WDWClient build() {
        return new WDWClientImpl(context, config);
    }
}
