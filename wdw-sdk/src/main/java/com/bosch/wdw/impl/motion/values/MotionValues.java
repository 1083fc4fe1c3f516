/*
 * Carries one location fix together with the acceleration and rotation samples claimed for it. The
 * constructor stores the given list references, and the getters return those same lists, so a
 * change made through either side is seen by the other.
 */
package com.bosch.wdw.impl.motion.values;

import android.location.Location;

import java.util.List;

/**
 * Data object to store {@link android.hardware.Sensor} values, including the matching {@link Location}
 * {@link android.hardware.Sensor} values are attached to an {@link InertialValue}
 */
public final class MotionValues {

    private final Location location;
    private final List<InertialValue> accelerationValues;
    private final List<InertialValue> rotationValues;

    /**
     * Either list may be empty when no sample preceded the fix.
     */
    public MotionValues(Location location, List<InertialValue> accelerationValues, List<InertialValue> rotationValues) {
        this.location = location;
        this.accelerationValues = accelerationValues;
        this.rotationValues = rotationValues;
    }

    public final Location getLocation() {
        return location;
    }

    public final List<InertialValue> getAccelerationValues() {
        return accelerationValues;
    }

    public final List<InertialValue> getRotationValues() {
        return rotationValues;
    }

    /**
     * Each sample in the lists is rendered through InertialValue.toString.
     */
    @Override
    public final String toString() {
        return new StringBuilder("MotionValues{")
                .append("location=").append(location)
                .append(", accelerationValues=").append(accelerationValues)
                .append(", rotationValues=").append(rotationValues)
                .append('}').toString();
    }
}
