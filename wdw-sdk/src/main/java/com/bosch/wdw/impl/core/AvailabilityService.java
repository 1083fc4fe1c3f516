package com.bosch.wdw.impl.core;

/**
 * Entry point to the combined availability of the motion source and the pipeline. Registered
 * listeners receive availability, trip, motion and error callbacks.
 */
public interface AvailabilityService {
    /**
     * Registers the pipeline listeners and starts the motion source.
     */
    void start();

    /**
     * Add a listener for getting notified about changes in the availability of
     * the pipeline and about trip events.
     * 
     * @param listener listener to add
     */
    void addListener(AvailabilityListener listener);

    /**
     * Stops the motion source and the pipeline.
     */
    void stop();

    /**
     * Remove the specified listener so it stops getting notified.
     * 
     * @param listener listener to remove
     */
    void removeListener(AvailabilityListener listener);
}
