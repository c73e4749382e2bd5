/*
 * Declares the calls the app makes to the load server for a driver. They fetch one load, the list
 * of loads or their updates, and acknowledge updates, cancellations and reassignments. They also
 * raise critical alerts with images, send locations and arrival or departure events, and move a
 * load through accept, decline, start, unstart and finish. Every method returns nothing and hands
 * its outcome to the delegate passed in.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;

public interface LoadServiceInterface {

    /**
     * Every call carries the driver's session token and a timestamp, which are sent as request
     * headers; a single load is named by its id.
     */
    void loadGet(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId,
                 ServiceBrokerDelegate delegate);
    void loadGetAsPreviousDriver(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId,
                                 ServiceBrokerDelegate delegate);
    void loadUpdates (@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp,
                      ServiceBrokerDelegate delegate);
    void loads(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp,
               ServiceBrokerDelegate delegate);


    /**
     * Tells the server that the driver now holds the load's latest data.
     */
    void loadUpdatedAck (@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId,
                         @NonNull ServiceBrokerDelegate delegate);

    /**
     * The three critical-alert calls report through LoadsServiceDelegate rather than the broker
     * delegate, so their results arrive as a raw response body or an int HTTP error code.
     */
    void loadCriticalAlert(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull CriticalAlertBody criticalAlert,
                           @NonNull LoadsServiceDelegate delegate);

    void loadCriticalAlertAddImage(@NonNull String dalsatoToken,
                                   @NonNull String dalsatoTimeStamp,
                                   @NonNull CriticalAlertImageBody criticalAlertImage,
                                   LoadsServiceDelegate delegate);

    /**
     * Submit refers to an alert already created, by its load id and alert id.
     */
    void loadCriticalAlertSubmit(@NonNull String dalsatoToken,
                                   @NonNull String dalsatoTimeStamp,
                                   @NonNull Long loadId,
                                   @NonNull Integer criticalAlertId,
                                   @NonNull LoadsServiceDelegate delegate);

    /**
     * Takes no timestamp argument; the timestamp header comes from the location body.
     */
    void loadUpdateLocation(@NonNull String dalsatoToken,
                               @NonNull Long loadId,
                               @NonNull LocationUpdateBody locationUpdateBody,
                               @NonNull ServiceBrokerDelegate delegate);

    /**
     * Unlike the other calls, the departed and arrived events take no token or timestamp
     * arguments, only the step values and the delegate.
     */
    void loadsEventsDeparted(@NonNull EventStepValues eventStepValues,
                                       @NonNull ServiceBrokerDelegate delegate);

    void loadsEventsArrived(@NonNull EventStepValues eventStepValues,
                               @NonNull ServiceBrokerDelegate delegate);

    void loadCancellationAck(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId,
                             @NonNull ServiceBrokerDelegate delegate);

    void loadReAssignmentAck(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId,
                             @NonNull ServiceBrokerDelegate delegate);

    /**
     * Start, unstart, accept, decline and finish change the load's state, so the broker may keep
     * them to send again later.
     */
    void loadsSetStarted(@NonNull String dalsatoToken,
                         @NonNull String dalsatoTimeStamp,
                         @NonNull Long loadId,
                         @NonNull ServiceBrokerDelegate delegate);

    void loadsSetUnStarted(@NonNull String dalsatoToken,
                         @NonNull String dalsatoTimeStamp,
                         @NonNull Long loadId,
                         @NonNull ServiceBrokerDelegate delegate);

    void loadsPendingAck(@NonNull String dalsatoToken,
                           @NonNull String dalsatoTimeStamp,
                           ServiceBrokerDelegate delegate);

    void loadAccept(@NonNull String dalsatoToken,
                           @NonNull String dalsatoTimeStamp,
                           @NonNull Long loadId,
                           ServiceBrokerDelegate delegate);

    /**
     * Decline is the only state change that carries a body, the reason; accept, start, unstart and
     * finish send just the load id.
     */
    void loadDecline(@NonNull String dalsatoToken,
                           @NonNull String dalsatoTimeStamp,
                           @NonNull Long loadId,
                           @NonNull DeclineReasonBody declineReason,
                           ServiceBrokerDelegate delegate);

    /**
     * Nothing in this interface orders these calls. Accept, start and finish share the same token,
     * timestamp and load id inputs, so the caller keeps the sequence.
     */
    void loadFinish(@NonNull String dalsatoToken,
                    @NonNull String dalsatoTimeStamp,
                    @NonNull Long loadId,
                    ServiceBrokerDelegate delegate);
}
