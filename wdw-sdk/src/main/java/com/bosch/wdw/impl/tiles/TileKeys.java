package com.bosch.wdw.impl.tiles;

import static java.lang.Math.abs;
import static java.lang.Math.floor;

import android.location.Location;

import com.bosch.wdw.impl.core.geofence.GeofenceFinder;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tile handling: calculating the key of a tile, and managing the
 * memory representation.
 */
final class TileKeys {

    private final GeofenceFinder tileStore = new GeofenceFinder();

    /**
     * Format the file key of a tile containing the passed lat/lon values.
     * @param lat the latitude
     * @param lon the longitude
     * @return the key of the tile containing the specified coordinates
     */
    private static String formatTileKey(double lat, double lon) {

        final int tileSideDegreesLat = 1;

        // With a 1 degree side the remainder is always 0, so latTile is floor(lat): 48.8 gives 48,
        // -0.3 gives -1.
        double latTile = floor(lat) - (abs(floor(lat)) % tileSideDegreesLat);

        final int tileSideDegreesLon = 2;

        // Rounds down to an even longitude for both signs: 13.7 gives 12, and -12.5 gives floor
        // -13, abs 13 % 2 = 1, so -14.
        double lonTile = floor(lon) - (abs(floor(lon)) % tileSideDegreesLon);

        String ns = latTile >= 0 ? "N" : "S";
        String ew = lonTile >= 0 ? "E" : "W";

        // Longitude comes first with three digits, then latitude with two. Lat 48.8, lon 9.2 gives
        // "E008_N48"; lat -0.3, lon -0.3 gives "W002_S01".
        return String.format(Locale.US, "%s%03d_%s%02d",
                ew, (int) abs(lonTile), ns, (int) abs(latTile));
    }

    /**
     * Gets the keys of the tiles containing the location and the eight points 0.25 degrees around it.
     * @param location The location that should be included in the returned tiles.
     * @return The distinct tile keys, empty if the location is null.
     */
    public static Set<String> tileKeysFor(Location location) {
        // A 0.25 degree offset is smaller than either tile side, so the nine points span at most 2
        // x 2 tiles and the set holds one to four keys.
        Set<String> keys = new HashSet<>(9);

        if (location == null) {
            return keys;
        }

        keys.add(formatTileKey(location.getLatitude(), location.getLongitude()));
        keys.add(formatTileKey(location.getLatitude(), location.getLongitude() + 0.25));
        keys.add(formatTileKey(location.getLatitude(), location.getLongitude() - 0.25));
        keys.add(formatTileKey(location.getLatitude() + 0.25, location.getLongitude()));
        keys.add(formatTileKey(location.getLatitude() + 0.25, location.getLongitude() + 0.25));
        keys.add(formatTileKey(location.getLatitude() + 0.25, location.getLongitude() - 0.25));
        keys.add(formatTileKey(location.getLatitude() - 0.25, location.getLongitude()));
        keys.add(formatTileKey(location.getLatitude() - 0.25, location.getLongitude() + 0.25));
        keys.add(formatTileKey(location.getLatitude() - 0.25, location.getLongitude() - 0.25));

        return keys;
    }

    /**
     * Gets the tile store.
     */
    public final GeofenceFinder getTileStore() {
        // Always the same instance, so TileLoader fills and prunes this store.
        return tileStore;
    }
}
