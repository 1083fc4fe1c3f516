/*
 * Stand-in for Firebase Cloud Messaging's service, which comes only as an AAR that needs Google's
 * servers. A plain Service: the SDK's subclass overrides the two callbacks, and whoever delivers
 * a token or a message calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called when a new registration token is available. */
    public void onNewToken(String token) {
    }

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
