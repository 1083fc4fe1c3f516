/*
 * Adds two non-overlapping squares to a GeofenceFinder and checks that both lookups, containment
 * and nearest match, find the one holding the test point. It then drops that square through a
 * TileFilter that matches its label. After that, containment gives null, nearest falls back to the
 * remaining square, and the full list holds only that one.
 */
package com.bosch.wdw.impl.core.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The tile store's lookups after a tile is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceFinderTest {

    /**
     * Builds a 0.1-degree square with its south-west corner at the given point. The ring is closed
     * by repeating the first point. The label set here is what the filter in the test matches on.
     */
    private static Geofence square(final double latitude, final double longitude, final String label) {
        final Geofence geofence = new Geofence(Arrays.asList(new GeoPoint(latitude, longitude),
                new GeoPoint(latitude, longitude + 0.1), new GeoPoint(latitude + 0.1, longitude + 0.1),
                new GeoPoint(latitude + 0.1, longitude), new GeoPoint(latitude, longitude)), label, "DE");
        geofence.setLabel(label);
        return geofence;
    }

    @Test
    public void aDroppedTileIsNeitherFoundNorNearest() {
        final GeofenceFinder finder = new GeofenceFinder();
        final Geofence kept = square(48.0, 9.0, "kept");
        final Geofence dropped = square(48.5, 9.5, "dropped");
        finder.addGeofences(Collections.singletonList(kept));
        finder.addGeofences(Collections.singletonList(dropped));
        // Lies inside dropped (48.5 to 48.6, 9.5 to 9.6) and outside kept (48.0 to 48.1, 9.0 to
        // 9.1).
        final GeoPoint inDropped = new GeoPoint(48.55, 9.55);
        assertSame(dropped, finder.findGeofence(inDropped));
        assertSame(dropped, finder.findNearestMatch(inDropped).getGeofence());

        finder.removeGeofences(new TileFilter<Geofence>() {
            @Override
            public boolean matches(final Geofence geofence) {
                return "dropped".equals(geofence.getLabel());
            }
        });
        assertNull(finder.findGeofence(inDropped));
        // Kept is the only geofence left, so it is nearest even though the point is well outside
        // it.
        assertSame(kept, finder.findNearestMatch(inDropped).getGeofence());
        assertEquals(Collections.singletonList(kept), finder.getAllGeofences());
    }
}
