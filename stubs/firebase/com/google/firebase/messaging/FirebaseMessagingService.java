/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no served package here
 * offers: a plain Android Service with the two callbacks a host overrides. Nothing delivers
 * messages to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
