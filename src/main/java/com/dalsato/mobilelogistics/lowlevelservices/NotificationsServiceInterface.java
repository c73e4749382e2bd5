/*
 * Declares notification service calls, each authenticated by a token: device registration reports
 * through the broker's ServiceBrokerDelegate, while deregistration, the pending acknowledgement
 * query and single-notification acknowledgement report through NotificationsServiceDelegate
 * success or error-code callbacks.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;

/***
 * DALSATO Service operations.
 */
public interface NotificationsServiceInterface {

    void pushRegisterDevice(@NonNull String dalsatoToken,
                            @NonNull DeviceRegistrationBody deviceRegistrationBody,
                            @NonNull ServiceBrokerDelegate notificationsServicepushRegisterDeviceDelegate);

    /**
     * The device is identified by its device token text rather than by a registration body.
     */
    void pushDeregisterDevice(@NonNull String dalsatoToken,
                              @NonNull String deviceToken,
                              @NonNull NotificationsServiceDelegate notificationsServicepushDeregisterDeviceDelegate);

    void pendingAck(@NonNull String dalsatoToken, @NonNull NotificationsServiceDelegate notificationsServicepushStatusDeliveredDelegate);

    void notificationsAck(@NonNull String dalsatoToken,
                          @NonNull long notificationId,
                          @NonNull NotificationsServiceDelegate notificationsServicepushStatusDelegate);
}
