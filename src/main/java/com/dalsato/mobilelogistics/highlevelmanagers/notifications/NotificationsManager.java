/*
 * Keeps an in-memory cache of pending notifications fetched from a notifications service. It
 * reports the outcome of fetch, register and deregister calls as local broadcasts: the action
 * names the operation, and the ERROR_CODE extra holds 0 on success or a code mapped from the HTTP
 * status. requestNotificationsPendingAck goes to the network only while the cache is empty and
 * otherwise answers from the cache. A successful acknowledgement drops the entry, so the cache
 * drains until the next fetch. Device registration sends the session's stored push token or,
 * failing that, the Firebase instance token, and every error handler logs the session out when the
 * mapped code means an expired token.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.NotificationPayload;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.PendingNotification;
import com.dalsato.mobilelogistics.lowlevelservices.DeviceRegistrationBody;
import com.dalsato.mobilelogistics.lowlevelservices.NotificationsServiceDelegate;
import com.dalsato.mobilelogistics.lowlevelservices.NotificationsServiceInterface;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class NotificationsManager implements NotificationsInterface {

    /**
     * Extra key under which each broadcast carries its int code; receivers read it to tell success
     * (0) from an error.
     */
    private static String ERROR_CODE_KEY = "ERROR_CODE";

    private final Context context;
    /**
     * Pending notifications in the order the service returned them; only the fetch callback fills
     * it, and an empty reply or removeNotification empties it. Whether it is empty decides if the
     * next request goes to the network.
     */
    private final List<PendingNotification> notifications;
    private final NotificationsServiceInterface notificationsServiceInterface;
    private final SessionInterface sessionInterface;
    /**
     * Payload of entry 0 as of the last request, or null when the last fetch came back empty;
     * removeNotification leaves it unchanged, so after an acknowledgement it can still point at a
     * removed notification until the next request.
     */
    private NotificationPayload firstPendingNotificationPayload;

    /**
     * Starts with an empty cache and no payload, so the first requestNotificationsPendingAck
     * always calls the service.
     */
    public NotificationsManager(final Context context,
                                final SessionInterface sessionInterface,
                                final NotificationsServiceInterface notificationServiceManager) {
        this.context = context;
        this.notificationsServiceInterface = notificationServiceManager;
        this.sessionInterface = sessionInterface;
        this.notifications = new ArrayList<>(0);
        this.firstPendingNotificationPayload = null;
    }

    /* Request for Pending Notifications */

    public void requestNotificationsPendingAck() {

        // A non-empty cache is served locally; with 2 entries cached, for example, no request is
        // made and the first payload is re-read from entry 0.
        final boolean refreshPendingNotifications = !hasPendingNotifications();

        if (refreshPendingNotifications) {
            notificationsServiceInterface.pendingAck(sessionInterface.getToken(),
                    new NotificationsServiceDelegate() {

                        @Override
                        public void notifyRequestNotificationsSuccess(final String rawNotificationsString) {

                            final Gson notificationsGson = new Gson();
                            // An empty or JSON null body makes fromJson return null, which counts
                            // as an empty reply.
                            final PendingNotification[] arrayOfPendingNotifications = notificationsGson.fromJson(rawNotificationsString, PendingNotification[].class);

                            // Arrays.asList gives a fixed-size view, which is enough here because
                            // it is only checked for emptiness and copied by addAll.
                            final List<PendingNotification> updatedPendingNotifications = arrayOfPendingNotifications == null
                                    ? new ArrayList<PendingNotification>(0) : Arrays.asList(arrayOfPendingNotifications);

                            // An empty reply clears both the cache and the payload but is still
                            // broadcast as success with code 0.
                            if (updatedPendingNotifications.isEmpty()) {
                                notifications.clear();
                                firstPendingNotificationPayload = null;
                            } else {
                                // The fetch is started only while the cache is empty, so the
                                // entries are appended to an empty list and entry 0 of the reply
                                // becomes the first payload.
                                notifications.addAll(updatedPendingNotifications);
                                firstPendingNotificationPayload = getFirstNotificationPayload();
                            }

                            // Listeners get the same action on success and error and must read the
                            // ERROR_CODE extra to tell them apart.
                            sendBroadcast("NotificationsGetPendingAck", 0);
                        }

                        @Override
                        public void notifyRequestNotificationsError(int httpCode) {
                            int error = Errors.getSettingsErrors(httpCode);
                            // An expired token ends the session, yet the error is still broadcast
                            // so listeners can react.
                            if(error == ErrorCodes.TokenExpired){
                                sessionInterface.logout();
                            }

                            sendBroadcast("NotificationsGetPendingAck", error);
                        }
                    });


        } else {
            // This branch is reached only with a non-empty cache, so the payload is refreshed from
            // entry 0 and success is broadcast without a network call.
            if (hasPendingNotifications()) {
                firstPendingNotificationPayload = getFirstNotificationPayload();
            }
            sendBroadcast("NotificationsGetPendingAck", 0);

        }
    }

    /**
     * Takes the push token from the session first; if that is null or empty, it uses
     * FirebaseInstanceId and stores that token back into the session so later calls reuse it.
     */
    public void postRegisterDevice() {

        DeviceRegistrationBody deviceRegistrationBody = new DeviceRegistrationBody();
        if (!TextUtils.isEmpty(sessionInterface.getFirebaseToken())) {
            deviceRegistrationBody.deviceToken = sessionInterface.getFirebaseToken();
        } else if (FirebaseInstanceId.getInstance().getToken() != null) {
            deviceRegistrationBody.deviceToken = FirebaseInstanceId.getInstance().getToken();
            sessionInterface.resetFirebaseToken(FirebaseInstanceId.getInstance().getToken());
        }

        // Registration is attempted only when one of the two sources produced a token.
        if (deviceRegistrationBody.deviceToken != null) {
            notificationsServiceInterface.pushRegisterDevice(
                    sessionInterface.getToken(),
                    deviceRegistrationBody,
                    new ServiceBrokerDelegate() {
                        @Override
                        public void notifyRequestSuccess(String rawNotificationsString) {
                            // Success is broadcast before the session flag that
                            // hasRegisteredDevice reads is set.
                            sendBroadcast("NotificationsRegisterDevice", 0);
                            sessionInterface.setDeviceRegistered();
                            Log.d("postRegisterDevice", "SUCCESS");
                        }

                        @Override
                        public void notifyRequestError(int httpCode) {
                            int error = Errors.getSettingsErrors(httpCode);
                            Log.d("postRegisterDevice", "ERROR");
                            // Unlike the other handlers, an expired token here logs out without
                            // broadcasting the error, so register listeners get no reply in that
                            // case.
                            if (error == ErrorCodes.TokenExpired) {
                                sessionInterface.logout();
                            } else {
                                sendBroadcast("NotificationsRegisterDevice", error);
                            }
                        }
                    });
        } else {
            // Reached when neither source had a token: no request is made and the device stays
            // unregistered, but listeners still receive code 0.
            sendBroadcast("NotificationsRegisterDevice", 0);
        }
    }

    /**
     * Sends the session's stored push token as is, with no FirebaseInstanceId fallback as in
     * registration; success clears the session's registered flag, and errors are always broadcast,
     * after logout when the token has expired.
     */
    public void postDeRegisterDevice() {

        notificationsServiceInterface.pushDeregisterDevice(
                sessionInterface.getToken(),
                sessionInterface.getFirebaseToken(),
                new NotificationsServiceDelegate() {
                    @Override
                    public void notifyRequestNotificationsSuccess(String rawNotificationsString) {
                        sendBroadcast("NotificationsDeRegisterDevice", 0);
                        sessionInterface.setDeviceDeRegistered();
                        Log.d("postDeRegisterDevice", "SUCCESS");
                    }

                    @Override
                    public void notifyRequestNotificationsError(int httpCode) {
                        int error = Errors.getSettingsErrors(httpCode);
                        Log.d("postDeRegisterDevice", "ERROR");
                        if (error == ErrorCodes.TokenExpired) {
                            sessionInterface.logout();
                        }
                        sendBroadcast("NotificationsDeRegisterDevice", error);
                    }
                });


    }

    /**
     * Acknowledgements broadcast nothing; the only visible effect of success is that every cache
     * entry with this id is removed, which can make the next requestNotificationsPendingAck fetch
     * again.
     */
    public void postNotificationsAck(final long notificationId) {

        notificationsServiceInterface.notificationsAck(sessionInterface.getToken(),
                notificationId,
                new NotificationsServiceDelegate() {
                    @Override
                    public void notifyRequestNotificationsSuccess(String rawNotificationsString) {
                        Log.d("postNotificationsAck", "SUCCESS");
                        if (hasPendingNotifications()) {
                            removeNotification(notificationId);
                        }

                    }

                    @Override
                    public void notifyRequestNotificationsError(int httpCode) {
                        int error = Errors.getSettingsErrors(httpCode);
                        Log.d("postNotificationsAck", "ERROR " + error);
                        // A failed acknowledgement leaves the entry cached, so the cache stays
                        // non-empty and the next request answers from it.
                        if (error == ErrorCodes.TokenExpired) {
                            sessionInterface.logout();
                        }
                    }
                });
    }

    /**
     * Returns the cached payload without checking the list; it is null before the first non-empty
     * fetch and after an empty one.
     */
    public NotificationPayload getFirstPendingNotificationPayload() {
        return firstPendingNotificationPayload;
    }

    public boolean hasFirstPendingNotificationPayload() {
        return (firstPendingNotificationPayload != null);
    }

    public boolean hasPendingNotifications() {
        return !notifications.isEmpty();
    }

    /**
     * Reads the session's flag, which this class sets after a successful registration and clears
     * after a successful deregistration.
     */
    public boolean hasRegisteredDevice(){
        return sessionInterface.isRegisteredToPushNotifications();
    }

    /**
     * Requires a non-empty cache, otherwise get(0) throws IndexOutOfBoundsException; both callers
     * reach it only with entries present.
     */
    private NotificationPayload getFirstNotificationPayload() {

        return notifications.get(0).payload;
    }

    /**
     * Removes every entry whose payload id matches, so duplicates go together, and does nothing
     * when none match; the iterator's remove avoids ConcurrentModificationException while
     * scanning.
     */
    public void removeNotification(final long notificationId) {

        for (final Iterator<PendingNotification> iterator = notifications.iterator(); iterator.hasNext(); ) {
            PendingNotification notification = iterator.next();

            if (notification.payload.notificationId == notificationId) {
                iterator.remove();
            }
        }
    }

    /**
     * The action string is the operation name and the code goes under ERROR_CODE_KEY;
     * LocalBroadcastManager keeps delivery inside this app's process.
     */
    private void sendBroadcast(@NonNull final String notificationsIdentifier, int error) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcastManager.sendBroadcast(intent);
    }

}
