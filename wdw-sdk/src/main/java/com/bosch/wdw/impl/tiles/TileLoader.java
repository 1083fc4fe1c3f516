/*
 * Keeps an in-memory GeofenceFinder matched to the tiles around the device. update computes the
 * tile keys for the location and eight neighbours 0.25 degrees away, then diffs them against the
 * keys already loaded. It reads each new tile from tiles/<key>.json through GeofenceLoader and
 * labels that tile's geofences with the key. It then removes the geofences of tiles that left the
 * zone using TileKeyMatcher. update is synchronized, so loadedKeys and the store change under one
 * lock.
 */
package com.bosch.wdw.impl.tiles;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.bosch.wdw.impl.core.geofence.Geofence;
import com.bosch.wdw.impl.core.geofence.GeofenceFinder;
import com.bosch.wdw.impl.core.geofence.GeofenceLoader;
import com.bosch.wdw.impl.core.geofence.TileFilter;
import com.bosch.wdw.impl.log.SdkLogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Keeps the map geofence view ('Tile') hand in hand with the device location.
 */
public class TileLoader {

    private static final SdkLogger logger = SdkLogger.getInstance();

    private static final String tag = TileLoader.class.getSimpleName();

    private final TileKeys keys;
    private final GeofenceFinder tiles;
    private final GeofenceLoader reader;
    /**
     * Holds the keys treated as present in the store. It is updated before loading, so a tile
     * whose file failed to load stays listed and is not retried until it leaves the zone and
     * returns.
     */
    private final Set<String> loadedKeys;
    private final Context context;

    public TileLoader(Context context) {
        this.keys = new TileKeys();
        this.tiles = keys.getTileStore();
        this.reader = new GeofenceLoader();
        this.loadedKeys = new HashSet<>();
        this.context = context;
    }

    /**
     * Updates the internal local representation of the map based on the last
     * received location.
     *
     * @param location the current device location
     * @return the map containing the geofenced areas
     */
    public synchronized GeofenceFinder update(Location location) {

        Set<String> currentZone, additions, deletions;
        // Example: lat 48.1, lon 11.6 gives latitude tiles 48 and 47 and longitude tile 10 for all
        // nine points, so the keys are E010_N48 and E010_N47. A null location gives no keys, which
        // turns every loaded key into a deletion and empties the store.
        currentZone = TileKeys.tileKeysFor(location);
        additions = new HashSet<>(currentZone);
        additions.removeAll(loadedKeys);
        deletions = new HashSet<>(loadedKeys);
        deletions.removeAll(currentZone);

        if (logger.getLevel() <= Log.INFO) {
            logger.info(tag, currentZone + " = " + loadedKeys + " + " + additions + " - " + deletions);
        }

        loadedKeys.addAll(additions);
        loadedKeys.removeAll(deletions);

        // don't do anything if there are no additions and deletions
        if (additions.isEmpty() && deletions.isEmpty()) {
            // Every call returns the same store object, so callers share the live finder.
            return tiles;
        }

        long startTime = System.currentTimeMillis();

        for (String added : additions) {
            List<Geofence> geofences;
            try {
                geofences = reader.loadGeofences(
                        String.format("tiles/%s.json", added), context);

                for (Geofence geofence : geofences) {
                    // The label ties each geofence to its tile so that deletions can find it by
                    // key.
                    geofence.setLabel(added);
                }

                tiles.addGeofences(geofences);
            } catch (IOException e) {
                // An IOException from the loader is logged at info level as an empty tile, and the
                // loop continues with the next key.
                logger.info(tag, "Tried to load empty file " + added);
            } catch (JSONException e) {
                logger.errorWithThrowable(tag, "Failed to read file " + added, e);
            }
        }

        for (String deleted : deletions) {
            tiles.removeGeofences(new TileKeyMatcher(deleted));
        }
        int numGeofences = tiles.getAllGeofences().size();
        if (numGeofences == 0) {
            logger.warning(tag, "No elements loaded!");
        }
        if (logger.getLevel() <= Log.INFO) {
            logger.info(tag, "Elements in memory: " + numGeofences);
            logger.info(tag, "Update took " + (System.currentTimeMillis() - startTime) + " ms");
        }
        return tiles;
    }

    /**
     * Filter for geofences with the same label
     */
    private static final class TileKeyMatcher extends TileFilter<Geofence> {
        private final String key;

        public TileKeyMatcher(String key) {
            this.key = key;
        }

        @Override
        public final boolean matches(Geofence geofence) {
            // A null label never matches.
            return key.equals(geofence.getLabel());
        }
    }
}
