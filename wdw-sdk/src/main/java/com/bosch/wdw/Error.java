package com.bosch.wdw;

/**
 * Errors reported through {@link WDWClientCallback#onErrorOccured(Error)}.
 */
public enum Error {
    /** A permission that the SDK needs is not granted. */
    MissingPermission,
    /** The device has no GPS. */
    UnsupportedHardware,
    /** The GPS location service is switched off. */
    LocationServiceDisabled
}
