/*
 * Contract for a component that fetches and caches pending notifications, registers or removes
 * this device for push delivery, acknowledges a notification by id, and answers queries about the
 * cached state.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.notifications;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.NotificationPayload;

public interface NotificationsInterface {

    void requestNotificationsPendingAck();

    void postRegisterDevice();

    void postDeRegisterDevice();

    void postNotificationsAck(long notificationId);

    NotificationPayload getFirstPendingNotificationPayload();

    boolean hasFirstPendingNotificationPayload();

    boolean hasPendingNotifications();

    boolean hasRegisteredDevice();

    void removeNotification(long notificationId);
}
