/*
 * Implements WDWClient by wiring an availability service, a warning pipeline, an optional push
 * update source and a message builder together, and relaying their events to the app's
 * WDWClientCallback. The constructor builds every part from ClientConfig. startMonitoring runs the
 * startup diagnostics and checks, then registers the three private listeners and starts their
 * sources, and stopMonitoring undoes this. Area and push availability are merged through
 * availabilityTracker, and the callback is told only when the merged value differs from the last
 * one stored. Each callback call runs on a cached thread pool, so app code runs off the event's
 * thread, and any exception it throws is logged rather than propagated.
 */
package com.bosch.wdw.impl;

import android.content.Context;
import android.util.Log;

import com.bosch.wdw.Availability;
import com.bosch.wdw.Error;
import com.bosch.wdw.MessageEvaluator;
import com.bosch.wdw.WDWClient;
import com.bosch.wdw.WDWClientCallback;
import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.core.AvailabilityListener;
import com.bosch.wdw.impl.core.AvailabilityService;
import com.bosch.wdw.impl.core.AvailabilityServiceImpl;
import com.bosch.wdw.impl.motion.values.MotionValues;
import com.bosch.wdw.impl.parser.JsonParser;
import com.bosch.wdw.impl.log.SdkLogger;
import com.bosch.wdw.impl.push.UpdateSource;
import com.bosch.wdw.impl.push.PushServiceImpl;
import com.bosch.wdw.impl.push.UpdateListener;
import com.bosch.wdw.impl.report.ObservedDataSerializer;
import com.bosch.wdw.impl.report.model.ObservedData;
import com.bosch.wdw.impl.me.DefaultMessageEvaluator;
import com.bosch.wdw.impl.warning.WarningPipelineImpl;
import com.bosch.wdw.impl.warning.WarningPipeline;
import com.bosch.wdw.impl.warning.WarningListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Implementation of the WDW client API.
 * This class connects to the other implementations
 * made to realise the API.
 */
public class WDWClientImpl implements WDWClient {

    /** The available tracker. */
    private final AvailabilityTracker availabilityTracker = new AvailabilityTracker();

    /** If the client is currently monitoring. */
    private boolean monitoring;

    /** The pushService to send push notifications. */
    private UpdateSource pushService;

    /** The area monitor. */
    private final AvailabilityService areaMonitor;

    /** The message builder. */
    private final MessageBuilder messageBuilder;

    /** The message handler. */
    private final WarningPipeline messageHandler;

    /** The current availability. */
    private Availability availability = Availability.UNAVAILABLE;

    /** The startup checker. */
    private final StartupChecker startupChecker;

    /** The WDWConfig Callback. */
    private final WDWClientCallback clientCallback;

    /** The logger. */
    private static final SdkLogger logger = SdkLogger.getInstance();

    /** The logging tag. */
    private static final String logTag = WDWClientImpl.class.getSimpleName();

    /** The jsonParser. */
    private final JsonParser jsonParser = new JsonParser();

    /** Execute tasks concurrently. */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * WDWClientImpl constructor.
     *
     * @param context
     *            the application context
     * @param config
     *            the configuration for the WDWClientImpl
     */
    public WDWClientImpl(final Context context, final ClientConfig config) {
        startupChecker = new StartupChecker(context, config);

        // Configure logger before doing anything more...
        if (config.getLogLevel() != null) {
            // This sets the level on the shared Logger instance, so it affects every class that
            // uses SdkLogger.getInstance().
            logger.setLevel(config.getLogLevel());
        }

        messageBuilder = new MessageBuilder(config.getFleetId());
        clientCallback = config.getCallback();
        // When the app never set countries, ClientConfig supplies WDWBuilder.ALL here.
        areaMonitor = new AvailabilityServiceImpl(context, config.getSupportedCountries());
        final MessageEvaluator messageEvaluator = config.getMessageEvaluator();
        
        // If no message evaluator is provided, the internal message evaluation is used
        if (messageEvaluator == null) {
        	// The default evaluator is stored in a WarningPipeline field, so it serves as the
        	// whole pipeline. A custom MessageEvaluator is instead wrapped in WarningPipelineImpl.
        	messageHandler = new DefaultMessageEvaluator(context);
        } else {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Using external message evaluation");
            }
            messageHandler = new WarningPipelineImpl(messageEvaluator);
        }

        // If Config is null, WDW Library can be used without Push Notifications
        if (config.getPushConfig() == null) {
            // With no push config, the push side is marked AVAILABLE up front, so the merged
            // availability then depends on area updates alone. pushService stays null, and
            // startMonitoring, stopMonitoring and runStartupChecks all check for that.
            availabilityTracker.updatePushAvailability(Availability.AVAILABLE);
            return;
        }

