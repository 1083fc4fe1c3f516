package com.bosch.wdw;

/**
 * A wrong-way warning: its type and the distance in meters to the reported position.
 */
public final class WarningEvent {

    /**
     * The kinds of warning.
     */
    public enum WarningType {
        /** No wrong-way driver. */
        NoWWD,
        /** A wrong-way driver is ahead. */
        WWDInFront,
        /** This vehicle is the wrong-way driver. */
        IAmWWD
    }

    private WarningType warningType;

    private float distance;

    public WarningEvent(final WarningType warningType) {
        this.warningType = warningType;
    }

    public WarningType getCurrentWarningType() {
        return warningType;
    }

    public void setWarningType(final WarningType warningType) {
        this.warningType = warningType;
    }

    /**
     * @return the distance in meters, 0 when unknown
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(final float distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "WarningEvent{" + "warningType=" + warningType + ", distance=" + distance + '}';
    }
}
