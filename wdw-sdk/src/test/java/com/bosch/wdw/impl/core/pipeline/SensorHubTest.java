/*
 * Feeds SensorHub fixes through onMotionValues and records every listener callback, in order, in
 * one list. A trip event adds the TripId and then a text, and a trip update adds the TripId and
 * then "closed", so a trip's id is always followed by its text. The same listener is added twice.
 * The exact sizes expected below hold only if the duplicate is notified once. The tests cover
 * opening and closing trips, closing on stop, the country filter and a position with no tile.
 */
package com.bosch.wdw.impl.core.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;

import com.bosch.wdw.Availability;
import com.bosch.wdw.SdkHost;
import com.bosch.wdw.WDWBuilder;
import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.motion.values.MotionValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pipeline's rules: trips opened and closed, the country filter, service availability.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorHubTest {

    private final List<Object> events = new ArrayList<>();
    private final SensorHub hub = new SensorHub();

    /**
     * Countries are set before the listener is added, so the listener sees only events from the
     * fixes.
     */
    private void init(final String... countries) {
        hub.init(SdkHost.app(), countries);
        final CoreEventListener listener = new CoreEventListener() {
            @Override
            public void onTripEvent(final TripId tripId, final String type, final String additionalData) {
                events.add(tripId);
                events.add("trip " + type + " " + additionalData);
            }

            @Override
            public void onAvailabilityChanged(final Availability availability) {
                events.add(availability);
            }

            @Override
            public void onTripUpdate(final TripId tripId) {
                events.add(tripId);
                events.add("closed");
            }

            @Override
            public void onStateChanged(final MotionValues motionValues) {
                events.add("fix");
            }
        };
        hub.addListener(listener);
        hub.addListener(listener);
    }

    /**
     * A fix with no bearing and empty sensor lists: only the position matters to these rules.
     */
    private void fix(final double latitude, final double longitude) {
        final Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        hub.onMotionValues(new MotionValues(location, Collections.emptyList(), Collections.emptyList()));
    }

    @Test
    public void aTripOpensOnEnteringAndClosesOnLeaving() {
        init(WDWBuilder.ALL);
        fix(SdkHost.IN_LAT, SdkHost.IN_LON);
        fix(SdkHost.IN_LAT, SdkHost.IN_LON + 0.001);
        fix(SdkHost.OUT_LAT, SdkHost.OUT_LON);

        // Per fix, availability comes first and "fix" last, with trip events between. First fix:
        // AVAILABLE, TripId, the trip text, fix. Second fix: AVAILABLE, fix, with no second trip
        // opened while still inside. Third fix, outside: AVAILABLE, the same TripId, closed, fix.
        // That gives 10 entries.
        assertEquals(Availability.AVAILABLE, events.get(0));
        assertEquals("trip sample-1 DE", events.get(2));
        assertEquals("fix", events.get(3));
        assertEquals(Availability.AVAILABLE, events.get(4));
        assertEquals("fix", events.get(5));
        assertEquals(Availability.AVAILABLE, events.get(6));
        // The closing update carries the very TripId instance that opened the trip.
        assertSame(events.get(1), events.get(7));
        assertEquals("closed", events.get(8));
        assertEquals("fix", events.get(9));
        assertEquals(10, events.size());
        // The trip's timestamp must be within 5000 ms of now.
        assertEquals(((TripId) events.get(1)).getTimestamp(), System.currentTimeMillis(), 5000);
    }

    @Test
    public void stopClosesAnOpenTrip() {
        init("DE");
        fix(SdkHost.IN_LAT, SdkHost.IN_LON);
        // Drops the first fix's events, so stop's output starts at index 0 with the TripId and has
        // "closed" at index 1.
        events.clear();
        hub.stop();
        assertEquals("closed", events.get(1));
    }

    @Test
    public void geofencesOfUnsupportedCountriesNeitherCountNorOpenTrips() {
        init("FR");
        fix(SdkHost.IN_LAT, SdkHost.IN_LON);
        // The position is inside a DE geofence, but with only FR allowed the service reports
        // UNAVAILABLE and opens no trip.
        assertEquals(Arrays.asList(Availability.UNAVAILABLE, "fix"), events);
    }

    @Test
    public void withoutATileNearbyTheServiceIsUnavailable() {
        init(WDWBuilder.ALL);
        fix(52.5, 13.4);
        assertEquals(Arrays.asList(Availability.UNAVAILABLE, "fix"), events);
    }
}
