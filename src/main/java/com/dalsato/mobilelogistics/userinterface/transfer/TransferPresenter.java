/*
 * Drives the transfer screen. On start it reads the pending load from the loads interface,
 * converts it into display strings for the view and uploads any documents stored for that load.
 * Acknowledging posts a reassignment acknowledgement and listens for a local broadcast named
 * AcknowledgeReassignedLoad, whose error code chooses between the home screen, login or an error
 * banner. Map requests are prefixed and checked against installed apps before the view opens them.
 * View and context are held until onDestroy nulls them, so every call that touches them must come
 * earlier.
 */
package com.dalsato.mobilelogistics.userinterface.transfer;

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
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;

/**
 * Transfer screen business logic used to communicate with the driver's transferred load
 */
class TransferPresenter implements TransferContract.Presenter {

    /**
     * Extra key read from the acknowledgement broadcast. A missing extra reads as 0, which counts
     * as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    /**
     * A single instance, refilled on every onStart and handed to the view each time.
     */
    private final TransferredLoadValues transferredLoadValues;
    private final LoadsInterface loads;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    private final BroadcastReceiver postTransferAckReceiver;

    //Use cautiously, view and context are set to null in onDestroy,
    //accessing them after that will most likely result into a crash!!
    private TransferContract.View transferView;
    private Context context;
    private DocumentsInterface documents;
    /**
     * Null until onStart finds a pending load. callSupport and acknowledgeTransfer read its
     * fields.
     */
    private Load transferredLoad;

    TransferPresenter(Context context, TransferContract.View view) {
        this.transferView = view;
        this.context = context;

        loads = MobileLogisticsApplication.instance.getLoadInterface();
        documents = MobileLogisticsApplication.instance.getDocumentsInterface();
        transferredLoad = null;

        this.transferredLoadValues = new TransferredLoadValues();

        this.postTransferAckReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Unregisters itself on the first reply, so each acknowledge registration handles
                // at most one broadcast.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                final int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                // For example, a reply with no extra or with 0 goes home, TokenExpired goes to
                // login, and any other code shows a banner.
                if (0 == errorCode) {
                    transferView.goToHomeScreen();
                } else {
                    handleError(errorCode);
                }
            }
        };
    }

    /**
     * Handles an error code from an API call.
     *
     * @param errorCode the error code
     */
    private void handleError(int errorCode) {
        if (ErrorCodes.TokenExpired == errorCode) {

            transferView.goToLogin();
        } else if (ErrorCodes.Offline == errorCode) {

            // Offline is not shown as an error; the driver is simply sent home.
            transferView.goToHomeScreen();
        } else {

            transferView.showErrorMessage(getErrorMessage(errorCode));
        }
    }

    @Override
    public void onStart() {
        HomeNavigationState navigationState = new HomeNavigationState(context);
        // Clears stored home navigation state on every start, whether or not a pending load
        // exists.
        navigationState.removeStoredValues();

        // With no pending load nothing is pushed to the view, so the screen keeps its initial
        // state.
        if (loads.hasPendingLoad()) {
            transferredLoad = loads.getPendingLoad();
            fillTransferValues();
            transferView.showTransferData(transferredLoadValues);

            // Uploads only when at least one stored document belongs to this load's id.
            if (documents.hasAnyDocument() && documents.hasAnyDocumentForLoadId(transferredLoad.id)) {
                documents.uploadDocumentsForTransferedLoad(transferredLoad.id);
            }
        }
    }

    /**
     * Takes the information from the load and populates the model that will return to the Ui
     */
    private void fillTransferValues() {
        // Pickup comes from the first event and delivery from the last, so a load with a single
        // event shows the same stop for both.
        final LoadEvent firstEvent = transferredLoad.getFirstEvent();
        final LoadEvent lastEvent = transferredLoad.getLastEvent();

        transferredLoadValues.title = context.getResources()
                .getString(R.string.transfer_lid_transferred, transferredLoad.getMgLoadId());

        // The explanation names the driver and the driver's phone, formatted with the full phone
        // mask resource.
        transferredLoadValues.transferExplanation = context.getResources()
                .getString(R.string.transfer_explanation, transferredLoad.getDriverName(),
                        FormattingUtils.getFormattedNumber(context.getString(R.string.constant_fullphone_mask),
                                transferredLoad.getDriverPhone()));

        transferredLoadValues.assignedBy = transferredLoad.getCarrierName();
        transferredLoadValues.pickupAddress = FormattingUtils.getFormattedAddress(firstEvent.address);
        transferredLoadValues.pickupDate = FormattingUtils.dateOfNewAssignment(firstEvent.earliest, firstEvent.latest);

        transferredLoadValues.deliveryAddress = FormattingUtils.getFormattedAddress(lastEvent.address);
        transferredLoadValues.deliveryDate = FormattingUtils.dateOfNewAssignment(lastEvent.earliest, lastEvent.latest);
    }

    @Override
    public void acknowledgeError() {
        transferView.hideErrorMessage();
    }

    @Override
    public void onDestroy() {
        // Stops listening so that a reply arriving after the view is gone cannot reach the nulled
        // fields.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(postTransferAckReceiver);
        context = null;
        transferView = null;
    }

    @Override
    public void callSupport() {
        transferView.goToCallSupport(transferredLoad.getTcPhoneNumber());
    }

    @Override
    public void acknowledge() {
        // Loading stays until the reply arrives, then showErrorMessage clears it or navigation
        // leaves the screen.
        transferView.showLoading();
        acknowledgeTransfer();
    }

    /**
     * Creates the error message to return to the user
     *
     * @param errorCode The error code from the server
     * @return Returns the internalized error message to return to the driver
     */
    private String getErrorMessage(final int errorCode) {
        // ErrorDescriptions maps the code to a string resource id, which is resolved against the
        // current context.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    private void acknowledgeTransfer() {
        // The receiver is registered before the post, so a reply sent as soon as the post finishes
        // is not missed.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(postTransferAckReceiver, new IntentFilter("AcknowledgeReassignedLoad"));
        loads.postLoadReassignmentAck(transferredLoad.id);
    }

    @Override
    public void destinationAddress(@NonNull String addressString) {
        // The geo-map prefix resource is prepended, so "12 Main St" becomes that prefix followed
        // by "12 Main St". The same prefixed string is given to showMap.
        addressString = context.getString(R.string.newloadassignment_geomap_prefix) + addressString;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressString));
        // Opens the map only if some installed app resolves the intent; otherwise the error banner
        // explains that no map application is available.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {

            transferView.showMap(addressString);
        } else {

            transferView.showErrorMessage(context.getString(R.string.newloadassignment_map_application_error));
        }
    }
}
