package com.bosch.wdw.impl.core;

import com.bosch.wdw.Availability;
import com.bosch.wdw.impl.motion.values.MotionValues;

/**
 * This interface can be implemented in order to be notified of various event types.
 */
public interface AvailabilityListener {

    /**
     * Called with the combined availability whenever one of the sources reports its availability.
     * 
     * @param availability
     *            the combined availability of the pipeline
     */
    void onAvailabilityChanged(Availability availability);

    /**
     * Called when the pipeline reports new motion values.
     * 
     * @param motionValues
     *            MotionValues object provided by the pipeline
     */
    void onStateChanged(MotionValues motionValues);

    /**
     * Called whenever a trip event occurs.
     * 
     * @param tripId
     *            identifier for a trip
     * @param typeOfEvent
     *            type of the event
     * @param addData
     *            additional data
     */
    void onTripEvent(TripId tripId, String typeOfEvent, String addData);

    /**
     * Called when the pipeline provides an update for a trip.
     * 
     * @param tripId
     *            identifier for a trip
     */
    void onTripUpdate(TripId tripId);
    
    /**
     * Called when the motion source reports an error. Each registered listener gets the error as
     * received, and the combined availability is not recomputed.
     */
    void onError(com.bosch.wdw.Error error);
}
