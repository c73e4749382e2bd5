/*
 * Drives the new load assignment screen. onStart clears stored home navigation values and, when
 * the loads manager has a pending load, copies its first and last events into a
 * NewLoadAssignmentValues model for the view. accept shows loading, registers a one-shot local
 * receiver for the "AcceptLoad" broadcast and posts the acceptance. The reply's ERROR_CODE then
 * picks the home screen, the login screen or an error message. Decline and map requests go
 * straight to the view. The view and context are held until onDestroy sets them to null, so every
 * path that touches them must run before that.
 */
package com.dalsato.mobilelogistics.userinterface.newloadassignment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;

/**
 * New load assignment screen business logic: shows the pending load and accepts it, or hands it
 * to the decline screen
 */
class NewLoadAssignmentPresenter implements NewLoadAssignmentContract.Presenter {

    /**
     * Extra name under which the reply carries its result; getIntExtra falls back to 0 when the
     * extra is missing, so a reply without it counts as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    /**
     * One model reused for the screen's life: each onStart with a pending load overwrites its
     * fields and hands the same instance to the view.
     */
    private final NewLoadAssignmentValues newLoadAssignmentValues;
    private final LoadsInterface loads;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    /**
     * Registered only when an acceptance is posted and unregistered on the first reply or in
     * onDestroy.
     */
    private final BroadcastReceiver postAcceptLoadReceiver;

    //Use cautiously, view and context are set to null in onDestroy,
    //accessing them after that will most likely result into a crash!!
    private NewLoadAssignmentContract.View newLoadAssignmentView;
    private Context context;
    /**
     * Stays null until onStart finds a pending load; accept reads its id.
     */
    private Load pendingLoad;

    NewLoadAssignmentPresenter(Context context, NewLoadAssignmentContract.View view) {
        this.newLoadAssignmentView = view;
        this.context = context;

        loads = MobileLogisticsApplication.instance.getLoadInterface();
        pendingLoad = null;

        this.newLoadAssignmentValues = new NewLoadAssignmentValues();

        this.postAcceptLoadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Unregisters itself before handling, so one accept gets one reaction and a later
                // AcceptLoad broadcast cannot move the screen again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                final int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                // Zero means the acceptance went through, and the driver returns home.
                if (0 == errorCode) {
                    newLoadAssignmentView.goToHomeScreen();
                } else {
                    handleError(errorCode);
                }
            }
        };
    }

    private void handleError(int errorCode) {
        // An expired token sends the driver to log in again, and being offline goes home just as
        // success does. Any other code is shown as a localized message looked up through
        // getErrorMessage.
        if (ErrorCodes.TokenExpired == errorCode) {

            newLoadAssignmentView.goToLogin();
        } else if (ErrorCodes.Offline == errorCode) {

            newLoadAssignmentView.goToHomeScreen();
        } else {

            newLoadAssignmentView.showErrorMessage(getErrorMessage(errorCode));
        }
    }

    @Override
    public void onStart() {
        // Stored home navigation values are removed on every start, whether or not a pending load
        // exists.
        HomeNavigationState navigationState = new HomeNavigationState(context);
        navigationState.removeStoredValues();

        // Without a pending load nothing is filled or shown, and pendingLoad keeps whatever value
        // it had.
        if (loads.hasPendingLoad()) {
            pendingLoad = loads.getPendingLoad();
            fillNewLoadAssignmentValues();
            newLoadAssignmentView.showNewLoadAssignmentData(newLoadAssignmentValues);
        }
    }

    /**
     * Takes the information from the load and populates the model that will return to the Ui
     */
    private void fillNewLoadAssignmentValues() {
        final LoadEvent firstEvent = pendingLoad.getFirstEvent();
        final LoadEvent lastEvent = pendingLoad.getLastEvent();

        // The title is the string resource formatted with the load's MG load id. Pickup data come
        // from the first event and delivery data from the last, each date built from that event's
        // earliest and latest times.
        newLoadAssignmentValues.title = context.getResources()
                .getString(R.string.newloadassignment_lid, pendingLoad.getMgLoadId());

        newLoadAssignmentValues.assignedBy = pendingLoad.getCarrierName();
        newLoadAssignmentValues.pickupAddress = FormattingUtils.getFormattedAddress(firstEvent.address);
        newLoadAssignmentValues.pickupDate = FormattingUtils.dateOfNewAssignment(firstEvent.earliest, firstEvent.latest);

        newLoadAssignmentValues.deliveryAddress = FormattingUtils.getFormattedAddress(lastEvent.address);
        newLoadAssignmentValues.deliveryDate = FormattingUtils.dateOfNewAssignment(lastEvent.earliest, lastEvent.latest);
    }

    @Override
    public void acknowledgeError() {
        newLoadAssignmentView.hideErrorMessage();
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager ignores unregistering a receiver that is not registered, so this
        // is harmless whether or not an accept reply is still awaited.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(postAcceptLoadReceiver);
        context = null;
        newLoadAssignmentView = null;
    }

    @Override
    public void accept() {
        newLoadAssignmentView.showLoading();
        // Registered before the post, so a reply broadcast sent during postLoadAccept itself is
        // not missed.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(postAcceptLoadReceiver, new IntentFilter("AcceptLoad"));
        loads.postLoadAccept(pendingLoad.id);
    }

    @Override
    public void decline() {
        newLoadAssignmentView.goToDeclineLoad();
    }

    /**
     * Creates the error message to return to the user
     *
     * @param errorCode The error code from the server
     * @return Returns the internalized error message to return to the driver
     */
    private String getErrorMessage(final int errorCode) {
        // ErrorDescriptions maps the code to a string resource id, which is then resolved for the
        // current locale.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    @Override
    public void destinationAddress(@NonNull String addressString) {
        // The prefix string resource is put in front of the address; the view receives this
        // prefixed string, not the raw address.
        addressString = context.getString(R.string.newloadassignment_geomap_prefix) + addressString;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressString));
        // resolveActivity returns null when no installed app handles a VIEW intent for this URI;
        // in that case an error message is shown instead of the map.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {

            newLoadAssignmentView.showMap(addressString);
        } else {

            newLoadAssignmentView.showErrorMessage(context.getString(R.string.newloadassignment_map_application_error));
        }
    }
}
