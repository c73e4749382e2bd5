/*
 * Presenter for the assignments list. It picks loads by tab from the loads interface and pushes
 * them to the view. Opening a load's details needs stored packaging types. If they are missing, it
 * shows loading, listens for a local broadcast, asks settings to fetch them, and on the reply
 * either navigates, logs out or shows an error. The view, the context and the pending load id are
 * shared between loadDetails, the receiver and onDestroy. onDestroy must come last.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

import java.util.ArrayList;

public class AssignmentsPresenter implements AssignmentsContract.Presenter {
    private Context context;
    private AssignmentsContract.View assignmentsView;

    private final SettingsInterface settings;
    private final LoadsInterface loads;
    /**
     * Name of the int extra in the packaging-types broadcast. When the extra is missing it reads
     * as 0, which the receiver treats as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    /**
     * Starts false, so the first acknowledgeError after creation also calls
     * ErrorNotifications.hide. handleError sets it false again, so the next touch hides the newly
     * shown error, but only once.
     */
    private boolean errorAcknowledged;
    /**
     * Holds the requested load id across the asynchronous packaging-types request, so that the
     * receiver can open that load when the reply arrives.
     */
    private long loadDetailsId;

    public AssignmentsPresenter(Context context, AssignmentsContract.View assignmentsView) {
        this.assignmentsView = assignmentsView;
        this.context = context;
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
        this.settings = MobileLogisticsApplication.instance.getSettingsInterface();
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
        // Unregistering here also covers a request that is still pending when the view goes away.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(packagingTypesReceiver);
        context = null;
        assignmentsView = null;
    }

    public void loadStatusFilter(int tabSelected){
        ArrayList<Load> assignmentsStatus;

        // For example, tab 0 gives loads.getLoadsUnCompletedSorted(), while tab 1 (or any other
        // position) gives loads.getLoadsCompleted().
        if (tabSelected  == 0) {
            assignmentsStatus = loads.getLoadsUnCompletedSorted();
        }
        else {
            assignmentsStatus = loads.getLoadsCompleted();
        }

        assignmentsView.showAssignments(assignmentsStatus);
    }

    @Override
    public void loadDetails(long loadId) {
        // packaging types must be stored before opening load details; request them if missing
        if (settings.hasPackagingTypes()) {
            HomeNavigationNotifications.gotoLoadDetails(context, loadId);

        } else {
            // The loading overlay stays up until the broadcast arrives. Success navigates away,
            // and every error path calls hideLoading.
            assignmentsView.showLoading();

            loadDetailsId = loadId;

            // The receiver is registered before requestPackagingTypes is called, so a reply sent
            // during that call is not missed.
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(
                            packagingTypesReceiver,
                            new IntentFilter("SettingsGetPackagingTypes"));

            settings.requestPackagingTypes();
        }
    }

    @Override
    public void activeLoadSelected() {
        HomeNavigationNotifications.gotoHomeStart(context);
    }

    private final BroadcastReceiver packagingTypesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself on the first reply, so later broadcasts with this action
            // are ignored until loadDetails registers it again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // A success code alone is not enough: if settings still has no packaging types,
                // this is reported as an error with code 0.
                if (settings.hasPackagingTypes()) {
                    HomeNavigationNotifications.gotoLoadDetails(context, loadDetailsId);
                } else {
                    handleError(context, errorCode);
                }

            } else if (errorCode == ErrorCodes.TokenExpired) {
                // An expired token sends the user to logout instead of showing an error message.
                HomeNavigationNotifications.gotoLogout(context);

            } else {
                handleError(context, errorCode);
            }
        }

        // The notification uses the receiver's context, but getErrorMessage resolves the text
        // through the presenter's own context field.
        private void handleError(Context context, int errorCode) {
            errorAcknowledged = false;
            assignmentsView.hideLoading();
            ErrorNotifications.show(context, getErrorMessage(errorCode));
        }
    };

    private String getErrorMessage(int errorCode) {
        // errorDescriptions maps the error code to a string resource id, which is then resolved to
        // text.
        return context.getResources().getString(
                errorDescriptions.getResourceId(errorCode));
    }

}
