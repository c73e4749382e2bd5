package com.dalsato.mobilelogistics.userinterface.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;

/**
 * Reminder Screen implementation
 */

class ReminderPresenter implements ReminderContract.Presenter {

    private final String ERROR_CODE_KEY = "ERROR_CODE";  // the extra holding the result code; 0 means success.

    private Context context;    // the context reference for the presenter
    private ReminderContract.View reminderView; // the view reference that will be displaying the reminder screen
    private final LoadsInterface loads;  // this is a reference to the lower managers object
    private final NotificationsInterface notifications;

    private final ErrorDescriptions errorDescriptions;

    private boolean hasRegisteredDevice;


    ReminderPresenter(Context context, ReminderContract.View reminderView) {

        errorDescriptions = new ErrorDescriptions();
        this.reminderView = reminderView;
        this.context = context;
        loads = MobileLogisticsApplication.instance.getLoadInterface();
        notifications = MobileLogisticsApplication.instance.getNotificationsInterface();
    }

    /**
     * Receives the result of the push device registration.
     */

    private final BroadcastReceiver registerDeviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself on the first result, so each registration post gets one
            // answer and a later broadcast is ignored until the receiver is registered again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // A missing extra reads as 0, so a broadcast without a code counts as success.
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // Once set, later continue presses go straight to the home screen without
                // registering again.
                hasRegisteredDevice = true;
                reminderView.showLoading();
                reminderView.goToHomeScreen();
            } else {
                handleError(errorCode);
            }
        }
    };

    private void handleError(final int errorCode) {
        // 4005 shows no message and sends the user back to login; 3001 is treated like success and
        // goes home; every other code shows its mapped description.
        if (errorCode == ErrorCodes.TokenExpired) { // no error message
            reminderView.goToLogin();
        } else if(errorCode == ErrorCodes.Offline) {
            reminderView.goToHomeScreen();
        } else {
            reminderView.showErrorMessage(getErrorMessage(errorCode));
        }
    }

    /**
     * This function is triggered when the view is started.
     */

    @Override
    public void onStart() {

        // the stored values in the HomeState are removed every time this screen starts.

        HomeNavigationState navigationState = new HomeNavigationState(context);
        navigationState.removeStoredValues();

    }



    /**
     * Responds to the triggering of reminderContinue(), by showing the loader and registering the device for push
     * notifications, or asking the user to allow them first.
     */


    @Override
    public void reminderContinue() {
        reminderView.showLoading();
        // Registration is only posted when notifications are enabled; otherwise the dialog asks
        // first, and continueAfterDialog posts it whatever the user chose.
        if(!hasRegisteredDevice) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if(notificationManager.areNotificationsEnabled()) {
                postRegisterDeviceForPush();
            } else {
                reminderView.showAllowPushDialog();
            }
        } else {
            reminderView.goToHomeScreen();
        }
    }

    /**
     * Called after the allow-push dialog closes; it registers without checking again whether
     * notifications are now enabled.
     */
    @Override
    public void continueAfterDialog() {
        reminderView.showLoading();
        postRegisterDeviceForPush();
    }

    @Override
    public void acknowledgeError() {
        reminderView.hideErrorMessage();
    }

    /**
     * Unsubscribes from the registration receiver.
     */
    @Override
    public void onDestroy() {
        // Removing a receiver that is not registered, or was already removed by onReceive, does
        // not fail, so this is fine after a completed registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(registerDeviceReceiver);
        // set the references to null to avoid memory leaks
        context = null;
        reminderView = null;
    }

    /**
     * Gets the necessary error message from the resource file by resource id.
     *
     * @param errorCode error code to use to index into the resource file.
     */

    private String getErrorMessage(int errorCode) {
        // The error code is mapped to a string resource id, so each code that reaches here needs a
        // mapping in ErrorDescriptions.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    /**
     * Subscribes to the registration result and posts the device registration for push notifications.
     */
    private void postRegisterDeviceForPush() {
        // The receiver is registered before the post so that a result broadcast sent at once is
        // not missed; the action string must match the one the notifications manager broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(registerDeviceReceiver, new IntentFilter("NotificationsRegisterDevice"));
        notifications.postRegisterDevice();
    }


}
