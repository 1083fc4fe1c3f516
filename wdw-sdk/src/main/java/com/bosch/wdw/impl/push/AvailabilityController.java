package com.bosch.wdw.impl.push;

import com.bosch.wdw.Availability;

/**
 * Lets {@link NetworkReceiver} start the push registration and set the push availability.
 */
public interface AvailabilityController {

    /** @return whether the device is registered at the push server */
    boolean isStarted();

    /** Registers the device at the push server. */
    void start();

    void setAvailability(Availability availability);
}
