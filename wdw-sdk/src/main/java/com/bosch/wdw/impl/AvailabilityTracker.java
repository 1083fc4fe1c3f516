package com.bosch.wdw.impl;

import com.bosch.wdw.Availability;

/**
 * Combines the area and the push availability: AVAILABLE only when both are.
 */
final class AvailabilityTracker {

    private Availability areaAvailability = Availability.UNAVAILABLE;

    private Availability pushAvailability = Availability.UNAVAILABLE;

    /**
     * @return the combined availability
     */
    synchronized Availability updateAreaAvailability(final Availability availability) {
        areaAvailability = availability;
        return getAvailability();
    }

    /**
     * @return the combined availability
     */
    synchronized Availability updatePushAvailability(final Availability availability) {
        pushAvailability = availability;
        return getAvailability();
    }

    synchronized Availability getAvailability() {
        if (areaAvailability == Availability.AVAILABLE && pushAvailability == Availability.AVAILABLE) {
            return Availability.AVAILABLE;
        }
        return Availability.UNAVAILABLE;
    }
}
