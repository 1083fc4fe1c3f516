/*
 * Entry point for geofence lookups. It holds a quadtree over latitude 36 to 57 and longitude -10
 * to 24, and caches the last containing geofence and the last nearest match for reuse on nearby
 * points. addGeofences must run before findNearestMatch can return anything, because it sets the
 * default geofence that the nearest search starts from.
 */
package com.bosch.wdw.impl.core.geofence;

import java.util.LinkedList;
import java.util.List;

public final class GeofenceFinder {

    private final GeofenceTreeNode tree;
    private final int maxDepth = 10;
    private final int maxLeafSize = 7;
    private Geofence currentGeofence;
    private GeofenceMatch currentMatch;
    private Geofence defaultGeofence = null;

    public GeofenceFinder() {
        tree = new GeofenceTreeNode(new GeoPoint(36, -10), new GeoPoint(57, 24), maxDepth, maxLeafSize);
    }

    public void addGeofences(final List<Geofence> geofences) {
        for (final Geofence geofence : geofences) {
            // insert rejects a geofence whose box lies outside the root box, and the result is
            // ignored, so such a geofence is not stored.
            tree.insert(geofence, 0);
        }
        // The default becomes the first geofence of each batch. An empty list throws
        // IndexOutOfBoundsException here.
        defaultGeofence = geofences.get(0);
    }

    public Geofence findGeofence(final GeoPoint point) {
        // A point still inside the last found geofence skips the tree. On a miss the tree result
        // is cached, which may be null.
        if (currentGeofence != null && currentGeofence.containsPoint(point)) {
            return currentGeofence;
        }
        currentGeofence = tree.find(point);
        return currentGeofence;
    }

    public GeofenceMatch findNearestMatch(final GeoPoint point) {
        if (currentMatch == null && defaultGeofence != null) {
            currentMatch = new GeofenceMatch(defaultGeofence, defaultGeofence.distanceTo(point));
        }

        if (currentMatch != null) {
            // The cached distance is recomputed for the new point first, because findNearest
            // replaces the match only with a strictly closer geofence and also uses that distance
            // to prune tiles.
            currentMatch.setDistance(currentMatch.getGeofence().distanceTo(point));
            currentMatch = tree.findNearest(currentMatch, point);
        }

        return currentMatch;
    }

    public List<Geofence> getAllGeofences() {
        final List<Geofence> result = new LinkedList<Geofence>();
        tree.collectAll(result);
        return result;
    }

    public void removeGeofences(final TileFilter<Geofence> tileFilter) {
        tree.removeMatching(tileFilter);
        // The caches may hold a removed geofence, so they are cleared. A removed default is
        // replaced by a geofence that is left, or null when none is.
        currentGeofence = null;
        currentMatch = null;
        if (defaultGeofence != null && tileFilter.matches(defaultGeofence)) {
            final List<Geofence> left = getAllGeofences();
            defaultGeofence = left.isEmpty() ? null : left.get(0);
        }
    }
}
