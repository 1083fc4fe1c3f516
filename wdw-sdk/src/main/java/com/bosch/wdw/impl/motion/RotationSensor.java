/*
 * Keeps the newest gyroscope sample, which getLatestValue returns. The listener is registered only
 * while both started (set by start and stop) and enabled (set by enable and disable, true at
 * first) hold. latestValue is volatile because getLatestValue reads it without the lock, from
 * other threads.
 */
package com.bosch.wdw.impl.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bosch.wdw.impl.motion.values.InertialValue;

/**
 * Keeps the newest gyroscope sample while started and enabled.
 */
final class RotationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private boolean enabled = true;
    private boolean started;
    private volatile InertialValue latestValue;

    RotationSensor(final Context context, final MotionTracker tracker) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    synchronized void start() {
        started = true;
        if (enabled) {
            register();
        }
    }

    synchronized void stop() {
        started = false;
        sensorManager.unregisterListener(this);
        // After a restart, getLatestValue therefore gives null until the gyroscope reports again;
        // disable, by contrast, keeps the last sample.
        latestValue = null;
    }

    synchronized void enable() {
        // This registers only when switching from disabled while started, so an enable that
        // changes nothing never registers twice.
        if (!enabled && started) {
            register();
        }
        enabled = true;
    }

    synchronized void disable() {
        enabled = false;
        sensorManager.unregisterListener(this);
    }

    InertialValue getLatestValue() {
        return latestValue;
    }

    private void register() {
        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        latestValue = new InertialValue(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
