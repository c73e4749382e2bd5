package com.dalsato.mobilelogistics.userinterface.declineload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.DeclineValues;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;

import java.util.ArrayList;

/**
 * Listens to user actions from the UI ({@link DeclineLoadFragment}), retrieves the data, and updates
 * the UI as required.
 */
public class DeclineLoadPresenter implements DeclineLoadContract.Presenter {

    private DeclineLoadContract.View declineLoadView;
    private final LoadsInterface loads;
    private final SettingsInterface settings;

    // View needs the Context object to resolve various Android resources.
    private Context context;
    /**
     * Key under which both broadcasts carry their result; a missing extra reads as 0, which both
     * receivers treat as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    /**
     * Captured once at construction, so a decline always targets the load that was pending when
     * this screen opened.
     */
    private Load pendingLoad;

    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    DeclineLoadPresenter(Context context, DeclineLoadContract.View declineLoadView) {

        this.declineLoadView = declineLoadView;
        this.context = context;
        loads = MobileLogisticsApplication.instance.getLoadInterface();
        pendingLoad = loads.getPendingLoad();
        settings = MobileLogisticsApplication.instance.getSettingsInterface();
    }

    /**
     * 4005 sends the user to login and 3001 to the home screen; every other code is shown as a
     * message resolved through ErrorDescriptions.
     */
    private void handleError(int errorCode) {
        if (errorCode == ErrorCodes.TokenExpired) {
            declineLoadView.goToLogin();
        } else if (errorCode == ErrorCodes.Offline) {
            declineLoadView.goToHomeScreen();
        } else {
            declineLoadView.showErrorMessage(getErrorMessage(errorCode));
        }
    }

    // Event handler for when network request completes and the response contains the decline reasons.
    private final BroadcastReceiver requestDeclineReasonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first so a receiver registered for one request handles exactly
            // one response.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // First check for error code.
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // Success, so send the reasons to the view.
                declineLoadView.hideLoading();
                // Read from settings rather than the intent, so the reasons must already be stored
                // when the broadcast arrives.
                ArrayList<SettingsDeclineReason> reasons = settings.getDeclineReasons();
                declineLoadView.showDeclineReasons(reasons);
            } else {
                // Error so send it to the declineView to handle it.
                handleError(errorCode);
            }
        }
    };

    // Listens for the response from the network to determine if the load decline request was submitted successfully.
    private final BroadcastReceiver postDeclineLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One-shot like the reasons receiver; each submit registers it again before posting.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // Figure out what to display based on result
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // Success, so go to the home screen view.
                declineLoadView.goToHomeScreen();
            } else {
                // Display error message.
                handleError(errorCode);
            }
        }
    };


    @Override
    public void onStart() {
        // Figure out if there are any reasons to display. If there are none, request them from SettingsHLM.
        if (settings.hasDeclineReasons()) {
            ArrayList<SettingsDeclineReason> reasons = settings.getDeclineReasons();
            declineLoadView.showDeclineReasons(reasons);
        } else {
            // Display loading indicator and start a request to get the decline reasons.
            declineLoadView.showLoading();
            requestDeclineReasons();
        }

        // Always start with hiding the other text. User can make it visible.
        declineLoadView.hideOtherText();
    }

    @Override
    public void acknowledgeError() {
        declineLoadView.hideErrorMessage();
    }

    /**
     * Unregistering receivers that were never registered or already removed themselves is
     * tolerated by LocalBroadcastManager, so both calls are needed to cover a pending request.
     */
    @Override
    public void onDestroy() {
        // Clean up
        LocalBroadcastManager.getInstance(context).unregisterReceiver(requestDeclineReasonsReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(postDeclineLoadReceiver);
        // Nulled so late callbacks cannot reach a destroyed view; any receiver firing after this
        // would fail, which is why both are unregistered first.
        declineLoadView = null;
        context = null;
    }

    @Override
    public void back() {
        declineLoadView.goBack();
    }

    @Override
    public void submit(@NonNull DeclineFormValue formValue) {
        // Show loading indicator and start data request to decline the load.
        declineLoadView.showLoading();
        declineLoad(formValue);
    }

    /**
     * The last entry of the reasons list is treated as the free-text "other" reason; with 4
     * reasons, position 3 shows the text field and 0 to 2 hide it.
     */
    @Override
    public void reasonSelected(long position) {
        boolean isOtherReasonPosition;

        ArrayList<SettingsDeclineReason> reasons = settings.getDeclineReasons();
        // With an empty list this compares against -1, so no position shows the text field.
        isOtherReasonPosition = position == reasons.size() - 1;

        if (isOtherReasonPosition) {
            declineLoadView.showOtherText();
        } else {
            declineLoadView.hideOtherText();
        }
    }

    private String getErrorMessage(int errorCode) {
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    /**
     * The receiver must be registered before posting so a fast response is not missed.
     */
    private void declineLoad(@NonNull DeclineFormValue formValue) {
        // Register the broadcast receiver to listen for that action result.
        LocalBroadcastManager.getInstance(context).registerReceiver(postDeclineLoadReceiver,
                new IntentFilter("DeclineLoad"));

        // Make the request
        loads.postLoadDecline(pendingLoad.id, new DeclineValues(formValue.reasonId, formValue.otherReason));
    }

    /**
     * Registered before the request for the same reason as in declineLoad.
     */
    private void requestDeclineReasons() {
        // Register broadcast receiver to listen for response to the request.
        LocalBroadcastManager.getInstance(context).registerReceiver(requestDeclineReasonsReceiver,
                new IntentFilter("SettingsGetDeclineReasons"));

        // Request to SettingsHLM to get the decline reasons.
        settings.requestDeclineReasons();
    }
}
