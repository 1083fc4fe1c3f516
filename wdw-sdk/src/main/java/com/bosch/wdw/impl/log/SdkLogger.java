package com.bosch.wdw.impl.log;

import android.util.Log;

import com.bosch.wdw.LogLevel;

/**
 * Singleton logger of the SDK.
 */
@SuppressWarnings("ConstantConditions")
public final class SdkLogger {

    private static final SdkLogger instance = new SdkLogger();

    /**
     * Holds an android.util.Log priority; a message is written when its priority is at least this
     * value. Defaults to WARN, so INFO is dropped until setLevel(Info).
     */
    private int level = Log.WARN;

    /**
     * Private constructor, to enforce the Singleton pattern.
     */
    private SdkLogger() {
    }

    public static SdkLogger getInstance() {
        return instance;
    }

    /**
     * Send an INFO message.
     */
    public final void info(String tag, String message) {
        if (level <= Log.INFO) {
            // Every tag gets the "[WDW-SDK] " prefix, e.g. "TileLoader" becomes "[WDW-SDK]
            // TileLoader".
            Log.i("[WDW-SDK] " + tag, message);
        }
    }

    /**
     * Send a WARNING message.
     */
    public final void warning(String tag, String message) {
        if (level <= Log.WARN) {
            Log.w("[WDW-SDK] " + tag, message);
        }
    }

    /**
     * Send an ERROR message.
     */
    public final void error(String tag, String message) {
        if (level <= Log.ERROR) {
            Log.e("[WDW-SDK] " + tag, message);
        }
    }

    /**
     * Send an ERROR message for a thrown exception.
     */
    public final void errorWithThrowable(String tag, String message, Throwable e) {
        if (level <= Log.ERROR) {
            Log.e("[WDW-SDK] " + tag, message, e);
        }
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Sets the logging level. Higher-level messages will still be logged.
     */
    public final void setLevel(LogLevel level) {

        // Null falls back to the WARN default.
        if (level == null) {
            this.level = Log.WARN;
            return;
        }

        switch (level) {
            case Error:
                this.level = Log.ERROR;
                break;
            case Warning:
                this.level = Log.WARN;
                break;
            case Info:
                this.level = Log.INFO;
                break;
            case None:
                // 99 is above every Log priority, so nothing is written.
                this.level = 99;
                break;
            default:
                this.level = Log.WARN;
        }
    }
}
