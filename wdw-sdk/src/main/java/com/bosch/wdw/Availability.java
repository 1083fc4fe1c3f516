package com.bosch.wdw;

/**
 * Whether the SDK can currently detect wrong-way drivers.
 */
public enum Availability {
    AVAILABLE,
    UNAVAILABLE
}
