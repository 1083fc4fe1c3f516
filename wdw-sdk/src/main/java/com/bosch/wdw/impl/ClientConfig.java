package com.bosch.wdw.impl;

import com.bosch.wdw.LogLevel;
import com.bosch.wdw.MessageEvaluator;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.WDWBuilder;
import com.bosch.wdw.WDWClientCallback;

import java.util.Arrays;

/**
 * The configuration for {@link WDWClientImpl}.
 */
public final class ClientConfig {

    /**
     * The wdw lib clientCallback.
     */
    private final WDWClientCallback callback;

    /**
     * The fleet id.
     */
    private final String fleetId;

    /**
     * The message Evaluator.
     */
    private MessageEvaluator messageEvaluator;

    /**
     * The pushConfig config.
     */
    private PushConfig pushConfig;

    /**
     * Log_Level.
     */
    private LogLevel logLevel;

    /**
     * Countries, which will be supported by WDW-Lib.
     */
    private String[] supportedCountries = WDWBuilder.ALL;

    /**
     * Constructor.
     *
     * @param callback
     *            the wdw lib clientCallback
     * @param fleetId
     *            the fleet id
     */
    public ClientConfig(final WDWClientCallback callback, final String fleetId) {
        // Callback and fleet id are fixed at construction; the other settings stay mutable.
        // Neither argument is checked for null.
        this.callback = callback;
        this.fleetId = fleetId;
    }

    /**
     * Getter.
     *
     * @return the wdw client clientCallback
     */
    public WDWClientCallback getCallback() {
        return callback;
    }

    /**
     * Getter.
     *
     * @return the fleet id
     */
    public String getFleetId() {
        return fleetId;
    }

    /**
     * Getter.
     *
     * @return the message evaluator
     */
    public MessageEvaluator getMessageEvaluator() {
        return messageEvaluator;
    }

    /**
     * returns pushConfig config.
     *
     * @return pushConfig
     */
    public PushConfig getPushConfig() {
        return pushConfig;
    }

    /**
     * @param config
     *            - for incoming push handling
     */
    public void setPushConfig(final PushConfig config) {
        // With a null push config, WDWClientImpl creates no push service and reports push
        // availability as AVAILABLE.
        pushConfig = config;
    }

    /**
     * Sets the message evaluator.
     *
     * @param eval
     *            the message evaluator
     */
    public void setMessageEvaluator(final MessageEvaluator eval) {
        // A null evaluator makes WDWClientImpl use the internal DefaultMessageEvaluator.
        messageEvaluator = eval;
    }

    /**
     * Sets the log level.
     *
     * @param level
     *            the log level
     */
    public void setLogLevel(final LogLevel level) {
        // A null level leaves the shared logger at its current level.
        logLevel = level;
    }

    /**
     * @return the log_level as set in the {@link LogLevel}.
     */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Get supported countries.
     *
     * @return the supported countries
     */
    final String[] getSupportedCountries() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // config. The default is WDWBuilder.ALL.
        return supportedCountries;
    }

    /**
     * Set supported countries.
     *
     * @param countries
     *            the supported countries
     */
    public void setSupportedCountries(final String[] countries) {
        // The caller's array is kept by reference, so later changes to it are seen here. Null is
        // accepted, and toString then prints "null".
        supportedCountries = countries;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        // Arrays.toString is needed because an array's own toString shows only its type and hash.
        b.append("Config{").append("wdwClientCallback=").append(callback).append(", fleetId='").append(fleetId)
                .append('\'').append(", messageEvaluator=").append(messageEvaluator).append(", pushConfig=")
                .append(pushConfig).append(", logLevel=").append(logLevel).append(", supportedCountries=")
                .append(Arrays.toString(supportedCountries)).append('}');
        return b.toString();
    }
}