        // Created here but not started; startMonitoring attaches pushListener and starts it only
        // after the startup checks pass.
        pushService = new PushServiceImpl(context, config.getPushConfig());
    }

    @Override
    public void evaluateMessage(final String serverMessage) {
        // Parses and evaluates on the caller's thread without checking whether monitoring is on; a
        // JSON parse failure is logged and the message is dropped.
        try {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Evaluating server message: " + serverMessage);
            }
            messageHandler.evaluate(jsonParser.parse(serverMessage));
        } catch (final JSONException e) {
            logger.error(logTag, "Failed to parse incoming message: " + e.getMessage());
        }
    }

    @Override
    public Availability getAvailability() {
        // Reads the tracker directly, not the availability field, which only the listeners update.
        return availabilityTracker.getAvailability();
    }

    @Override
    public synchronized void startMonitoring() {
        if (logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Starting to monitor");
        }

        if (!monitoring) {
            // Diagnostics are logged again on every start attempt, including attempts that then
            // fail the checks.
            startupChecker.logStartupDiagnostics();

            final List<Error> errors = startupChecker.runStartupChecks(pushService);

            // Each error is posted to the callback, and each notifyError call also runs
            // stopMonitoring, which only logs "already stopped" because monitoring is still false.
            // Nothing was registered, so startMonitoring can simply be called again later.
            if (!errors.isEmpty()) {
                for (final Error error : errors) {
                    notifyError(error);
                }
                return;
            }
            // Each listener is attached before its source is started, so events raised while
            // starting still reach this client.
            areaMonitor.addListener(areaListener);
            areaMonitor.start();
            messageHandler.addListener(warningListener);
            messageHandler.start();
            if (pushService != null) {
                pushService.addListener(pushListener);
                pushService.start();
            }
            // Set only after every source has started, so a failed start leaves the client in the
            // stopped state.
            monitoring = true;
        } else {
            logger.warning(logTag, "WDW-SDK is already started. Please call stopMonitoring() first.");
        }
    }

    @Override
    public synchronized void stopMonitoring() {
        if (monitoring) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Stopping to monitor");
            }
            // The area and push sources are stopped before their listeners are removed, while the
            // warning pipeline loses its listener first and is stopped afterwards.
            areaMonitor.stop();
            areaMonitor.removeListener(areaListener);
            messageHandler.removeListener(warningListener);
            messageHandler.stop();
            if (pushService != null) {
                pushService.stop();
                pushService.removeListener(pushListener);
            }
            monitoring = false;
        } else {
            logger.warning(logTag, "WDW-SDK is already stopped. Please call startMonitoring() first.");
        }
    }

    /**
     * Notify clientCallback via handler about error.
     *
     * @param error
     *            error which occurred
     */
    protected final void notifyError(final Error error) {
        // Posts the error to the callback asynchronously and then stops monitoring synchronously
        // on the current thread, so the SDK may already be stopped when the app hears of the
        // error. Later errors only log the "already stopped" warning.
        logger.error(logTag, "Notifying about error: " + error);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown here, including one from a config without a callback,
                    // is caught and logged so that the pool thread carries on.
                    clientCallback.onErrorOccured(error);
                } catch (final Exception e) {
                    logger.errorWithThrowable(logTag, "Notifying error failed", e);
                }
            }
        });
        logger.error(logTag, "SDK will be stopped.");
        stopMonitoring();
    }

    /**
     * Notify clientCallback via handler about changed availability.
     *
     * @param availability
     *            the current availability
     */
    protected final void notifyAvailabilityChanged(final Availability availability) {
        // The executor is a cached thread pool, so tasks posted close together can run in
        // parallel, and the app may receive callbacks in a different order than they were posted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logger.getLevel() <= Log.INFO) {
                        logger.info(logTag, "Notifying about availability change: " + availability);
                    }
                    clientCallback.onAvailabilityChanged(availability);
                } catch (final Exception e) {
                    logger.errorWithThrowable(logTag, "Notifying availability failed", e);
                }
            }
        });
    }

    /**
     * Notify clientCallback via handler about new warning.
     *
     * @param warning
     *            warning which occurred
     */
    protected final void notifyWarning(final WarningEvent warning) {
        // Only non-null warnings reach this method, because warningListener filters out nulls.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logger.getLevel() <= Log.INFO) {
                        logger.info(logTag, "Notifying about warning: " + warning);
                    }
                    clientCallback.onWarningReceived(warning);
                } catch (final Exception e) {
                    logger.errorWithThrowable(logTag, "Notifying warning failed", e);
                }
            }
        });
    }

    /**
     * Notify clientCallback via handler about entering area.
     */
    protected final void notifyAreaEntered() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logger.getLevel() <= Log.INFO) {
                        logger.info(logTag, "Notifying about area entered");
                    }
                    clientCallback.onAreaEntered();
                } catch (final Exception e) {
                    logger.errorWithThrowable(logTag, "Notifying entering area failed", e);
                }
            }
        });
    }

    /**
     * Notify clientCallback via handler about leaving area.
     */
    protected final void notifyAreaLeft() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logger.getLevel() <= Log.INFO) {
                        logger.info(logTag, "Notifying about area left");
                    }
                    clientCallback.onAreaLeft();
                } catch (final Exception e) {
                    logger.errorWithThrowable(logTag, "Notifying leaving area failed", e);
                }
            }
        });
    }

    /**
     * Notify clientCallback via handler about new data collected.
     *
     * @param jsonData
     *          string in json format
     */
    protected final void notifyDataCollected(final String jsonData) {
        // jsonData is already serialized on the event thread, so this task only logs the string
        // and hands it to the app.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logger.getLevel() <= Log.INFO) {
                        logger.info(logTag, "Notifying about new data available: " + jsonData);
                    }
                    clientCallback.onDataCollected(jsonData);
                } catch (final Exception e) {
                    logger.errorWithThrowable(logTag, "Notifying data available failed", e);
                }
            }
        });
    }

    /** The area listener. */
    private final AvailabilityListener areaListener = new AvailabilityListener() {
        /** The local logging tag. */
        private final String tag = AvailabilityListener.class.getSimpleName();

        @Override
        public void onAvailabilityChanged(final Availability areaAvailability) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Update availability: " + areaAvailability);
            }
            // The returned value is the tracker's overall availability, not areaAvailability itself.
            final Availability availability = availabilityTracker.updateAreaAvailability(areaAvailability);
            if (!WDWClientImpl.this.availability.equals(availability)) {
                WDWClientImpl.this.availability = availability;
                notifyAvailabilityChanged(WDWClientImpl.this.availability);
            }
        }

        @Override
        public void onStateChanged(final MotionValues motionValues) {
            // motionValues must not be null; its getters are called when INFO is on and it is
            // passed to buildMessage.
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Updated Rotation: " + motionValues.getRotationValues());
                logger.info(tag, "Updated Acc: " + motionValues.getAccelerationValues());
                logger.info(tag, "Updated Loc: " + motionValues.getLocation());
            }

            // Build the outgoing message
            final ObservedData message = messageBuilder.buildMessage(motionValues);

            // Notify clientCallback if message is not null
            if (message != null) {
                try {
                    // Serialization happens on the listener's thread and only delivery is
                    // asynchronous. A null message or a JSON failure means the app receives
                    // nothing for this update.
                    notifyDataCollected(ObservedDataSerializer.toJson(message));
                } catch (final JSONException e) {
                    logger.error(tag, "Failed to generate JSON output: " + e.getMessage());
                }
            }
        }

        @Override
        public void onTripEvent(final TripId area, final String geofenceId, final String country) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Update area entered: " + area);
            }
            // The app is notified first and the warning pipeline next, then the builder is given
            // the area. The notification is asynchronous, so the app's handler may run before or
            // after setArea.
            notifyAreaEntered();
            messageHandler.onTripRecord(area);
            // Later outgoing messages carry this area, geofence id and country until clearArea is
            // called.
            messageBuilder.setArea(area, geofenceId, country);
        }

        @Override
        public void onTripUpdate(final TripId area) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Update area left: " + area);
            }
            // The area is cleared before the app hears of leaving, so data built afterwards no
            // longer carries the old area, geofence id or country.
            messageBuilder.clearArea();
            notifyAreaLeft();
        }

        @Override
        public void onError(final Error error) {
            // An error from the area service stops monitoring entirely through notifyError, just
            // like a failed startup check.
            notifyError(error);
        }
    };

    /** The warning listener. */
    private final WarningListener warningListener = new WarningListener() {
        @Override
        public void onWarning(final WarningEvent warningEvent) {
            // Null warning events are dropped silently rather than passed to the callback.
            if (warningEvent != null) {
                notifyWarning(warningEvent);
            }
        }
    };

    /** The push listener. */
    private final UpdateListener pushListener = new UpdateListener() {
        /** The local logging tag. */
        private final String tag = UpdateListener.class.getSimpleName();

        @Override
        public void onAvailabilityChanged(final Availability pushAvailability) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Update availability: " + pushAvailability);
            }
            // Uses the same pattern as the area listener: the push value goes into the tracker,
            // and the app hears only about a changed merged value.
            final Availability availability = availabilityTracker.updatePushAvailability(pushAvailability);
            if (!WDWClientImpl.this.availability.equals(availability)) {
                WDWClientImpl.this.availability = availability;
                notifyAvailabilityChanged(WDWClientImpl.this.availability);
            }
        }

        @Override
        public void onServerMessage(final String serverMessage) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Update serverMessage: " + serverMessage);
            }
            try {
                // Takes the same parse-and-evaluate path as evaluateMessage, but on failure the
                // log names only the invalid format, without the exception text.
                messageHandler.evaluate(jsonParser.parse(serverMessage));
            } catch (final JSONException e) {
                logger.error(tag, "Servermessage contains invalid JSON format");
            }
        }
    };

}
