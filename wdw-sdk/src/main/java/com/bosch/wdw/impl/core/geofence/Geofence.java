/*
 * Describes a polygon zone by its vertex list and answers three questions about it: whether a
 * point lies inside, whether the polygon fits in a box, and how many meters a point is from it.
 * The bounding box is computed once in the constructor and is used only by isInBox. containsPoint
 * and distanceTo walk consecutive vertex pairs as edges, so the list must repeat its first vertex
 * at the end to close the ring, as GeoJSON rings and the tree's node rectangles do. The tree
 * places each geofence by its box and queries it through the other two methods.
 */
package com.bosch.wdw.impl.core.geofence;

import android.location.Location;

import java.util.List;

public final class Geofence {

    private final List<GeoPoint> vertices;
    private final String id;
    private final String countryCode;
    private String label;

    /**
     * Extremes over all vertices. With an empty vertex list they stay at positive and negative
     * infinity.
     */
    private final double minLatitude;
    private final double minLongitude;

    private final double maxLatitude;
    private final double maxLongitude;

    public Geofence(final List<GeoPoint> vertices, final String id, final String countryCode) {
        this.vertices = vertices;
        this.id = id;
        this.countryCode = countryCode;

        double minLatitudeL = Double.POSITIVE_INFINITY;
        double minLongitudeL = Double.POSITIVE_INFINITY;
        double maxLatitudeL = Double.NEGATIVE_INFINITY;
        double maxLongitudeL = Double.NEGATIVE_INFINITY;

        for (GeoPoint vertex : vertices) {
            minLatitudeL = Math.min(minLatitudeL, vertex.getLatitude());
            minLongitudeL = Math.min(minLongitudeL, vertex.getLongitude());
            maxLatitudeL = Math.max(maxLatitudeL, vertex.getLatitude());
            maxLongitudeL = Math.max(maxLongitudeL, vertex.getLongitude());
        }

        minLatitude = minLatitudeL;
        minLongitude = minLongitudeL;
        maxLatitude = maxLatitudeL;
        maxLongitude = maxLongitudeL;
    }

    boolean containsPoint(final GeoPoint point) {
        double lastX;
        double lastY;
        double x;
        double y;
        boolean isWithin = false;

        // Ray casting: an edge whose half-open longitude span holds the point's longitude is
        // crossed, and it toggles the result when the crossing latitude lies above the point. The
        // half-open test also ensures lastY differs from y, so the division never divides by zero.
        // Example: ring (0,0),(0,2),(2,2),(2,0),(0,0) with point (1,1): only edge (2,2)-(2,0)
        // qualifies, it crosses at latitude 2 > 1, and one toggle gives true.
        for (int i = 1; i < vertices.size(); i++) {
            x = vertices.get(i).getLatitude();
            y = vertices.get(i).getLongitude();
            lastX = vertices.get(i - 1).getLatitude();
            lastY = vertices.get(i - 1).getLongitude();

            if ((y <= point.getLongitude() && point.getLongitude() < lastY) || lastY <= point.getLongitude() && point.getLongitude() < y) {
                if (point.getLatitude() < (lastX - x) * (point.getLongitude() - y) / (lastY - y) + x) {
                    isWithin = !isWithin;
                }
            }
        }

        return isWithin;
    }

    boolean isInBox(final GeoPoint leftBottomCoordinate, final GeoPoint rightUpperCoordinate) {
        // The whole bounding box must lie inside the given box, with inclusive bounds, so a
        // geofence touching the box edge still fits.
        final boolean insideLat = minLatitude >= leftBottomCoordinate.getLatitude() && maxLatitude <= rightUpperCoordinate.getLatitude();
        final boolean insideLon = minLongitude >= leftBottomCoordinate.getLongitude() && maxLongitude <= rightUpperCoordinate.getLongitude();

        return insideLat && insideLon;
    }

    double distanceTo(final GeoPoint point) {
        // For each edge, a and b are the meters from the point to its two ends, and c is the edge
        // length.
        if (containsPoint(point)) {
            return 0.;
        }

        double distance = Double.POSITIVE_INFINITY;

        for (int i = 0; i < vertices.size() - 1; i++) {
            final GeoPoint vertex1 = vertices.get(i);
            final GeoPoint vertex2 = vertices.get(i + 1);
            final double a = distanceBetween(vertex1, point);
            final double b = distanceBetween(vertex2, point);
            final double c = distanceBetween(vertex2, vertex1);
            // the triangle is obtuse at a segment end when the longest side squared exceeds the sum of the others squared
            final boolean isObtuseAc = b > c && b > a && b * b > c * c + a * a;
            final boolean isObtuseBc = a > c && a > b && a * a > c * c + b * b;

            double tmpDistance;
            // An obtuse angle at either end means the perpendicular foot falls outside the edge,
            // so the nearer end is the closest point. Otherwise the point is projected onto the
            // edge line in degree space, with p the cross product over the squared edge length,
            // and the meter distance to that foot is used.
            if (isObtuseAc || isObtuseBc) {
                tmpDistance = Math.min(a, b);
            } else {
                final double p = ((vertex2.getLatitude() - vertex1.getLatitude()) * (point.getLongitude() - vertex1.getLongitude())
                        - (vertex2.getLongitude() - vertex1.getLongitude()) * (point.getLatitude() - vertex1.getLatitude()))
                        / ((vertex2.getLatitude() - vertex1.getLatitude()) * (vertex2.getLatitude() - vertex1.getLatitude()) + (vertex2.getLongitude() - vertex1.getLongitude())
                        * (vertex2.getLongitude() - vertex1.getLongitude()));
                final double x0 = point.getLongitude() - p * (vertex2.getLatitude() - vertex1.getLatitude());
                final double y0 = point.getLatitude() + p * (vertex2.getLongitude() - vertex1.getLongitude());
                tmpDistance = distanceBetween(point, new GeoPoint(y0, x0));
            }

            if (tmpDistance < distance) {
                distance = tmpDistance;
            }
        }
        return distance;
    }

    /**
     * Calculates the distance between two points using {@link Location#distanceBetween}.
     * 
     * @param first
     *            the first point
     * @param second
     *            the second point
     * @return the distance in meters between the two points
     */
    private static double distanceBetween(final GeoPoint first, final GeoPoint second) {
        // A one-element array receives only the distance in meters, in results[0].
        final float[] results = new float[1];
        Location.distanceBetween(first.getLatitude(), first.getLongitude(), second.getLatitude(), second.getLongitude(), results);
        return results[0];
    }

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
