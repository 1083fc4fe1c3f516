/*
 * Immutable position and heading of a server message, as JsonParser reads them from location.gps.
 * The constructor checks no ranges, so a latitude beyond 90 or a heading beyond 360 is kept as
 * given.
 */
package com.bosch.wdw.impl.me.data;

/**
 * A position in degrees with its heading in degrees.
 */
public final class Gps {

    private final double latitude;
    private final double longitude;
    private final double heading;

    public Gps(final double latitude, final double longitude, final double heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.heading = heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHeading() {
        return heading;
    }

    @Override
    public String toString() {
        return "Gps{" + "latitude=" + latitude + ", longitude=" + longitude + ", heading=" + heading + '}';
    }
}
