/*
 * Drives the active-load screen by reading the active load, or else the load about to start, from
 * LoadsInterface, filling the shared ActiveLoadStep with texts, counts and time bounds, and
 * passing it to the view. Each step action (start, arrival, departure, switch) registers
 * loadStepReceiver for one local broadcast action and then posts a request. The receiver
 * unregisters itself on delivery and then refreshes the step, moves to document upload, returns
 * home, logs out or shows an error. minDateinMillis and maxDateinMillis, set while filling, bound
 * the times validateSelectedTime accepts. onDestroy must come last, because it nulls the context
 * and view that the other methods use.
 */
package com.dalsato.mobilelogistics.userinterface.home;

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
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class ActiveLoadPresenter implements ActiveLoadContract.Presenter {

    private Context context;
    private ActiveLoadContract.View activeLoadView;
    private final ActiveLoadStep loadStep;
    private final LoadsInterface loads;
    private Load activeLoad;
    /**
     * Key of the int extra read from every broadcast; a missing extra reads as 0, which the
     * receivers treat as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    private long minDateinMillis;
    private long maxDateinMillis;
    /**
     * Set to false each time an error is shown, so acknowledgeError hides the notification once
     * per shown error and ignores repeated calls.
     */
    private boolean errorAcknowledged;

    /**
     * One receiver serves the arrive, depart, start and switch requests, and each caller registers
     * it with its own action just before posting. It unregisters itself on delivery, so each
     * request gets at most one handling.
     */
    private final BroadcastReceiver loadStepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                if (loads.hasActiveLoad()) {
                    // When every step is done, the upload screen is opened for the id held in the
                    // activeLoad field, which this branch does not refresh from loads.
                    if (!loads.getActiveLoad().hasAllStepsCompleted()) {
                        activeLoad = loads.getActiveLoad();
                        fillLoadStepValues();
                        activeLoadView.showStep(loadStep);
                        HomeNavigationNotifications.showToolbarIcon(context);
                        updateCurrentTime();
                    } else {
                        loads.setCurrentLoad(activeLoad.id);
                        HomeNavigationNotifications.gotoUploadDocument(context);
                    }
                } else {
                    HomeNavigationNotifications.gotoHomeStart(context);
                }
            } else if (errorCode == ErrorCodes.TokenExpired) {
                HomeNavigationNotifications.gotoLogout(context);
            } else {
                // Reset so that the next acknowledgeError hides this new error.
                errorAcknowledged = false;
                activeLoadView.hideLoading();
                ErrorNotifications.show(context, getErrorMessage(errorCode));
            }
        }
    };

    /**
     * Registered by activeLoadStart and removed after its first broadcast, so each start triggers
     * at most one refresh of uploaded documents, and only on success; error codes are ignored.
     */
    private BroadcastReceiver uploadedDocumentsFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                loads.requestLoadsToUpdateDocsUploaded();
            }
        }
    };

    ActiveLoadPresenter(Context context, ActiveLoadContract.View activeLoadView) {
        this.context = context;
        this.activeLoadView = activeLoadView;
        this.loadStep = new ActiveLoadStep();
        // MobileLogisticsApplication.instance must already be set when the presenter is built, or
        // this line throws.
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
    }

    @Override
    public void onStart() {
        // With a switch pending, only the dialog is shown and activeLoadStart is not called here.
        if (loads.hasSwitchLoad()) {
            activeLoadView.showSwitchDialog();
        } else {
            activeLoadStart();
        }
    }

    @Override
    public void activeLoadStart() {
        activeLoad = loads.getActiveLoad();
        if (activeLoad == null) {
            // If both lookups return null, fillLoadStepValues changes nothing and the view is
            // shown loadStep as it already was.
            activeLoad = loads.getLoadToBeStarted();
        }
        fillLoadStepValues();
        activeLoadView.showStep(loadStep);
        updateCurrentTime();
        registerToDocumentUploadNotifications();
    }

    private void updateCurrentTime() {
        // Step 0 means the load is not started yet, so there is no event time to propose.
        if (loadStep.stepsCompleted == 0) {
            activeLoadView.hideCurrentTime();
        } else {
            // Joins the date and time as "MMM dd, yyyy HH:mm", the same form validateSelectedTime
            // parses, and converts it to epoch milliseconds for the view.
            String currentDateTime = FormattingUtils.stringDateTimeToISODate(getDate() + " " + getTime());
            long currentDateTimeinMillis = FormattingUtils.ISOStringToMillisDate(currentDateTime);
            activeLoadView.showCurrentTitleTime(loadStep.eventDateTimeTitle, getDate(), getTime(), currentDateTimeinMillis);
        }
    }

    private void registerToDocumentUploadNotifications() {
        // An earlier registration is dropped first, so a repeated start registers it only once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadedDocumentsFinishedReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(uploadedDocumentsFinishedReceiver, new IntentFilter("UploadLoadDocumentsFinished"));
    }

    String getDate() {
        // A new formatter on each call, using the device locale, so month names follow the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    String getTime() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return timeFormat.format(new Date());
    }

    @Override
    public void switchActiveLoad() {
        // The receiver is registered before the request is posted so that the reply broadcast
        // cannot arrive unheard.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadStepReceiver, new IntentFilter("LoadSwitch"));
        // loads.getPendingLoad() must return a load here, or reading its id throws.
        loads.postSwitchActiveLoad(loads.getPendingLoad().id);
    }

    private void fillLoadStepValues() {
        if (activeLoad != null) {
            LoadEvent currentEvent = activeLoad.getCurrentEvent();
            LoadEvent firstEvent = activeLoad.getFirstEvent();
            LoadEvent lastEvent = activeLoad.getLastEvent();
            int currentStep = activeLoad.getCurrentStep();
            // If any of the three events is missing, no field is updated and loadStep keeps its
            // earlier values.
            if ((currentEvent != null) && (firstEvent != null) && (lastEvent != null)) {
                loadStep.addressFrom = FormattingUtils.getCityStateFromAddress(firstEvent.address);
                loadStep.addressTo = FormattingUtils.getCityStateFromAddress(lastEvent.address);
                // With current step 2 of 6, for example, the resource is formatted with "2" and
                // "6".
                loadStep.stepsNumbers = getNumberMessageText(activeLoad);
                loadStep.stepsEvent = getStepMessageText(activeLoad, currentStep);
                loadStep.stepsTotal = activeLoad.getTotalStepsForALoad();
                loadStep.stepsCompleted = currentStep;
                loadStep.eventDateTime = FormattingUtils.timeofEvent(currentEvent.earliest, currentEvent.latest);
                loadStep.mapAddress = FormattingUtils.getFormattedAddress(currentEvent.address);
                loadStep.distance = context.getString(R.string.activeload_notavailable);
                loadStep.buttonText = getActiveLoadButtonText(currentEvent, currentStep);
                loadStep.eventDateTimeTitle = getStepDateTimeTitle(currentEvent, currentStep);
                // At step 0 the time bounds are left as they were; from step 1 on they span from
                // the previous step's time, or the epoch for step 1, up to now.
                if (currentStep > 0) {
                    if (currentStep != 1) {
                        String dateLastStep = activeLoad.getPreviousStepDateTime();
                        minDateinMillis = FormattingUtils.ISOStringToMillisDate(dateLastStep);
                    } else {
                        //First step: the lower bound is the epoch date.
                        minDateinMillis = FormattingUtils.ISOStringToMillisDate("1970-01-01T00:00:00.000Z");
                    }
                    loadStep.minTimeinMillis = minDateinMillis;
                    Date date = new Date();
                    // The picker's upper bound is the time the values are filled; validateSelectedTime
                    // checks against the present time instead.
                    maxDateinMillis = date.getTime();
                    loadStep.maxTimeinMillis = maxDateinMillis;
                }
            }
        }
    }

    private String getNumberMessageText(Load activeLoad) {
        return String.format(context.getResources().getString(R.string.activeload_step_text_final), String.valueOf(activeLoad.getCurrentStep()), String.valueOf(activeLoad.getTotalStepsForALoad()));
    }

    /**
     * Step 0 gives the ready text. Later steps give the proceed text before arrival or the depart
     * text after it, each filled with the event type and its pickup or drop number.
     */
    private String getStepMessageText(Load activeLoad, int step) {
        String auxStepString;
        LoadEvent currentEvent = activeLoad.getCurrentEvent();
        if (step == 0) {
            auxStepString = context.getString(R.string.activeload_step_text_ready);
        } else {
            int pickDropNumber = activeLoad.getPickupDropNumber(currentEvent);
            if (!currentEvent.isArrived()) {
                auxStepString =
                        String.format(context.getResources().getString(R.string.activeload_step_text_proceed),
                            currentEvent.type, String.valueOf(pickDropNumber));
            } else {
                auxStepString =
                        String.format(context.getResources().getString(R.string.activeload_step_text_depart),
                            currentEvent.type, String.valueOf(pickDropNumber));
            }
        }
        return auxStepString;
    }

    /**
     * Step 0 has no title; later steps say arrival or departure time depending on whether the
     * event is arrived.
     */
    private String getStepDateTimeTitle(LoadEvent currentEvent, int step) {
        String title;
        if (step == 0) {
            title = "";
        } else {
            if (!currentEvent.isArrived()) {
                title = context.getResources().getString(R.string.activeload_arrival_time);
            } else {
                title = context.getResources().getString(R.string.activeload_departure_time);
            }
        }
        return title;
    }

    /**
     * The button text is chosen the same way: start at step 0, then arrival or departure filled
     * with the event type.
     */
    private String getActiveLoadButtonText(LoadEvent currentEvent, int step) {
        String buttonString;
        if (step == 0) {
            buttonString = context.getResources().getString(R.string.activeload_button_text_start);
        } else {
            if (!currentEvent.isArrived()) {
                buttonString =
                        String.format(context.getResources().getString(R.string.activeload_button_text_arrival),
                            currentEvent.type);
            } else {
                buttonString =
                        String.format(context.getResources().getString(R.string.activeload_button_text_departure),
                            currentEvent.type);
            }
        }
        return buttonString;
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
        // Both receivers are unregistered here, before context and view are nulled, so no later
        // broadcast reaches this presenter.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadStepReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadedDocumentsFinishedReceiver);
        // After this, any call that uses context or the view throws; both receivers are already
        // unregistered, so no broadcast calls back.
        context = null;
        activeLoadView = null;
    }

    @Override
    public void loadStepApplied(String date) {
        // This local variable hides the field, so the start branch below assigns only the local
        // and leaves the field unchanged.
        Load activeLoad = loads.getActiveLoad();
        activeLoadView.showLoading();
        // The branch is chosen as arrival if the event is not arrived, departure if it is arrived
        // but not departed, and start when no load is active. An event already arrived and
        // departed posts nothing and leaves the loading indicator shown.
        if (activeLoad != null) {
            LoadEvent currentEvent = activeLoad.getCurrentEvent();
            // The picked date is converted to ISO form before posting.
            String actualDateTime = FormattingUtils.stringDateTimeToISODate(date);
            if (!currentEvent.isArrived()) {
                LocalBroadcastManager.getInstance(context).registerReceiver(loadStepReceiver, new IntentFilter("LoadEventArrived"));
                loads.postLoadEventArrived(activeLoad.id, currentEvent.sequenceNum, actualDateTime);
            } else if (!currentEvent.isDeparted()) {
                LocalBroadcastManager.getInstance(context).registerReceiver(loadStepReceiver, new IntentFilter("LoadEventDeparted"));
                loads.postLoadEventDeparted(activeLoad.id, currentEvent.sequenceNum, actualDateTime);
            }
        } else {
            activeLoad = loads.getLoadToBeStarted();
            LocalBroadcastManager.getInstance(context).registerReceiver(loadStepReceiver, new IntentFilter("LoadSetStarted"));
            loads.postSetLoadStarted(activeLoad.id);
        }
    }

    @Override
    public void destinationAddress(@NonNull String addressString) {
        // The address is appended to the map URI prefix, and the map is shown only if some
        // installed app can handle ACTION_VIEW for it.
        String fullUri = context.getString(R.string.activeload_geomap_prefix) + addressString;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUri));
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            activeLoadView.showMap(fullUri);
        } else {
            ErrorNotifications.show(context, context.getString(R.string.activeload_map_application_error));
        }
    }

    @Override
    public void loadStepPresent() {
        //show Complete Step component depending on the current step (Ready, Arrived, Departed)
        int currentStep = activeLoad.getCurrentStep();
        if (currentStep != 0) {
            LoadEvent currentEvent = activeLoad.getCurrentEvent();
            String title = getActiveLoadWorkflowTitle(currentEvent);
            String text = getActiveLoadWorkflowText(currentEvent);
            activeLoadView.showCompleteStepDialog(title, text);
        } else {
            loadStepApplied(null);
        }
    }

    @Override
    public void validateSelectedTime(String selectedTime) {
        // The selected string is expected in the same "MMM dd, yyyy HH:mm" form that getDate and
        // getTime produce.
        String selectedDateTime = FormattingUtils.stringDateTimeToISODate(selectedTime);
        long selectedDateTimeinMillis = FormattingUtils.ISOStringToMillisDate(selectedDateTime);
        //Min value is the previous step date and time (or the epoch date when it is the first event)
        //Max value is the present date and time, so a time picked minutes after the screen was filled passes
        maxDateinMillis = new Date().getTime();
        // A time before the previous step or after now makes the view reset to the current time
        // and shows the time error; a time in range does nothing.
        if ((selectedDateTimeinMillis < minDateinMillis) ||
                (selectedDateTimeinMillis > maxDateinMillis)) {
            String currentDateTime = FormattingUtils.stringDateTimeToISODate(getDate() + " " + getTime());
            long currentDateTimeinMillis = FormattingUtils.ISOStringToMillisDate(currentDateTime);
            activeLoadView.showCurrentTime(getDate(), getTime(), currentDateTimeinMillis);
            errorAcknowledged = false;
            ErrorNotifications.show(context, context.getResources().getString(R.string.activeload_error_time_event));
        }
    }

    /**
     * The title joins pickup or drop-off with arrival or departure, the action depending on
     * whether the event is arrived.
     */
    private String getActiveLoadWorkflowTitle(LoadEvent currentEvent) {
        String eventAction;
        if (!currentEvent.isArrived()) {
            eventAction = context.getResources().getString(R.string.activeload_workflow_arrival);
        } else {
            eventAction = context.getResources().getString(R.string.activeload_workflow_departure);
        }
        String eventType;
        if (currentEvent.isPickupType()) {
            eventType = context.getResources().getString(R.string.activeload_workflow_pickup);
        } else {
            eventType = context.getResources().getString(R.string.activeload_workflow_dropoff);
        }
        return String.format(context.getResources().getString(R.string.activeload_workflow_complete), eventType, eventAction);
    }

    /**
     * The body text is built the same way, with arrived or departed and the pickup or drop-off
     * wording.
     */
    private String getActiveLoadWorkflowText(LoadEvent currentEvent) {
        String eventAction;
        if (!currentEvent.isArrived()) {
            eventAction = context.getResources().getString(R.string.activeload_workflow_arrived);
        } else {
            eventAction = context.getResources().getString(R.string.activeload_workflow_departed);
        }
        String eventType;
        if (currentEvent.isPickupType()) {
            eventType = context.getResources().getString(R.string.activeload_workflow_text_pickup);
        } else {
            eventType = context.getResources().getString(R.string.activeload_workflow_text_dropoiff);
        }
        return String.format(context.getResources().getString(R.string.activeload_workflow_notified), eventAction, eventType);
    }

    /**
     * Maps the error code to a string resource id through ErrorDescriptions.
     */
    private String getErrorMessage(int errorCode) {
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

}
