package com.bosch.wdw.impl.push;

import com.bosch.wdw.Availability;

/**
 * Notified by an {@link UpdateSource} of its availability and of the server messages it receives.
 */
public interface UpdateListener {

    void onAvailabilityChanged(Availability availability);

    void onServerMessage(String serverMessage);
}
