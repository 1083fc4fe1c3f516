package com.bosch.wdw.impl.push;

/**
 * Handles what {@link PushReceiver} receives.
 */
public interface PushEventHandler {

    /** A new registration token is available. */
    void onTokenUpdate();

    void onMessage(String message);
}
