/*
 * Routes the push service's token and message broadcasts to the PushEventHandler. A token action
 * triggers onTokenUpdate. A message action with a string extra reaches onMessage only if the text
 * contains every one of the substrings meta, driveId, event, uniqueId and location.
 */
package com.bosch.wdw.impl.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bosch.wdw.impl.log.SdkLogger;

/**
 * The Class PushReceiver receives the token and message broadcasts of the push service.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final SdkLogger logger = SdkLogger.getInstance();

    private static final String tag = PushReceiver.class.getSimpleName();

    private final PushEventHandler listener;

    public PushReceiver(PushEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.bosch.wdw.action.TOKEN")) {
            // Checking the level first skips building the log string when info output is off; info
            // would otherwise drop the message itself.
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "FCM Registration update.");
            }
            listener.onTokenUpdate();
        } else if (intent.getAction().equals("com.bosch.wdw.action.MESSAGE")
                && intent.getStringExtra("com.bosch.wdw.extra.MESSAGE") != null) {
            String notificationText = intent.getStringExtra("com.bosch.wdw.extra.MESSAGE");
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "NotificationText: " + notificationText);
            }
            // This is a substring check, not parsing: any text that mentions all five words
            // passes, and anything else is dropped silently.
            if (notificationText != null && notificationText.contains("meta") && notificationText.contains("driveId")
                    && notificationText.contains("event") && notificationText.contains("uniqueId")
                    && notificationText.contains("location")) {
                listener.onMessage(notificationText);
            }
        }
    }
}
