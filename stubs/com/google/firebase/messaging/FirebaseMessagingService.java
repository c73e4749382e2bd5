// Stand-in for Firebase Cloud Messaging's service base class, which cannot run here: the push service
// delivers a message by starting the app's service (declared for com.google.firebase.MESSAGING_EVENT)
// with an intent, and this base hands the intent's extras to onMessageReceived as the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent == null ? null : intent.getExtras();
        onMessageReceived(new RemoteMessage(data == null ? new Bundle() : data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
