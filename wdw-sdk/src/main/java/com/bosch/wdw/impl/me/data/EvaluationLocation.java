/*
 * Immutable wrapper around the Gps that JsonParser reads from the message's location.gps object.
 */
package com.bosch.wdw.impl.me.data;

/**
 * The position a message reports.
 */
public final class EvaluationLocation {

    private final Gps gps;

    public EvaluationLocation(final Gps gps) {
        this.gps = gps;
    }

    public Gps getGps() {
        return gps;
    }

    @Override
    public String toString() {
        return "EvaluationLocation{" + "gps=" + gps + '}';
    }
}
