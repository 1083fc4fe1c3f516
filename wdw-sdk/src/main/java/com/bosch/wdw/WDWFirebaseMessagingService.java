package com.bosch.wdw;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Extends the Service class in order to register for Firebase push.
 * Declare this class in your app manifest in order to receive registration tokens and messages.
 *
 * Received registration tokens and messages are forwarded to the WDW-SDK.
 *
 * @see WDWPushHelper
 */
public class WDWFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Add a BroadcastReceiver to your Class if you want to get notified if a new
     * registration token has been received.
     */
    @Deprecated
    public static final String ACTION_TOKEN = "com.bosch.wdw.action.TOKEN";

    /**
     * Add a BroadcastReceiver to your Class if you want to get notified if some
     * message has been received from Firebase.
     */
    @Deprecated
    public static final String ACTION_MESSAGE = "com.bosch.wdw.action.MESSAGE";


    /**
     * The key in the BroadcastReceivers onReceive() intent: Get the String message with intent.getStringExtra(extra_message).
     *
     * @see #ACTION_MESSAGE
     */
    @Deprecated
    public static final String EXTRA_MESSAGE = "com.bosch.wdw.extra.MESSAGE";

    /**
     * Called if a new registration token is available.
     *
     * Will be called by Firebase
     */
    @Override
    public void onNewToken(String token) {
        // The token argument is not passed on. The ACTION_TOKEN broadcast carries no token, so a
        // receiver has to obtain the current token itself.
        WDWPushHelper.notifyToken(getApplicationContext());
    }

    /**
     * Will be called by Firebase to provide a message that is
     * forwarded to the WDW-SDK.
     * @param remoteMessage Firebase remoteMessage payload
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null remoteMessage makes forwardMessage throw IllegalArgumentException on the thread
        // Firebase uses for this call.
        WDWPushHelper.forwardMessage(remoteMessage, getApplicationContext());
    }

    /**
     * Forwards the received FCM push message to the WDW SDK.
     *
     * @param message
     *            the RemoteMessage from the FCM broadcast.
     * @param context
     *            the application context.
     * @deprecated use {@link WDWPushHelper#forwardMessage(RemoteMessage, Context)}.
     */
    @Deprecated
    public static void forwardPushMessageToSDK(RemoteMessage message, Context context) {
        // Delegates unchanged, so it behaves exactly like WDWPushHelper.forwardMessage, including
        // the exception on null arguments.
        WDWPushHelper.forwardMessage(message, context);
    }
}
