package com.bosch.wdw;

/**
 * The WDW client, built with {@link WDWBuilder}. Results reach the {@link WDWClientCallback}.
 */
public interface WDWClient {

    /**
     * Starts monitoring after the startup checks; each failed check reaches onErrorOccured.
     */
    void startMonitoring();

    /**
     * Stops monitoring.
     */
    void stopMonitoring();

    /**
     * Evaluates a server message in JSON form. Invalid JSON is logged and dropped.
     *
     * @param serverMessage the server message
     */
    void evaluateMessage(String serverMessage);

    /**
     * @return the current availability
     */
    Availability getAvailability();
}
