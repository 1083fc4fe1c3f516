package com.bosch.wdw.impl.motion;

import com.bosch.wdw.Availability;

/**
 * Notified by the {@link MotionTracker} of the GPS availability and of errors.
 */
public interface AvailabilitySourceListener {

    void onAvailabilityChanged(Availability availability);

    void onError(com.bosch.wdw.Error error);
}
