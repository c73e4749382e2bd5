/*
 * Sends and receives in-process navigation requests over LocalBroadcastManager. Each goto or show
 * method builds an intent with the one action NAVIGATION_NOTIFICATION and puts an int action code
 * under NAVIGATION_DATA_ACTION_KEY. It then broadcasts a copy of that intent made with the Intent
 * copy constructor. A receiver added through register gets every one of these broadcasts and must
 * branch on the action code to tell them apart. Load details is the only request that carries more
 * data, a long load id. Receivers should be passed to unregister with the same instance they were
 * registered with.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public final class HomeNavigationNotifications {

    /**
     * Log tag taken from the simple class name; only the logout, home, settings and load-details
     * senders and the register calls write logs with it.
     */
    private static final String TAG = HomeNavigationNotifications.class.getSimpleName();
    /**
     * Intent action shared by every sender and by the filter in register; changing it on one side
     * only would silently stop all delivery.
     */
    public static final String NAVIGATION_NOTIFICATION = "NavigationNotification";
    /**
     * Extra key for the int action code; receivers must read it with getIntExtra, since the codes
     * below are put as ints.
     */
    public static final String NAVIGATION_DATA_ACTION_KEY = "NavigationNotificationDataAction";
    /**
     * Extra key for the long load id, set only by gotoLoadDetails; receivers must read it with
     * getLongExtra.
     */
    public static final String NAVIGATION_DATA_LOADID_KEY = "NavigationNotificationDataLoadId";

    /**
     * Action codes are grouped by tens, with related screens sharing a decade: for example 20 and
     * 21 for loads, and 50, 51 and 52 for the phone change steps. Each value must stay distinct,
     * because a receiver tells requests apart by this number alone.
     */
    public static final int NAVIGATION_DATA_ACTION_HOME_START = 0;
    public static final int NAVIGATION_DATA_ACTION_LOGOUT = 10;
    public static final int NAVIGATION_DATA_ACTION_LOAD_ASSIGNMENTS = 20;
    public static final int NAVIGATION_DATA_ACTION_LOAD_DETAILS = 21;
    public static final int NAVIGATION_DATA_ACTION_SETTINGS = 30;
    public static final int NAVIGATION_DATA_ACTION_CHANGE_PASSWORD = 40;
    public static final int NAVIGATION_DATA_ACTION_CHANGE_PHONE_INTRO = 50;
    public static final int NAVIGATION_DATA_ACTION_CHANGE_PHONE = 51;
    public static final int NAVIGATION_DATA_ACTION_CHANGE_PHONE_VERIFICATION = 52;
    public static final int NAVIGATION_DATA_ACTION_SUBMIT_FEEDBACK = 90;
    public static final int NAVIGATION_DATA_ACTION_UPLOAD_DOCUMENT = 100;
    public static final int NAVIGATION_DATA_ACTION_SELECT_DOCUMENT = 110;
    public static final int NAVIGATION_DATA_ACTION_DOCUMENT_SUMMARY = 115;
    public static final int NAVIGATION_DATA_ACTION_CONFIRMATION = 120;
    public static final int NAVIGATION_DATA_ACTION_DISCOUNTS = 130;
    public static final int NAVIGATION_DATA_ACTION_TOOLBAR = 140;
    public static final int NAVIGATION_DATA_ACTION_NEW_LOAD_ASSIGNMENT = 150;
    public static final int NAVIGATION_DATA_ACTION_LOAD_CANCELLATION = 160;
    public static final int NAVIGATION_DATA_ACTION_LOAD_TRANSFER = 170;

    /**
     * Removes the receiver from the app-wide local manager; it must be the same instance passed to
     * register, or it stays subscribed.
     */
    public static void unregister(@NonNull Context context, @NonNull BroadcastReceiver broadcastReceiver) {
        Log.d(TAG, "Unregistered from navigation notifications " + broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The filter matches only the navigation action, so this receiver gets all navigation
     * requests. Local broadcasts never leave the app process.
     */
    public static void register(@NonNull Context context, @NonNull BroadcastReceiver broadcastReceiver) {
        Log.d(TAG, "Registered to navigation notifications " + broadcastReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new
                IntentFilter(NAVIGATION_NOTIFICATION));
    }

    /**
     * LocalBroadcastManager.sendBroadcast queues delivery to the main thread, so receivers run
     * after this call returns, not during it.
     */
    public static void gotoHomeStart(@NonNull Context context) {
        Log.d(TAG, "Goto home start notification fired.");
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_HOME_START);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoLogout(@NonNull Context context) {
        Log.d(TAG, "Goto logout notification fired.");
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_LOGOUT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    /**
     * Unlike the other senders, this one also puts the load id as a long. Reading it with
     * getIntExtra would return the default value instead of the id.
     */
    public static void gotoLoadDetails(Context context, long loadDetailsId) {
        Log.d(TAG, "Goto load details notification fired.");
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_LOAD_DETAILS);
        intent.putExtra(NAVIGATION_DATA_LOADID_KEY, loadDetailsId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoSettings(@NonNull Context context) {
        Log.d(TAG, "Goto Settings notification fired.");
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_SETTINGS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    /**
     * This sender and the ones after it write no debug log; apart from that they follow the same
     * build-put-send steps.
     */
    public static void gotoChangePassword(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_CHANGE_PASSWORD);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoChangePhoneNumber(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_CHANGE_PHONE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoChangePhoneNumberIntro(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_CHANGE_PHONE_INTRO);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    /**
     * Third step of the phone change flow, code 52, after the intro at 50 and the number entry at
     * 51.
     */
    public static void gotoChangePhoneNumberVerification(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_CHANGE_PHONE_VERIFICATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoSubmitFeedback(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_SUBMIT_FEEDBACK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoSelectDocument(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_SELECT_DOCUMENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoDocumentSummary(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_DOCUMENT_SUMMARY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoUploadDocument(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_UPLOAD_DOCUMENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoConfirmation(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_CONFIRMATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoAssignments(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_LOAD_ASSIGNMENTS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoDiscounts(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_DISCOUNTS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    /**
     * Uses the same navigation channel for a toolbar request, code 140, rather than a screen
     * change.
     */
    public static void showToolbarIcon(@NonNull Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_TOOLBAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    /**
     * Sends only the action code; no load id is attached, unlike gotoLoadDetails.
     */
    public static void gotoNewLoadAssignment(Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_NEW_LOAD_ASSIGNMENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoLoadCancellation(Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_LOAD_CANCELLATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

    public static void gotoLoadTransfer(Context context) {
        Intent intent = new Intent(NAVIGATION_NOTIFICATION);
        intent.putExtra(NAVIGATION_DATA_ACTION_KEY, NAVIGATION_DATA_ACTION_LOAD_TRANSFER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
    }

}
