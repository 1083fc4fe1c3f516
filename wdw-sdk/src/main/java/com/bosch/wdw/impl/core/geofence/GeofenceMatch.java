/*
 * Mutable pair of a geofence and its distance in meters. GeofenceTreeNode.findNearest updates a
 * single instance in place as it finds closer geofences.
 */
package com.bosch.wdw.impl.core.geofence;

public final class GeofenceMatch {

    private Geofence geofence;
    private double distance;

    GeofenceMatch(final Geofence geofence, final double distance) {
        this.geofence = geofence;
        this.distance = distance;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public void setGeofence(final Geofence geofence) {
        this.geofence = geofence;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }
}
