/*
 * Stand-in for Firebase's FirebaseMessagingService: no Firebase service is reachable here, so
 * nothing pushes on its own; a message handed to the service through onMessageReceived is what
 * the app's subclass receives. onMessageReceived and onNewToken are hooks for that subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
