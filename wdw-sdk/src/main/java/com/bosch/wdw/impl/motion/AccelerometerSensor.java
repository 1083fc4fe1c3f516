/*
 * Feeds the MotionTracker from two sources. One is accelerometer samples, each paired with the
 * tracker's latest rotation; the other is GPS fixes plus the on and off state of the GPS provider.
 * start registers both and reports the current GPS state, stop unregisters both, and setSampleRate
 * re-registers the accelerometer at the new rate only while started. These three methods are
 * synchronized on the instance, and the started flag tells setSampleRate whether a listener is
 * live.
 */
package com.bosch.wdw.impl.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.bosch.wdw.Availability;
import com.bosch.wdw.impl.motion.values.InertialValue;

/**
 * Records the accelerometer, each sample with the newest gyroscope sample, and follows the GPS:
 * its fixes and whether it is switched on.
 */
final class AccelerometerSensor implements SensorEventListener {

    private final MotionTracker tracker;
    private final SensorManager sensorManager;
    private final LocationManager locationManager;

    /** Accelerometer samples per second. */
    private int sampleRate = 20;
    private boolean started;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            tracker.onLocation(location);
        }

        @Override
        public void onProviderEnabled(final String provider) {
            tracker.onAvailability(Availability.AVAILABLE);
        }

        @Override
        public void onProviderDisabled(final String provider) {
            tracker.onAvailability(Availability.UNAVAILABLE);
        }
    };

    AccelerometerSensor(final Context context, final MotionTracker tracker) {
        this.tracker = tracker;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    synchronized void start() {
        started = true;
        registerAccelerometer();
        try {
            // Without the location permission this call throws. The error then goes to the tracker
            // and no availability is reported, while the accelerometer stays registered and
            // started stays true.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        } catch (final SecurityException e) {
            tracker.onError(com.bosch.wdw.Error.MissingPermission);
            return;
        }
        // The provider callbacks fire only on changes, so the state at start is reported here
        // once.
        tracker.onAvailability(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? Availability.AVAILABLE : Availability.UNAVAILABLE);
    }

    synchronized void stop() {
        started = false;
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(locationListener);
    }

    synchronized void setSampleRate(final int samplesPerSecond) {
        sampleRate = samplesPerSecond;
        // Before start the rate is only stored, and start then registers with it.
        if (started) {
            sensorManager.unregisterListener(this);
            registerAccelerometer();
        }
    }

    private void registerAccelerometer() {
        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer gets no samples and no error.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, 1000000 / sampleRate);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final InertialValue rotation = tracker.latestRotation();
        // Until the gyroscope has a sample, accelerometer samples are not recorded.
        if (rotation != null) {
            tracker.addValues(new InertialValue(event.values[0], event.values[1], event.values[2]), rotation);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
