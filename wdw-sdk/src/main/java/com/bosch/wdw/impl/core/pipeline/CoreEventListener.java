/*
 * Callbacks for trip events, trip updates, availability changes and motion values, which
 * AvailabilityServiceImpl registers on the pipeline and forwards to its listeners.
 */
package com.bosch.wdw.impl.core.pipeline;

import com.bosch.wdw.Availability;
import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.motion.values.MotionValues;

public interface CoreEventListener {
    
    void onTripEvent(TripId tripId, String type, String additionalData);

    void onAvailabilityChanged(Availability availability);
    
    void onTripUpdate(TripId tripId);
    
    void onStateChanged(MotionValues motionValues);

}
