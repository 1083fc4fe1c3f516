package com.bosch.wdw;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bosch.wdw.impl.log.SdkLogger;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Forwards push messages and registration token updates to the WDW SDK.
 * Alternatively there exists the WDWFirebaseMessagingService that behaves like this class.
 */
public final class WDWPushHelper {
    /** The logging output tag. */
    private static final String TAG = WDWPushHelper.class.getSimpleName();

    /** The logger. */
    private static final SdkLogger LOGGER = SdkLogger.getInstance();

    /**
     * Hide the constructor.
     */
    private WDWPushHelper() {
        // Utility classes should not be instantiated.
    }

    /**
     * Forwards the received FCM push message to the WDW SDK.
     *
     * @param message
     *            the RemoteMessage from the FCM broadcast.
     * @param context
     *            the application context.
     */
    public static void forwardMessage(final RemoteMessage message, final Context context) {
        // Both arguments are required. A null here fails at once instead of later inside getData()
        // or LocalBroadcastManager.getInstance().
        if (message == null || context == null) {
            throw new IllegalArgumentException("RemoteMessage and Context should not be null");
        }

        // Log the push message.
        if (LOGGER.getLevel() <= Log.INFO) {
            // The text is built only when INFO is enabled, so at higher levels the data map is
            // never turned into a string.
            final StringBuilder b = new StringBuilder();
            b.append("From: ").append(message.getFrom()).append(", Type: ").append(message.getMessageType())
                    .append(", MessageId: ").append(message.getMessageId()).append(", Data:")
                    .append(message.getData());
            LOGGER.info(TAG, "Forwarding push to SDK: " + b.toString());
        }

        // Create a broadcast intent and send it.
        Intent intent = new Intent(WDWFirebaseMessagingService.ACTION_MESSAGE);
        // Only the "message" entry of the data map is forwarded and all other keys are dropped. If
        // the key is absent, the extra is null.
        intent.putExtra(WDWFirebaseMessagingService.EXTRA_MESSAGE, message.getData().get("message"));
        // LocalBroadcastManager delivers only inside this process, so receivers must be registered
        // with the same manager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Notifies the SDK that a new registration token is available.
     *
     * @param context
     *              application context.
     */
    public static void notifyToken(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("RemoteMessage and Context should not be null");
        }
        if (LOGGER.getLevel() <= Log.INFO) {
            LOGGER.info(TAG, "Notify SDK about now token");
        }
        // The intent has no extras. A receiver learns only that a new token exists.
        Intent intent = new Intent(WDWFirebaseMessagingService.ACTION_TOKEN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
