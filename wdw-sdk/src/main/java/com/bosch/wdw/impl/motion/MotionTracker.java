/*
 * Buffers recent accelerometer and gyroscope samples and, on each location fix, hands the samples
 * recorded before that fix to the sensor hub as one MotionValues bundle. Both sensors are
 * constructed with a reference to this tracker. addValues appends a pair of samples to two capped
 * lists, and onLocation drains from those lists every sample whose lag to the fix is negative. The
 * two lists are shared state, guarded by synchronized(this) in both methods, while availability
 * changes and errors go to the optional listener.
 */
package com.bosch.wdw.impl.motion;

import android.content.Context;
import android.location.Location;

import com.bosch.wdw.Availability;
import com.bosch.wdw.impl.core.pipeline.SensorHub;
import com.bosch.wdw.impl.motion.values.InertialValue;
import com.bosch.wdw.impl.motion.values.MotionValues;

import java.util.LinkedList;
import java.util.List;

/**
 * The sensor data tracker
 */
public final class MotionTracker {

    private final AccelerometerSensor accelerometer;
    private final RotationSensor rotationSensor;

    private final SensorHub sensorHub;

    /**
     * Null until setListener is called. While it is null, onLocation publishes nothing and leaves
     * the buffers untouched, and availability and error callbacks are dropped.
     */
    private AvailabilitySourceListener listener;

    /**
     * Kept oldest first, with at most 20 entries. An entry leaves either when a newer sample
     * displaces it or when a location fix claims it.
     */
    private final List<InertialValue> accelerationValues = new LinkedList<>();
    private final List<InertialValue> rotationValues = new LinkedList<>();

    public MotionTracker(final Context context, final SensorHub sensorHub) {
        this.sensorHub = sensorHub;
        accelerometer = new AccelerometerSensor(context, this);
        rotationSensor = new RotationSensor(context, this);
    }

    public final void start() {
        accelerometer.start();
        rotationSensor.start();
    }

    public final void stop() {
        accelerometer.stop();
        rotationSensor.stop();
    }

    /**
     * Sets the {@link AvailabilitySourceListener}
     *
     * @param listener availability listener
     */
    public final void setListener(final AvailabilitySourceListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the {@link AvailabilitySourceListener}
     */
    public final void clearListener() {
        listener = null;
    }

    protected final void addValues(InertialValue accelerationValue, InertialValue rotationValue) {
        synchronized (this) {

            // Restrict recording
            if (accelerationValues.size() >= 20) {
                accelerationValues.remove(0);
            }

            if (rotationValues.size() >= 20) {
                rotationValues.remove(0);
            }

            accelerationValues.add(accelerationValue);
            rotationValues.add(rotationValue);
        }
    }

    /**
     * The newest gyroscope sample, null while there is none.
     */
    final InertialValue latestRotation() {
        return rotationSensor.getLatestValue();
    }

    protected final void onLocation(Location location) {
        synchronized (this) {

            if (listener != null && location != null) {
                // Check acceleration relevant values
                List<InertialValue> relevantAcceleration = new LinkedList<>();
                for (InertialValue v : accelerationValues) {
                    // Example: a sample recorded at 1,000,000,000 ns elapsed time against a fix at
                    // 1,250,000,000 ns has a lag of -250 ms, so it is claimed with offset -250. A
                    // sample recorded after the fix has a positive lag and waits for the next fix.
                    // The millisecond conversion truncates toward zero, so a sample taken less
                    // than 1 ms before the fix yields 0 and stays.
                    long lagMillis = v.getLagMillis(location);
                    if (lagMillis < 0) {
                        v.setOffset(lagMillis);
                        relevantAcceleration.add(v);
                    }
                }
                // Claimed samples leave the buffer so no later fix reports them twice. Removal
                // matches by identity, since InertialValue does not override equals.
                accelerationValues.removeAll(relevantAcceleration);

                // Check rotation relevant values
                List<InertialValue> relevantRotation = new LinkedList<>();
                for (InertialValue v : rotationValues) {
                    long lagMillis = v.getLagMillis(location);
                    if (lagMillis < 0) {
                        v.setOffset(lagMillis);
                        relevantRotation.add(v);
                    }
                }
                rotationValues.removeAll(relevantRotation);

                // Either list may be empty, and the bundle is still sent to the hub.
                MotionValues motionValues = new MotionValues(location, relevantAcceleration, relevantRotation);
                sensorHub.onMotionValues(motionValues);
            }
        }
    }

    /**
     * Sets the accelerometer sampling rate.
     */
    public final void setSampleRate(int sampleRate) {
        accelerometer.setSampleRate(sampleRate);
    }

    /**
     * Disables or enables the use of the gyroscope.
     */
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            rotationSensor.enable();
        } else {
            rotationSensor.disable();
        }
    }

    protected final void onAvailability(Availability drivingAvailability) {
        if (listener != null && drivingAvailability != null) {
            listener.onAvailabilityChanged(drivingAvailability);
        }
        // A missing availability is reported as unavailable.
        if (listener != null && drivingAvailability == null) {
            listener.onAvailabilityChanged(Availability.UNAVAILABLE);
        }
    }

    protected final void onError(com.bosch.wdw.Error error) {
        if (listener != null && error != null) {
            listener.onError(error);
        }
    }
}
