/*
 * Keeps the device's Firebase token registered at the push server and passes pushed messages and
 * availability changes on to every UpdateListener. start hooks a PushReceiver to local broadcasts
 * for the token and message actions, registers the NetworkReceiver and queues a registration. stop
 * undoes all three and queues a deregistration. Registration and deregistration run as tasks on
 * one single-thread executor, so they finish in the order they were queued. The NetworkReceiver
 * drives push through the anonymous AvailabilityController: it reads the started flag, asks for a
 * new registration and fans availability out to the listeners.
 */
package com.bosch.wdw.impl.push;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bosch.wdw.Availability;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.impl.log.SdkLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Push: registers the device's Firebase token at the push server, receives the pushed messages
 * and follows the connectivity. Registration and deregistration run off the main thread, one
 * after the other.
 */
public final class PushServiceImpl implements UpdateSource, PushEventHandler {

    private static final SdkLogger logger = SdkLogger.getInstance();

    private static final String tag = PushServiceImpl.class.getSimpleName();

    private final Context context;
    private final PushConfig config;
    /**
     * Copy-on-write so the executor thread can iterate while other threads add or remove
     * listeners; adding the same listener twice keeps one entry.
     */
    private final Set<UpdateListener> listeners = new CopyOnWriteArraySet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PushReceiver pushReceiver = new PushReceiver(this);
    private final NetworkReceiver networkReceiver;

    /** Whether the device is registered; only the executor changes it. */
    private volatile boolean started;
    /**
     * Written and read only inside executor tasks, so the single thread orders its accesses
     * without volatile.
     */
    private String registeredToken;

    private final AvailabilityController controller = new AvailabilityController() {
        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public void start() {
            register();
        }

        @Override
        public void setAvailability(final Availability availability) {
            for (final UpdateListener listener : listeners) {
                listener.onAvailabilityChanged(availability);
            }
        }
    };

    public PushServiceImpl(final Context context, final PushConfig config) {
        this.context = context;
        this.config = config;
        // The NetworkReceiver gets the controller rather than this object, so it reaches only
        // those three operations.
        networkReceiver = new NetworkReceiver(controller, context);
    }

    @Override
    public void start() {
        final IntentFilter filter = new IntentFilter("com.bosch.wdw.action.TOKEN");
        filter.addAction("com.bosch.wdw.action.MESSAGE");
        LocalBroadcastManager.getInstance(context).registerReceiver(pushReceiver, filter);
        networkReceiver.register();
        register();
    }

    @Override
    public void stop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pushReceiver);
        networkReceiver.unregister();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A registration that failed left started false, so no deregistration is sent for
                // it; because this task runs after any earlier registration task, it sees that
                // task's result.
                if (started) {
                    started = false;
                    try {
                        PushRegistration.deregister(registeredToken, config);
                    } catch (final IOException e) {
                        logger.errorWithThrowable(tag, "Push deregistration failed", e);
                    }
                }
            }
        });
    }

    @Override
    public void addListener(final UpdateListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(final UpdateListener l) {
        listeners.remove(l);
    }

    @Override
    public List<com.bosch.wdw.Error> getErrors() {
        final List<com.bosch.wdw.Error> errors = new ArrayList<>();
        // Only the INTERNET permission is checked; with it granted the returned list is empty.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            logger.error(tag, "Internet permission not granted");
            errors.add(com.bosch.wdw.Error.MissingPermission);
        }
        return errors;
    }

    @Override
    public void onTokenUpdate() {
        // Queues a fresh registration, which reads the current token from Firebase rather than
        // taking it from the broadcast.
        register();
    }

    @Override
    public void onMessage(final String message) {
        for (final UpdateListener listener : listeners) {
            listener.onServerMessage(message);
        }
    }

    /**
     * Registers the current token; success makes push AVAILABLE, failure UNAVAILABLE.
     */
    private void register() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String token = FirebaseInstanceId.getInstance().getToken();
                try {
                    PushRegistration.register(token, config);
                    registeredToken = token;
                    // started becomes true only after the server accepted the token, and a later
                    // failed registration does not reset it.
                    started = true;
                    controller.setAvailability(Availability.AVAILABLE);
                } catch (final IOException | JSONException e) {
                    // Any failure, including a later re-registration, reports UNAVAILABLE to the
                    // listeners without touching started or registeredToken.
                    controller.setAvailability(Availability.UNAVAILABLE);
                }
            }
        });
    }
}
