package com.bosch.wdw.impl;

import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.motion.values.MotionValues;
import com.bosch.wdw.impl.report.model.Device;
import com.bosch.wdw.impl.report.model.MetaData;
import com.bosch.wdw.impl.report.model.Observation;
import com.bosch.wdw.impl.report.model.ObservedData;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the data collected in an area, one {@link ObservedData} for each location fix.
 */
final class MessageBuilder {

    private final String fleetId;

    /** The fix time in UTC; used only inside the synchronized buildMessage. */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    private MetaData metaData;

    /** Observations built in the current area. */
    private int counter;

    /** Acceleration samples sent in the current area. */
    private int inertialDataCounter;

    MessageBuilder(final String fleetId) {
        this.fleetId = fleetId;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Starts an area: the messages built from now on carry its trip, geofence and country.
     */
    synchronized void setArea(final TripId trip, final String geofenceId, final String country) {
        metaData = new MetaData(trip.getUniqueTripId().toString(), fleetId, geofenceId, country);
        counter = 0;
        inertialDataCounter = 0;
    }

    synchronized void clearArea() {
        metaData = null;
    }

    /**
     * @return the message for this fix and its samples, or null while no area is set
     */
    synchronized ObservedData buildMessage(final MotionValues values) {
        if (metaData == null) {
            return null;
        }
        counter++;
        inertialDataCounter += values.getAccelerationValues().size();
        final Observation observation = new Observation(timeFormat.format(new Date(values.getLocation().getTime())), counter,
                inertialDataCounter, values.getLocation(), values.getRotationValues(), values.getAccelerationValues());
        return new ObservedData(metaData, Device.CURRENT, Collections.singletonList(observation));
    }
}
