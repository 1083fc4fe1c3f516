package com.bosch.wdw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device and the app around the SDK under Robolectric: permissions, sensors, GPS fixes and a
 * callback that records what it gets.
 */
public final class SdkHost {

    /** Inside the sample geofence of assets/tiles/E008_N48.json (DE). */
    public static final double IN_LAT = 48.775, IN_LON = 9.18;
    /** In the same tile, outside the geofence. */
    public static final double OUT_LAT = 48.70, OUT_LON = 9.18;

    private SdkHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    public static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Grants what the SDK asks for, as the user would, and adds both sensors with GPS on. */
    public static void setUpDevice() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A gyroscope and an accelerometer sample, then 100 ms later a GPS fix. */
    public static void drive(final double latitude, final double longitude, final float bearing) {
        send(Sensor.TYPE_GYROSCOPE, 0.1f, 0.2f, 0.3f);
        send(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 9.8f);
        idle(Duration.ofMillis(100));
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle(Duration.ZERO);
    }

    private static void send(final int type, final float x, final float y, final float z) {
        final Sensor sensor = ((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        sensors().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build(), sensor);
    }

    /** Runs what is due on the main looper: location callbacks and local broadcasts. */
    public static void idle(final Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Whether the SDK logged a message with the text under the tag. */
    public static boolean logged(final String tag, final String text) {
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("[WDW-SDK] " + tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A server message at the given position and heading, generated ageMillis ago. */
    public static String serverMessage(final String driveId, final double latitude, final double longitude,
                                       final double heading, final int lifetime, final long ageMillis) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"meta\":{\"lifetime\":" + lifetime + ",\"radius\":2000,\"headingRelevance\":45},"
                + "\"data\":{\"uniqueId\":\"m-1\",\"driveId\":\"" + driveId + "\",\"event\":\"WWD\",\"timeGenerated\":\""
                + format.format(new Date(System.currentTimeMillis() - ageMillis)) + "\"},"
                + "\"location\":{\"gps\":{\"latitude\":" + latitude + ",\"longitude\":" + longitude
                + ",\"heading\":" + heading + "}}}";
    }

    /**
     * Records each callback as a line such as "availability AVAILABLE" or "data {...}".
     */
    public static class Recorder implements WDWClientCallback {
        private final List<String> events = new ArrayList<>();

        private synchronized void add(final String event) {
            events.add(event);
            notifyAll();
        }

        /** Waits up to 5 s for an event that starts with the prefix, takes and returns it. */
        public synchronized String await(final String prefix) throws InterruptedException {
            final long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                for (final String event : events) {
                    if (event.startsWith(prefix)) {
                        events.remove(event);
                        return event;
                    }
                }
                wait(50);
            }
            throw new AssertionError("No '" + prefix + "' in " + events);
        }

        /** The events that start with the prefix, after giving the executor 300 ms. */
        public synchronized List<String> settled(final String prefix) throws InterruptedException {
            final long end = System.currentTimeMillis() + 300;
            for (long left = 300; left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
            final List<String> matching = new ArrayList<>();
            for (final String event : events) {
                if (event.startsWith(prefix)) {
                    matching.add(event);
                }
            }
            return matching;
        }

        @Override
        public void onErrorOccured(final Error error) {
            add("error " + error);
        }

        @Override
        public void onAvailabilityChanged(final Availability availability) {
            add("availability " + availability);
        }

        @Override
        public void onWarningReceived(final WarningEvent warningEvent) {
            add("warning " + warningEvent.getCurrentWarningType() + " " + warningEvent.getDistance());
        }

        @Override
        public void onAreaEntered() {
            add("entered");
        }

        @Override
        public void onAreaLeft() {
            add("left");
        }

        @Override
        public void onDataCollected(final String jsonData) {
            add("data " + jsonData);
        }
    }
}
