/*
 * Combines two availability reports into one state and fans pipeline events out to registered
 * listeners. The core listener receives trip events, trip updates, motion values and the
 * pipeline's availability from the SensorHub, and the source listener receives GPS availability
 * and errors from the MotionTracker. Both availability paths write their own field and then
 * recompute the combined value under the instance lock. The constructor wires the tracker and
 * pipeline together, start() attaches the source listener and starts the tracker, and stop() stops
 * both and detaches the source listener.
 */
package com.bosch.wdw.impl.core;

import android.content.Context;

import com.bosch.wdw.Availability;
import com.bosch.wdw.impl.core.pipeline.CoreEventListener;
import com.bosch.wdw.impl.core.pipeline.SensorHub;
import com.bosch.wdw.impl.motion.AvailabilitySourceListener;
import com.bosch.wdw.impl.motion.MotionTracker;
import com.bosch.wdw.impl.motion.values.MotionValues;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AvailabilityServiceImpl implements AvailabilityService {

    private final SensorHub pipeline = new SensorHub();
    private final MotionTracker source;
    
    /**
     * Both values start UNAVAILABLE, so the combined state stays UNAVAILABLE until both sources
     * have reported something else.
     */
    private Availability gpsAvailability = Availability.UNAVAILABLE;
    private Availability serviceAvailability = Availability.UNAVAILABLE;

    /**
     * CopyOnWriteArraySet iterates over a snapshot, so listeners may be added or removed from
     * another thread while a callback loop runs, and adding the same listener twice keeps only one
     * entry.
     */
    private final Set<AvailabilityListener> listeners = new CopyOnWriteArraySet<AvailabilityListener>();

    private final CoreEventListener coreListener = new CoreEventListener() {
        
        @Override
        public void onTripEvent(final TripId tripId, final String type, final String additionalData) {
            for (AvailabilityListener listener : listeners) {
                listener.onTripEvent(tripId, type, additionalData);
            }
        }
        
        @Override
        public void onTripUpdate(TripId tripId) {
            for (AvailabilityListener listener : listeners) {
                listener.onTripUpdate(tripId);
            }
        }

        @Override
        public void onAvailabilityChanged(Availability newAvailability) {
            // Locking on the service instance makes the field write and the combined notification
            // one step, so a GPS report arriving on another thread cannot slip in between them and
            // publish a stale combination.
            synchronized (AvailabilityServiceImpl.this) {
                setAvailabilityServiceState(newAvailability);
                checkAndNotify();
            }
        }
        
        @Override
        public void onStateChanged(MotionValues values) {
            for (AvailabilityListener listener : listeners) {
                listener.onStateChanged(values);
            }
        }
    };
    

    private final AvailabilitySourceListener sourceListener = new AvailabilitySourceListener() {
        
        @Override
        public void onAvailabilityChanged(Availability newAvailability) {
            synchronized (AvailabilityServiceImpl.this) {
                gpsAvailability = newAvailability;
                checkAndNotify();
            }
        }
        
        @Override
        public void onError(com.bosch.wdw.Error error) {
            for (AvailabilityListener listener : listeners) {
                listener.onError(error);
            }
        }

    };

    /**
     * The tracker is built around the pipeline, the core listener is registered, the pipeline is
     * initialised with the country list and then given the tracker as its source; nothing runs
     * until start() is called.
     */
    public AvailabilityServiceImpl(final Context context, final String[] countries) {
        source = new MotionTracker(context, pipeline);
        pipeline.addListener(coreListener);
        pipeline.init(context, countries);
        pipeline.setSource(source);
    }

    @Override
    public void start() {
        pipeline.addListener(coreListener);
        source.setListener(sourceListener);
        source.start();
    }

    @Override
    public void addListener(final AvailabilityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void stop() {
        // The source is stopped before the pipeline, and its listener is detached only after both
        // have stopped.
        source.stop();
        pipeline.stop();
        source.clearListener();
    }

    @Override
    public void removeListener(final AvailabilityListener listener) {
        listeners.remove(listener);
    }

    private void checkAndNotify() {
        // Both sides must differ from UNAVAILABLE to give AVAILABLE: service AVAILABLE with GPS
        // UNAVAILABLE yields UNAVAILABLE. Listeners are told on every report, even when the
        // combined value is unchanged.
        if (serviceAvailability.equals(Availability.UNAVAILABLE) || gpsAvailability.equals(Availability.UNAVAILABLE)) {
            notifyAvailability(Availability.UNAVAILABLE);
        } else {
            notifyAvailability(Availability.AVAILABLE);
        }
    }

    private void notifyAvailability(final Availability availability) {
        for (AvailabilityListener listener : listeners) {
            listener.onAvailabilityChanged(availability);
        }
    }
    
    private void setAvailabilityServiceState(final Availability availability) {
        serviceAvailability = availability;
    }

}
