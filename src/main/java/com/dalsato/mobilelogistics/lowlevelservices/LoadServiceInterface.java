package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;

public interface LoadServiceInterface {

    /**
     * Loads are identified by driver, load id and version; the version lets the server tell which
     * revision the driver holds.
     */
    void loadGet(@NonNull String driverId, @NonNull String loadId, @NonNull Long loadVersion,
                 ServiceBrokerDelegate delegate);
    void loadGetAsPreviousDriver(@NonNull String driverId, @NonNull String loadId, @NonNull Long loadVersion,
                                 ServiceBrokerDelegate delegate);
    void loadUpdates (@NonNull String driverId, @NonNull String lastUpdatedTime,
                      ServiceBrokerDelegate delegate);
    void loads(@NonNull String driverId, @NonNull String date,
               ServiceBrokerDelegate delegate);


    /**
     * The acknowledgement calls take the version the driver received so the server can match it to
     * the sent update.
     */
    void loadUpdatedAck (@NonNull String driverId, @NonNull String loadId, @NonNull Long loadVersion,
                         @NonNull ServiceBrokerDelegate delegate);

    /**
     * Critical alert calls report to a LoadsServiceDelegate instead of the broker delegate, so
     * they receive an HTTP status code on error.
     */
    void loadCriticalAlert(@NonNull String driverId, @NonNull String loadId, @NonNull CriticalAlertBody criticalAlert,
                           @NonNull LoadsServiceDelegate delegate);

    void loadCriticalAlertAddImage(@NonNull String driverId,
                                   @NonNull String loadId,
                                   @NonNull CriticalAlertImageBody criticalAlertImage,
                                   LoadsServiceDelegate delegate);

    /**
     * Submit refers to an alert already created, by its alert id and type.
     */
    void loadCriticalAlertSubmit(@NonNull String driverId,
                                   @NonNull String loadId,
                                   @NonNull Long alertId,
                                   @NonNull Integer alertType,
                                   @NonNull LoadsServiceDelegate delegate);

    /**
     * The load id here is a Long, unlike the String load ids used by the other calls.
     */
    void loadUpdateLocation(@NonNull String driverId,
                               @NonNull Long loadId,
                               @NonNull LocationUpdateBody locationUpdateBody,
                               @NonNull ServiceBrokerDelegate delegate);

    void loadsEventsDeparted(@NonNull EventStepValues eventStepValues,
                                       @NonNull ServiceBrokerDelegate delegate);

    void loadsEventsArrived(@NonNull EventStepValues eventStepValues,
                               @NonNull ServiceBrokerDelegate delegate);

    void loadCancellationAck(@NonNull String driverId, @NonNull String loadId, @NonNull Long loadVersion,
                             @NonNull ServiceBrokerDelegate delegate);

    void loadReAssignmentAck(@NonNull String driverId, @NonNull String loadId, @NonNull Long loadVersion,
                             @NonNull ServiceBrokerDelegate delegate);

    /**
     * Start, unstart, accept, decline and finish also carry the carrier integrator key alongside
     * the driver and load ids.
     */
    void loadsSetStarted(@NonNull String driverId,
                         @NonNull String loadId,
                         @NonNull Long carrierIntegratorKey,
                         @NonNull ServiceBrokerDelegate delegate);

    void loadsSetUnStarted(@NonNull String driverId,
                         @NonNull String loadId,
                         @NonNull Long carrierIntegratorKey,
                         @NonNull ServiceBrokerDelegate delegate);

    /**
     * The delegate is not marked NonNull on some calls, but no call here is documented as
     * accepting null.
     */
    void loadsPendingAck(@NonNull String driverId,
                           @NonNull String loadId,
                           ServiceBrokerDelegate delegate);

    void loadAccept(@NonNull String driverId,
                           @NonNull String loadId,
                           @NonNull Long carrierIntegratorKey,
                           ServiceBrokerDelegate delegate);

    void loadDecline(@NonNull String driverId,
                           @NonNull String loadId,
                           @NonNull Long carrierIntegratorKey,
                           @NonNull DeclineReasonBody declineReason,
                           ServiceBrokerDelegate delegate);

    void loadFinish(@NonNull String driverId,
                    @NonNull String loadId,
                    @NonNull Long carrierIntegratorKey,
                    ServiceBrokerDelegate delegate);
}
