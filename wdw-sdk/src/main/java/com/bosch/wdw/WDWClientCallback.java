package com.bosch.wdw;

/**
 * Implemented by the app to get the results of the {@link WDWClient}. Called on an executor
 * thread.
 */
public interface WDWClientCallback {

    void onErrorOccured(Error error);

    void onAvailabilityChanged(Availability availability);

    void onWarningReceived(WarningEvent warningEvent);

    void onAreaEntered();

    void onAreaLeft();

    /**
     * @param jsonData the data collected for one location fix, as JSON
     */
    void onDataCollected(String jsonData);
}
