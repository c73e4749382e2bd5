/*
 * Sends a discounts information request and reports the outcome as a local broadcast.
 * postRequestInformation copies the caller's values into a service body, cleaning only the phone
 * number, and stamps it with the current UTC time. It then passes the session token and a delegate
 * to the discounts service. The delegate maps a failure status through Errors.getDiscountsError.
 * It then either broadcasts the resulting code under DISCOUNTS_REQUEST_MOREINFO or, when the token
 * has expired, logs the session out without broadcasting. Success broadcasts NoError under the
 * same action, so receivers read a single int extra to learn the outcome.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.discounts;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.highlevelmanagers.common.NotificationsIds;
import com.dalsato.mobilelogistics.lowlevelservices.DiscountsInformationBody;
import com.dalsato.mobilelogistics.lowlevelservices.DiscountsServiceInterface;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DiscountsManager implements DiscountsInterface {

    /**
     * SimpleDateFormat is not thread-safe, and this shared static instance is used on every call.
     * The time is written in UTC, as its 'Z' says, with ASCII digits.
     */
    private final static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // Without this the formatter would use the device's default zone, and the literal 'Z'
        // would then label local time as UTC.
        DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * This is the key of the int extra that carries the ErrorCodes value; receivers must read the
     * extra under this exact string.
     */
    private static String ERROR_CODE_KEY = "ERROR_CODE";

    private final Context context;
    private final SessionInterface sessionInterface;
    private final DiscountsServiceInterface discountsServiceInterface;

    public DiscountsManager(
            Context context,
            SessionInterface sessionInterface,
            DiscountsServiceInterface discountServiceManager) {

        /**
         * Hold the provided context for later sending notification broadcasts
         */
        this.context = context;

        this.discountsServiceInterface = discountServiceManager;

        this.sessionInterface = sessionInterface;
    }

    @Override
    public void postRequestInformation(@NonNull final DiscountsInformationValues discountsInformationValues) {

        final DiscountsInformationBody body = new DiscountsInformationBody();

        // Only the phone number is normalised; every other field is copied as given.
        body.phone = FormattingUtils.cleanPhoneNumber(discountsInformationValues.phone);
        body.carrier = discountsInformationValues.carrier;
        body.email = discountsInformationValues.email;
        body.mcId = discountsInformationValues.mcId;
        body.fuelDiscounts = discountsInformationValues.fuelDiscounts;
        body.tireDiscounts = discountsInformationValues.tireDiscounts;
        body.otherDiscounts = discountsInformationValues.otherDiscounts;
        body.serviceDiscounts = discountsInformationValues.serviceDiscounts;

        Date dt = new Date();
        // The timestamp records when the request is built, not when the server answers.
        String date = DateFormat.format(dt);

        // The token is read at call time. The delegate's callbacks run later, and nothing is
        // returned to this method's caller, which learns the outcome only from the broadcast.
        discountsServiceInterface.discountsRequestInfo(sessionInterface.getToken(), date, body, new ServiceBrokerDelegate() {

            @Override
            public void notifyRequestSuccess(String data) {
                // Success sends NoError (0) through the same extra as failures, so one receiver
                // can handle both.
                sendBroadcast(NotificationsIds.DISCOUNTS_REQUEST_MOREINFO, ErrorCodes.NoError);
            }

            // A 401 maps to TokenExpired and ends the session without any broadcast, so listeners
            // on this action hear nothing in that case.
            @Override
            public void notifyRequestError(int statusCode) {
                /**
                 * Map the status code to the corresponding public facing error code
                 */
                int errorCode = Errors.getDiscountsError(statusCode);

                // Only -2 maps to Offline in the discounts table; -1 maps to CannotConnectToHost and
                // is broadcast unchanged below.
                if (errorCode == ErrorCodes.Offline) {
                    // For example, status -2 maps to Offline (3001) and is sent from here.
                    sendBroadcast(NotificationsIds.DISCOUNTS_REQUEST_MOREINFO, ErrorCodes.Offline);
                }
                 else if (errorCode == ErrorCodes.TokenExpired) {
                    /**
                     * The token has expired so logout the current user
                     */
                    sessionInterface.logout();
                } else {
                    // This branch sends BadRequest (4000) for a 400, CannotConnectToHost (3000)
                    // for -1, and UnexpectedError (-1) for any status missing from the table, such
                    // as 500.
                    sendBroadcast(NotificationsIds.DISCOUNTS_REQUEST_MOREINFO, errorCode);
                }
            }
        });
    }

    private void sendBroadcast(String notificationsIdentifier, int errorCode) {

        /**
         * Broadcast the error code to any registered consumer
         */
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // A new Intent is built on each call, with the notification id as its action, so only
        // receivers registered for that exact action get it.
        Intent loadNotificationTransition = new Intent(notificationsIdentifier);
        loadNotificationTransition.putExtra(ERROR_CODE_KEY, errorCode);
        // LocalBroadcastManager delivers only within this app's process and queues delivery to the
        // main thread rather than calling receivers inline.
        localBroadcastManager.sendBroadcast(loadNotificationTransition);
    }
}
