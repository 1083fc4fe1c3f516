/*
 * Immutable latitude/longitude pair in degrees. isWithinBounds treats min and max as opposite
 * corners of an inclusive box, so a point on an edge counts as inside.
 */
package com.bosch.wdw.impl.core.geofence;

public final class GeoPoint {

    private final double latitude;
    private final double longitude;

    public GeoPoint(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    boolean isWithinBounds(final GeoPoint min, final GeoPoint max) {
        final boolean inLatitude = latitude >= min.latitude && latitude <= max.latitude;
        final boolean inLongitude = longitude >= min.longitude && longitude <= max.longitude;

        return inLatitude && inLongitude;
    }

}
