/*
 * Carries error show and hide requests as in-process broadcasts from any sender to any registered
 * receivers. Senders call show or hide, which build an Intent with one fixed action plus extras.
 * Receivers register with a filter for that same action and read the action extra to choose what
 * to do. LocalBroadcastManager keeps registered receivers until they are unregistered, so each
 * register needs a matching unregister.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public final class ErrorNotifications {
    /**
     * The same string is the Intent action on send and the filter action on register, so the two
     * always match.
     */
    public static final String ERROR_NOTIFICATION = "ErrorNotification";
    public static final String ERROR_DATA_MESSAGE_KEY = "ErrorNotificationDataMessage";
    public static final String ERROR_DATA_ACTION_KEY = "ErrorNotificationDataAction";
    /**
     * Values of the ERROR_DATA_ACTION_KEY extra. A receiver switches on it to show or hide.
     */
    public static final int ERROR_DATA_ACTION_SHOW = 0;
    public static final int ERROR_DATA_ACTION_HIDE = 1;

    private static final String TAG = ErrorNotifications.class.getSimpleName();

    public static void register(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        Log.d(TAG, "Registered to error notifications " + receiver);
        // LocalBroadcastManager delivers only within this app's process. getInstance returns the
        // one manager for the application, so any Context reaches the same receivers.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ERROR_NOTIFICATION));
    }

    public static void unregister(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        Log.d(TAG, "Unregistered from error notifications " + receiver);
        // Removes the receiver from every filter it was registered with, not only the error
        // filter.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void hide(@NonNull Context context) {
        Log.d(TAG, "Hide notification fired.");
        Intent errorIntent = new Intent(ERROR_NOTIFICATION);
        errorIntent.putExtra(ERROR_DATA_ACTION_KEY, ERROR_DATA_ACTION_HIDE);
        // sendBroadcast is asynchronous: receivers run later on the main thread, not inside this
        // call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }

    public static void show(@NonNull Context context, @NonNull String errorMessage) {
        Log.d(TAG, "Show notification fired.");
        Intent errorIntent = new Intent(ERROR_NOTIFICATION);
        errorIntent.putExtra(ERROR_DATA_ACTION_KEY, ERROR_DATA_ACTION_SHOW);
        // Only show broadcasts carry the message extra, so receivers should read it just for
        // ERROR_DATA_ACTION_SHOW.
        errorIntent.putExtra(ERROR_DATA_MESSAGE_KEY, errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }
}
