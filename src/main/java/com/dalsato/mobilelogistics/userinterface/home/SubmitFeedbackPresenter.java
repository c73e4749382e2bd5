/*
 * Validates and submits driver feedback: a pair of empty fields is rejected locally with an error,
 * otherwise the view goes into its loading state and the driver interface posts the feedback, with
 * the outcome arriving as a "SubmitFeedback" local broadcast. Success returns to settings; failure
 * restores the form and shows a message mapped from the broadcast's error code.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.DriverInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

/**
 * @ingroup Settings
 * \brief Handle user interactions with the Submit Feedback Screens
 *
 */
public class SubmitFeedbackPresenter implements SubmitFeedbackContract.Presenter {

    private final String ERROR_CODE_KEY = "ERROR_CODE";

    private final DriverInterface driverInterface;

    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    private SubmitFeedbackContract.View submitFeedbackView;

    /**
     * Lets acknowledgeError hide a shown error only once; set back to false each time a new error
     * is shown.
     */
    private boolean errorAcknowledged;

    private Context context;

    public SubmitFeedbackPresenter(Context context, SubmitFeedbackContract.View submitFeedbackView) {

        this.context = context;
        this.submitFeedbackView = submitFeedbackView;

        this.driverInterface = MobileLogisticsApplication.instance.getDriverInterface();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void acknowledgeError() {
        if (!errorAcknowledged) {
            errorAcknowledged = true;
            ErrorNotifications.hide(context);
        }
    }

    @Override
    public void onDestroy() {

        // The result listener goes with the screen, since it needs the view and context cleared
        // below.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(submitFeedbackReceiver);
        this.context = null;
        this.submitFeedbackView = null;

    }

    @Override
    public void send(String subject, String comments) {

        // Subject and comments must not be empty at the same time:
        if (subject.isEmpty() && comments.isEmpty()) {
            // Reached only when both are empty; a subject of a single space is not empty and is
            // posted. Nothing is registered or posted on this path, so the form stays as it was.
            errorAcknowledged = false;
            ErrorNotifications.show(context, context.getResources().getString(R.string.submitfeedback_error_validation));

        } else {

            submitFeedbackView.hideSoftKeyboard();
            submitFeedbackView.showLoading();

            // The receiver is registered before the post so that a result broadcast sent right
            // away is still caught.
            LocalBroadcastManager.getInstance(context).registerReceiver(submitFeedbackReceiver,
                    new IntentFilter("SubmitFeedback"));

            driverInterface.postSubmitFeedback(subject, comments);
        }

    }

    @Override
    public void back() {

        HomeNavigationNotifications.gotoSettings(context);
    }

    /**
     * Unregisters itself first, so each registration handles one result; a missing error extra
     * reads as 0 and counts as success, which navigates to settings without hiding the loading
     * state.
     */
    private final BroadcastReceiver submitFeedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            int error = intent.getIntExtra(ERROR_CODE_KEY, 0);

            if (error == 0) {

                HomeNavigationNotifications.gotoSettings(context);

            } else {

                // General error is reported as a feedback submission failure:
                if (error == ErrorCodes.Offline) {
                    // The offline code is replaced by 3020 before the message lookup, so the text
                    // comes from that entry rather than from the offline one.
                    error = 3020;
                }

                errorAcknowledged = false;
                submitFeedbackView.hideLoading();

                ErrorNotifications.show(context, getErrorMessage(error));

            }
        }
    };

    /**
     * Maps the code to a string resource id through the descriptions table, then resolves it with
     * the presenter's context, which must not yet be cleared.
     */
    private String getErrorMessage(final int errorCode) {
        int errorMessageResourceId = errorDescriptions.getResourceId(errorCode);
        return context.getResources().getString(errorMessageResourceId);
    }

}
