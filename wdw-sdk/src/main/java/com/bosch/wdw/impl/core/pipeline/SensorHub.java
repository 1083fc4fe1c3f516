/*
 * Drives trip detection from location fixes. For each MotionValues, onMotionValues asks the
 * TileLoader for the geofences around the fix and tells every listener whether any of them belongs
 * to a supported country. It then opens or closes a trip as the fix enters or leaves a supported
 * geofence, and finally hands the values on through onStateChanged. init must run before the first
 * fix, since it creates the TileLoader and the country list. onMotionValues and stop share trip
 * and tripGeofence and are synchronized, so a stop never lands halfway through a fix.
 */
package com.bosch.wdw.impl.core.pipeline;

import android.content.Context;
import android.location.Location;

import com.bosch.wdw.Availability;
import com.bosch.wdw.WDWBuilder;
import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.core.geofence.GeoPoint;
import com.bosch.wdw.impl.core.geofence.Geofence;
import com.bosch.wdw.impl.core.geofence.GeofenceFinder;
import com.bosch.wdw.impl.motion.MotionTracker;
import com.bosch.wdw.impl.motion.values.MotionValues;
import com.bosch.wdw.impl.tiles.TileLoader;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The pipeline: loads the tiles around each fix, reports whether they hold a geofence of a
 * supported country, opens a trip when a fix enters such a geofence and closes it when a fix
 * leaves, and passes every fix on.
 */
public final class SensorHub {

    /**
     * When the supported countries hold the ALL marker, isSupported accepts a geofence of any
     * country.
     */
    private static final List<String> ALL_COUNTRIES = Arrays.asList(WDWBuilder.ALL);

    /**
     * Listeners are called in the order they were added, and one added twice is still called once.
     */
    private final Set<CoreEventListener> listeners = new LinkedHashSet<>();
    private TileLoader tileLoader;
    private List<String> countries;
    private MotionTracker source;
    private TripId trip;
    private Geofence tripGeofence;

    public void init(final Context context, final String[] supportedCountries) {
        tileLoader = new TileLoader(context);
        countries = Arrays.asList(supportedCountries);
    }

    public void setSource(final MotionTracker motionSource) {
        source = motionSource;
    }

    public void addListener(final CoreEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Closes an open trip.
     */
    public synchronized void stop() {
        closeTrip();
    }

    public synchronized void onMotionValues(final MotionValues values) {
        final Location location = values.getLocation();
        final GeofenceFinder finder = tileLoader.update(location);

        // This says whether any loaded geofence is supported, not whether the fix is inside one.
        // It is sent on every fix, whether or not it changed.
        Availability availability = Availability.UNAVAILABLE;
        for (final Geofence geofence : finder.getAllGeofences()) {
            if (isSupported(geofence)) {
                availability = Availability.AVAILABLE;
                break;
            }
        }
        for (final CoreEventListener listener : listeners) {
            listener.onAvailabilityChanged(availability);
        }

        Geofence geofence = finder.findGeofence(new GeoPoint(location.getLatitude(), location.getLongitude()));
        // A geofence of an unsupported country counts as no geofence, so it neither opens a trip
        // nor keeps one open.
        if (geofence != null && !isSupported(geofence)) {
            geofence = null;
        }
        // Geofences are compared by identity. A fix in geofence B while the trip belongs to A
        // closes A's trip here, and the check below then opens a fresh trip for B.
        if (geofence != tripGeofence) {
            closeTrip();
        }
        if (geofence != null && trip == null) {
            trip = new TripId(UUID.randomUUID(), System.currentTimeMillis());
            tripGeofence = geofence;
            for (final CoreEventListener listener : listeners) {
                listener.onTripEvent(trip, geofence.getId(), geofence.getCountryCode());
            }
        }

        // This is sent after the trip events, so listeners already know the trip this fix belongs
        // to.
        for (final CoreEventListener listener : listeners) {
            listener.onStateChanged(values);
        }
    }

    private boolean isSupported(final Geofence geofence) {
        return countries.containsAll(ALL_COUNTRIES) || countries.contains(geofence.getCountryCode());
    }

    private void closeTrip() {
        if (trip != null) {
            for (final CoreEventListener listener : listeners) {
                listener.onTripUpdate(trip);
            }
        }
        trip = null;
        tripGeofence = null;
    }
}
