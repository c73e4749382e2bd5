package com.dalsato.mobilelogistics.highlevelmanagers.notifications;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages sent to this device. Each one tells that the driver's loads changed, so
 * the loads manager asks the server for the driver's updates; Home, listening for their result,
 * opens the screen that the first update needs.
 */
public class NotificationsMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MobileLogisticsApplication.instance.getLoadInterface().getUpdatesFromNotifications();
    }
}
