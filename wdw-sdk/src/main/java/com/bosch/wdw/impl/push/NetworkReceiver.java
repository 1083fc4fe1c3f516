/*
 * Listens for connectivity broadcasts and acts on the push AvailabilityController only when the
 * connected state flips. register must run before any broadcast arrives, and unregister undoes it.
 * onReceive compares the current network state with the connected flag and calls
 * updateAvailability on each transition, which either starts the controller or sets its
 * availability.
 */
package com.bosch.wdw.impl.push;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bosch.wdw.Availability;
import com.bosch.wdw.impl.log.SdkLogger;

/**
 * The Class NetworkReceiver watches connectivity changes and updates the push availability accordingly.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private static final SdkLogger logger = SdkLogger.getInstance();

    private static final String tag = NetworkReceiver.class.getSimpleName();

    /**
     * Starts false, so the first connected broadcast counts as a transition while a first
     * disconnected one changes nothing.
     */
    private boolean connected = false;

    private final Context context;

    private final AvailabilityController controller;

    public NetworkReceiver(AvailabilityController controller, Context context) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * Registers network receiver.
     */
    final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Unregisters network receiver.
     */
    final void unregister() {
        // Unregistering a receiver that is not registered throws. The exception is logged as a
        // warning and swallowed, so calling unregister twice does not propagate an error.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            logger.warning(tag, "Receiver is already unregistered: " + e.getMessage());
        }
    }

    /**
     * Is called after the network state changed and updates the availability on changes, see {@link #updateAvailability(boolean)}
     *
     * @param context the context
     * @param intent  the intent
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without extras are ignored and leave connected unchanged.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        // Without the ACCESS_NETWORK_STATE permission, networkInfo stays null, so the network is
        // always treated as disconnected.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        if (networkInfo != null && networkInfo.isConnected()) {
            if (!connected) {
                updateAvailability(true);
            }
            connected = true;
        } else {

            if (connected) {
                updateAvailability(false);
            }
            connected = false;
        }
    }

    private void updateAvailability(boolean available) {

        // The third check runs after start. If start leaves the controller started, the same call
        // also sets it to AVAILABLE.
        if (available && !controller.isStarted()) {
            controller.start();
        }

        if (!available && controller.isStarted()) {
            controller.setAvailability(Availability.UNAVAILABLE);
        }

        if (available && controller.isStarted()) {
            controller.setAvailability(Availability.AVAILABLE);
        }
    }
}
