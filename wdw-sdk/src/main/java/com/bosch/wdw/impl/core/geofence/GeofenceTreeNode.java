/*
 * Region quadtree of geofences over a latitude/longitude box. Each geofence is stored in the
 * deepest node whose box wholly contains its bounding box, so a geofence straddling a centre line
 * stays at the parent. Children are created lazily per quadrant and dropped again when nothing
 * fits. find and findNearest walk the tree depth first and skip children whose box cannot hold a
 * better answer. The depth field is the maximum level shared by the whole tree, not this node's
 * own level, which arrives as insert's level argument.
 */
package com.bosch.wdw.impl.core.geofence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class GeofenceTreeNode {
    
    private final List<Geofence> geofences;
    private final double centerLatitude;
    private final double centerLongitude;
    private final GeoPoint minCorner;
    private final GeoPoint maxCorner;
    private final GeofenceTreeNode[] children;
    private final int depth;
    private final int maxLeafSize;
    private int insertLevel;
    /**
     * This node's box as a closed five-vertex ring, so Geofence.distanceTo can measure a point's
     * distance to the box (0 inside) for pruning in findNearest.
     */
    private final Geofence boundsPolygon;

    GeofenceTreeNode(final GeoPoint minCorner, final GeoPoint maxCorner, final int depth, final int maxLeafSize) {
        this.geofences = new LinkedList<Geofence>();
        this.children = new GeofenceTreeNode[]{null, null, null, null};
        this.minCorner = minCorner;
        this.maxCorner = maxCorner;
        this.depth = depth;
        this.centerLatitude = (minCorner.getLatitude() + maxCorner.getLatitude()) / 2;
        this.centerLongitude = (minCorner.getLongitude() + maxCorner.getLongitude()) / 2;
        this.maxLeafSize = maxLeafSize;

        final GeoPoint minMin = new GeoPoint(minCorner.getLatitude(), minCorner.getLongitude());
        final GeoPoint minMax = new GeoPoint(minCorner.getLatitude(), maxCorner.getLongitude());
        final GeoPoint maxMax = new GeoPoint(maxCorner.getLatitude(), maxCorner.getLongitude());
        final GeoPoint maxMin = new GeoPoint(maxCorner.getLatitude(), minCorner.getLongitude());

        final List<GeoPoint> boundsVertices = new ArrayList<GeoPoint>(5);
        boundsVertices.add(minMin);
        boundsVertices.add(minMax);
        boundsVertices.add(maxMax);
        boundsVertices.add(maxMin);
        boundsVertices.add(minMin);

        boundsPolygon = new Geofence(boundsVertices, "nodeRepresentation", "NodeRepresentationCountry");
    }

    /**
     * Inserts a geofence in the tile.
     */
    final boolean insert(final Geofence geofence, final int level) {
        insertLevel = level;
        // False tells the parent to try another quadrant or to keep the geofence itself.
        if (!geofence.isInBox(minCorner, maxCorner)) {
            return false;
        }
        if (level >= depth) {
            // hit max depth -> add to leaf node
            geofences.add(geofence);
            return true;
        }

        boolean noChildrenAssigned = true;
        for (final GeofenceTreeNode child : children) {
            if (child != null) {
                noChildrenAssigned = false;
                break;
            }
        }

        if (noChildrenAssigned) {
            // A leaf holds up to maxLeafSize geofences before it splits. With 7, the eighth insert
            // pushes the stored seven down, and any that fit no quadrant stay here.
            if (geofences.size() < maxLeafSize) {
                // add to leaf node
                geofences.add(geofence);
                return true;
            } else {
                // move geofences down to children where they fit
                for (final Iterator<Geofence> iterator = geofences.iterator(); iterator.hasNext(); ) {
                    // Once children exist, later inserts skip the size check and try the children
                    // first, so this node's own list can grow past maxLeafSize with geofences that
                    // straddle the centre.
                    if (pushDown(iterator.next(), level)) {
                        iterator.remove();
                    }
                }
            }
        }

        // try to put in lower level
        if (pushDown(geofence, level)) {
            return true;
        } else {
            // no lower level, add to current level
            geofences.add(geofence);
            return true;
        }
    }

    private boolean pushDown(final Geofence geofence, final int level) {
        // Quadrants split at the centre: 0 is lower latitude and lower longitude, 1 lower latitude
        // and upper longitude, 2 upper in both, 3 upper latitude and lower longitude. On the root
        // box the centre is (46.5, 7), so a geofence spanning latitude 40 to 42 and longitude 0 to
        // 2 lands in child 0. The first quadrant that accepts the geofence wins.
        for (int i = 0; i < children.length; i++) {
            if (children[i] == null) {
                switch (i) {
                    case 0:
                        children[i] =
                                new GeofenceTreeNode(new GeoPoint(minCorner.getLatitude(), minCorner.getLongitude()), new GeoPoint(centerLatitude, centerLongitude), depth, maxLeafSize);
                        break;
                    case 1:
                        children[i] =
                                new GeofenceTreeNode(new GeoPoint(minCorner.getLatitude(), centerLongitude), new GeoPoint(centerLatitude, maxCorner.getLongitude()), depth, maxLeafSize);
                        break;
                    case 2:
                        children[i] =
                                new GeofenceTreeNode(new GeoPoint(centerLatitude, centerLongitude), new GeoPoint(maxCorner.getLatitude(), maxCorner.getLongitude()), depth, maxLeafSize);
                        break;
                    case 3:
                        children[i] =
                                new GeofenceTreeNode(new GeoPoint(centerLatitude, minCorner.getLongitude()), new GeoPoint(maxCorner.getLatitude(), centerLongitude), depth, maxLeafSize);
                        break;
                    default:
                        break;
                }

                if (children[i].insert(geofence, level + 1)) {
                    return true;
                } else {
                    // A child created just for this attempt is discarded when the geofence does
                    // not fit, so failed attempts leave no empty tiles.
                    children[i] = null;
                }
            } else if (children[i].insert(geofence, level + 1)) {
                return true;
            }
        }

        return false;
    }

    final Geofence find(final GeoPoint point) {
        // Every geofence here lies inside this box, so a point outside it cannot be in any of them
        // or in any child. Own geofences are checked before the children, and the first containing
        // one is returned.
        if (point.isWithinBounds(minCorner, maxCorner)) {

            Geofence geofence;

            for (final Iterator<Geofence> iterator = geofences.iterator(); iterator.hasNext(); ) {
                geofence = iterator.next();
                if (geofence.containsPoint(point)) {
                    return geofence;
                }
            }

            Geofence geofenceResult;

            for (final GeofenceTreeNode child : children) {
                if (child != null) {
                    geofenceResult = child.find(point);
                    if (geofenceResult != null) {
                        return geofenceResult;
                    }
                }
            }
        }

        return null;
    }

    final GeofenceMatch findNearest(GeofenceMatch nearestMatch, final GeoPoint point) {

        double distance;
        Geofence geofence;

        // nearestMatch is updated in place and also returned. It must be non-null and hold a
        // distance already measured for this point, since only strictly smaller distances replace
        // it.
        for (final Iterator<Geofence> iterator = geofences.iterator(); iterator.hasNext(); ) {
            geofence = iterator.next();
            distance = geofence.distanceTo(point);
            if (distance < nearestMatch.getDistance()) {
                nearestMatch.setGeofence(geofence);
                nearestMatch.setDistance(distance);
            }
        }

        for (final GeofenceTreeNode child : children) {
            // A child is searched only when its box is no farther than the best distance so far,
            // because all of its geofences lie inside that box.
            if (child != null && child.boundsPolygon.distanceTo(point) <= nearestMatch.getDistance()) {
                nearestMatch = child.findNearest(nearestMatch, point);
            }
        }

        return nearestMatch;
    }

    /**
     * Collects the geofences of this node and all its children.
     *
     * @param result list the geofences will be added to
     */
    public void collectAll(final List<Geofence> result) {
        // Preorder: this node's geofences come first, then children in quadrant order 0 to 3.
        result.addAll(geofences);

        for (final GeofenceTreeNode child : children) {
            if (child != null) {
                child.collectAll(result);
            }
        }
    }

    /**
     * Removes all matching geofences and child nodes left empty.
     *
     * @param tileFilter filter selecting the geofences to remove
     */
    public void removeMatching(final TileFilter<Geofence> tileFilter) {
        for (final Iterator<Geofence> iterator = geofences.iterator(); iterator.hasNext(); ) {
            if (tileFilter.matches(iterator.next())) {
                iterator.remove();
            }
        }

        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                children[i].removeMatching(tileFilter);
                // A child is dropped only when, after its own pruning, it has neither geofences
                // nor children. A child that still holds a subtree stays even with an empty list.
                if (children[i].geofences.isEmpty()) {
                    boolean childless = true;
                    for (final GeofenceTreeNode child : children[i].children) {
                        if (child != null) {
                            childless = false;
                            break;
                        }
                    }
                    if (childless) {
                        children[i] = null;
                    }
                }
            }
        }
    }
}
