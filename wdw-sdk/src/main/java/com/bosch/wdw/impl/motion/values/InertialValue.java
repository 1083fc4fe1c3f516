package com.bosch.wdw.impl.motion.values;

import android.location.Location;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Single inertial sensor item with the time it was recorded and its time offset to a location fix.
 */
public final class InertialValue {

    private final float x;
    private final float y;
    private final float z;
    /**
     * Stamped at construction on the elapsed-realtime clock, the same base as
     * Location.getElapsedRealtimeNanos, so the two are comparable.
     */
    private final long timeRecordedNanos = SystemClock.elapsedRealtimeNanos();
    /**
     * Stays 0 until setOffset is called.
     */
    private long offset;

    public InertialValue(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Negative when the value was recorded before the location fix.
    public final long getLagMillis(Location location) {
        // Recorded at 1,500,000,000 ns with a fix at 1,520,000,000 ns gives -20 ms. The conversion
        // truncates toward zero.
        return TimeUnit.NANOSECONDS.toMillis(timeRecordedNanos - location.getElapsedRealtimeNanos());
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    public final long getOffset() {
        return offset;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public final String toString() {
        return new StringBuilder("InertialValue{")
                .append("x=").append(x).append(", y=").append(y).append(", z=").append(z)
                .append(", timeRecorded=").append(timeRecordedNanos)
                .append(", offset=").append(offset)
                .append('}').toString();
    }
}
