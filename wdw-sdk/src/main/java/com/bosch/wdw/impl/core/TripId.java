/*
 * Immutable trip key pairing a UUID with a long timestamp. It overrides neither equals nor
 * hashCode, so two instances with equal fields are distinct keys in maps and sets.
 */
package com.bosch.wdw.impl.core;

import java.util.UUID;

public final class TripId {

    private final UUID uniqueTripId;

    private final long timestamp;

    public TripId(final UUID uniqueTripId, final long timestamp) {
        this.uniqueTripId = uniqueTripId;
        this.timestamp = timestamp;
    }

    public UUID getUniqueTripId() {
        return uniqueTripId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "TripId{" + "uniqueTripId=" + uniqueTripId + ", timestamp=" + timestamp + '}';
    }
}
