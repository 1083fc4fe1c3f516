package com.bosch.wdw.impl.warning;

import com.bosch.wdw.impl.me.data.ServerMessage;
import com.bosch.wdw.impl.core.TripId;

/**
 * Receives server messages, turns them into warnings and passes them to the registered listeners.
 */
public interface WarningPipeline {
    /**
     * Evaluates the server message to check whether it has triggered a warning
     * @param message The server message to evaluate
     */
    void evaluate(ServerMessage message);

    void onTripRecord(TripId tripId);

    /**
     * Adds a listener to the warnings. It will be notified when a warning is triggered.
     * @param listener The listener to add
     */
    void addListener(WarningListener listener);

    /**
     * Removes a previously added listener.
     * @param listener The listener to remove
     */
    void removeListener(WarningListener listener);

    /**
     * The shown implementation leaves start and stop empty, so it needs neither call before
     * evaluate.
     */
    void start();

    void stop();
}
