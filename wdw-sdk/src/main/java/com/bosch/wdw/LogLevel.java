package com.bosch.wdw;

/**
 * The log levels of the SDK.
 */
public enum LogLevel {
    Error,
    Warning,
    Info,
    None
}
