/*
 * Checks which server messages make WarningTracker warn, with our car at the sample position
 * heading 90. setUp registers a listener that records warning types and then gives the tracker our
 * location. Each test adds parsed server messages through add and asserts straight afterwards, so
 * warnings are expected to be delivered within addServerMessage. The rules covered are direction,
 * distance, lifetime, our own trip's recency, and an own-trip warning not being followed by a
 * lesser one.
 */
package com.bosch.wdw.impl.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.bosch.wdw.SdkHost;
import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.parser.JsonParser;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * WarningTracker's rules, with our car at the sample position heading east.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningTrackerTest {

    private static final double LAT = SdkHost.IN_LAT, LON = SdkHost.IN_LON;

    private final WarningTracker tracker = new WarningTracker();
    private final List<WarningEvent.WarningType> warnings = new ArrayList<>();

    @Before
    public void setUp() {
        tracker.addListener(event -> warnings.add(event.getCurrentWarningType()));
        final Location location = new Location("gps");
        location.setLatitude(LAT);
        location.setLongitude(LON);
        location.setBearing(90);
        tracker.updateLocation(location);
    }

    /**
     * lifetime and ageMillis are in different units: a lifetime of 60 with an age of 61000 ms
     * expires, so the lifetime is read as seconds.
     */
    private void add(final String driveId, final double longitude, final double heading, final int lifetime,
                     final long ageMillis) throws JSONException {
        tracker.addServerMessage(new JsonParser().parse(SdkHost.serverMessage(driveId, LAT, longitude, heading, lifetime, ageMillis)));
    }

    @Test
    public void onlyAnOncomingDriverAheadWithinTheRadiusWarns() throws JSONException {
        // Behind us, heading west: it has passed.
        add("other", LON - 0.02, 270, 60, 0);
        // Ahead, but heading east like us.
        add("other", LON + 0.02, 90, 60, 0);
        // Ahead and oncoming, but 2.9 km away with a radius of 2 km.
        add("other", LON + 0.04, 270, 60, 0);
        assertTrue(warnings.isEmpty());

        // Only this fourth message produces a warning, and it produces exactly one.
        add("other", LON + 0.02, 270, 60, 0);
        assertEquals(WarningEvent.WarningType.WWDInFront, warnings.get(0));
        assertEquals(1, warnings.size());
    }

    @Test
    public void aMessagePastItsLifetimeGivesNoWarning() throws JSONException {
        add("other", LON + 0.02, 270, 60, 61000);
        assertTrue(warnings.isEmpty());
        // An expired message is not kept either.
        assertFalse(tracker.hasMessages());
    }

    @Test
    public void ourOwnTripGivesIAmWWDWhileItIsRecent() throws JSONException {
        // A trip record started 11 minutes ago (660000 ms) is too old to make a matching message
        // count as our own.
        final TripId stale = new TripId(UUID.randomUUID(), System.currentTimeMillis() - 11 * 60 * 1000);
        tracker.addTripRecord(stale);
        // Heading 90 is the same as ours, so only the matching trip id could make this message a
        // warning.
        add(stale.getUniqueTripId().toString(), LON + 0.02, 90, 60, 0);
        assertTrue(warnings.isEmpty());

        final TripId trip = new TripId(UUID.randomUUID(), System.currentTimeMillis());
        tracker.addTripRecord(trip);
        add(trip.getUniqueTripId().toString(), LON + 0.02, 90, 60, 0);
        assertEquals(WarningEvent.WarningType.IAmWWD, warnings.get(0));

        // A driver ahead does not lower our own warning.
        add("other", LON + 0.02, 270, 60, 0);
        // The oncoming driver, which alone would give WWDInFront, adds no further notification
        // after IAmWWD.
        assertEquals(1, warnings.size());
    }
}
