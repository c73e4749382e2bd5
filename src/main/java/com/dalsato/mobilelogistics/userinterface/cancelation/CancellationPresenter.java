package com.dalsato.mobilelogistics.userinterface.cancelation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * Cancellation screen business logic: shows the cancelled pending load and acknowledges it
 */
class CancellationPresenter implements CancellationContract.Presenter {

    /**
     * Extra of the acknowledgement reply. A reply without it reads as 0, which counts as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    private final CancelledLoadValues cancelledLoadValues;
    private final LoadsInterface loads;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    /**
     * Registered only when an acknowledgement is posted and unregistered on the first reply or in
     * onDestroy.
     */
    private final BroadcastReceiver postCancellationAckReceiver;

    //Use cautiously, view and context are set to null in onDestroy,
    //accessing them after that will most likely result into a crash!!
    private CancellationContract.View cancellationView;
    private Context context;
    private Load cancelledLoad;

    CancellationPresenter(Context context, CancellationContract.View view) {
        this.cancellationView = view;
        this.context = context;

        loads = MobileLogisticsApplication.instance.getLoadInterface();
        cancelledLoad = null;

        this.cancelledLoadValues = new CancelledLoadValues();

        this.postCancellationAckReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Unregistered on the first reply, so each acknowledge handles one reply. A later
                // acknowledge registers it again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                final int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                if (0 == errorCode) {
                    cancellationView.goToHomeScreen();
                } else {
                    handleError(errorCode);
                }
            }
        };
    }

    /**
     * 4005 sends the user to login; 3001 goes home like a success; any other code shows its
     * message.
     */
    private void handleError(int errorCode) {
        if (ErrorCodes.TokenExpired == errorCode) {

            cancellationView.goToLogin();
        } else if (ErrorCodes.Offline == errorCode) {

            cancellationView.goToHomeScreen();
        } else {

            cancellationView.showErrorMessage(getErrorMessage(errorCode));
        }
    }

    @Override
    public void onStart() {
        HomeNavigationState navigationState = new HomeNavigationState(context);
        // Stored home navigation values are cleared on every start of this screen, before the load
        // is read.
        navigationState.removeStoredValues();

        // Without a pending load nothing is filled or shown, and cancelledLoad keeps its previous
        // value.
        if (loads.hasPendingLoad()) {
            cancelledLoad = loads.getPendingLoad();
            fillCancelledLoadValues();
            cancellationView.showCancellationData(cancelledLoadValues);
        }
    }

    /**
     * Takes the information from the load and populates the model that will return to the Ui
     */
    private void fillCancelledLoadValues() {
        // The first event is shown as the pickup and the last as the delivery.
        final LoadEvent firstEvent = cancelledLoad.getFirstEvent();
        final LoadEvent lastEvent = cancelledLoad.getLastEvent();

        cancelledLoadValues.title = context.getResources()
                .getString(R.string.cancellation_lid_cancelled, cancelledLoad.getMgLoadId());

        cancelledLoadValues.pickupAddress = FormattingUtils.getFormattedAddress(firstEvent.address);
        cancelledLoadValues.pickupDate = FormattingUtils.dateOfNewAssignment(firstEvent.earliest, firstEvent.latest);

        cancelledLoadValues.deliveryAddress = FormattingUtils.getFormattedAddress(lastEvent.address);
        cancelledLoadValues.deliveryDate = FormattingUtils.dateOfNewAssignment(lastEvent.earliest, lastEvent.latest);
    }

    @Override
    public void acknowledgeError() {
        cancellationView.hideErrorMessage();
    }

    @Override
    public void onDestroy() {
        // Runs before context is cleared because it needs the context. LocalBroadcastManager
        // ignores a receiver that was never registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(postCancellationAckReceiver);
        context = null;
        cancellationView = null;
    }

    @Override
    public void acknowledge() {
        // The loading state is shown first, so the reply's navigation or error message always
        // replaces it.
        cancellationView.showLoading();
        // The receiver is registered before posting so a quick reply is not missed.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(postCancellationAckReceiver, new IntentFilter("AcknowledgeCancelLoad"));
        // The result arrives later as an "AcknowledgeCancelLoad" broadcast to the receiver
        // registered above.
        loads.postLoadCancellationAck(cancelledLoad.id);
    }

    /**
     * Creates the error message to return to the user
     *
     * @param errorCode The error code from the server
     * @return Returns the internalized error message to return to the driver
     */
    private String getErrorMessage(final int errorCode) {
        // Maps the code to a string resource and resolves it with the current context.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }
}
