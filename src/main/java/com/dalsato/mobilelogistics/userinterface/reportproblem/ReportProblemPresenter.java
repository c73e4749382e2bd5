/*
 * Presenter for the problem-report screen. onStart reads the active load and restores photos and
 * form values kept in the problem-photo interface, which outlives this presenter across camera
 * trips. send validates the form, builds a CriticalAlertValues from the form, the load id, the
 * optional current location and the photos, then registers a local broadcast receiver and posts
 * the alert. The receiver answers once per send: success clears the stored photos and form and
 * goes home, and failures show an error. Every navigation method except home and callSupport also
 * clears the stored photos and form before leaving.
 */
package com.dalsato.mobilelogistics.userinterface.reportproblem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.CriticalAlertValues;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhotoInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;

public class ReportProblemPresenter implements ReportProblemContract.Presenter {

    private ReportProblemContract.View reportProblemView;
    private LoadsInterface loads;
    private ProblemPhotoInterface photos;
    private LocationTrackingInterface locationTrackingInterface;
    private Context context;
    private HomeNavigationState navigationState;

    /**
     * Set only in onStart when a load is active; addPhoto and takePhoto read its id, so they
     * depend on onStart having found one.
     */
    private Load activeLoad;
    /**
     * Extra read from the result broadcast; when it is absent getIntExtra returns 0, which is
     * handled as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    /**
     * Set to false each time an error is shown; acknowledgeError sets it true, so repeated touches
     * call hideError only once per error.
     */
    private boolean errorAcknowledged;

    private BroadcastReceiver reportProblemReceiver;

    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    public ReportProblemPresenter(Context context, ReportProblemContract.View view) {
        this.reportProblemView = view;
        this.context = context;
        this.navigationState = new HomeNavigationState(context);
        activeLoad = null;
        loads = MobileLogisticsApplication.instance.getLoadInterface();
        photos = MobileLogisticsApplication.instance.getProblemPhotoInterface();
        locationTrackingInterface = MobileLogisticsApplication.instance.getLocationTrackingInterface();
        reportProblemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregistering first makes the receiver handle a single result; send registers it
                // again for every new attempt.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                // Success: the stored photos and form values are discarded so the next report
                // starts empty.
                if(errorCode == 0) {
                    photos.removeAllPhotos();
                    photos.resetFormValues();

                    reportProblemView.goToHome();
                }
                else if(errorCode == ErrorCodes.TokenExpired) {
                    // Token expiry goes straight to login without hiding the loading indicator.
                    reportProblemView.goToLogin();
                }
                else {
                    // Error 3001 is reported to the user as error 3040
                    if(errorCode == ErrorCodes.Offline)
                        errorCode = 3040;

                    // The loading indicator shown by send is hidden before the mapped error
                    // message appears.
                    reportProblemView.hideLoading();
                    errorAcknowledged = false;
                    reportProblemView.showError(getErrorMessage(errorCode));
                }
            }
        };
    }

    @Override
    public void onStart() {
        if(loads.hasActiveLoad()) {
            activeLoad = loads.getActiveLoad();

            // The support phone number is formatted with the full-phone mask string before
            // display.
            String phone = FormattingUtils.getFormattedNumber(context.getString(R.string.constant_fullphone_mask), activeLoad.getTcPhoneNumber());
            String referenceLoadId = context.getString(R.string.reportproblem_reference_lid, activeLoad.getMgLoadId());

            reportProblemView.showInitialValues(phone, referenceLoadId);

            // Thumbnails are refreshed only when photos exist, e.g. after returning from the
            // camera or gallery.
            if(photos.hasAnyPhoto())
                reportProblemView.refreshPhotoThumbnails(photos.getPhotos());

            // Restores what takePhoto saved, so text and the completed-assignment choice survive a
            // trip to the camera.
            ReportProblemFormValues reportProblemFormValues = new ReportProblemFormValues();
            reportProblemFormValues.comments = photos.getComments();
            reportProblemFormValues.completedAssignmentSelected = photos.isCompletedAssignmentSelected();
            reportProblemFormValues.completedAssignmentValue = photos.isCompletedAssignment();

            reportProblemView.showFormValues(reportProblemFormValues);
        }
        else {
            // Without an active load the screen cannot be filled, so it closes.
            reportProblemView.goBack();
        }

    }

    @Override
    public void acknowledgeError() {
        // Guards against hiding an error that has already been acknowledged.
        if(!errorAcknowledged) {
            errorAcknowledged = true;
            reportProblemView.hideError();
        }
    }

    @Override
    public void onDestroy() {
        // A report still being sent gets no answer here: the receiver is removed before the
        // references to the context and view are dropped.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reportProblemReceiver);
        context = null;
        reportProblemView = null;
    }

    @Override
    public void send(ReportProblemFormValues problemFormValues) {
        reportProblemView.hideSoftKeyboard();

        String inputErrors = validateInputs(problemFormValues);
        // validateInputs returns an empty string when all checks pass, otherwise the message to
        // show.
        boolean validationSuccess = inputErrors.isEmpty();

        if(validationSuccess) {
            reportProblemView.showLoading();

            CriticalAlertValues criticalAlertValues = new CriticalAlertValues();
            criticalAlertValues.comments = problemFormValues.comments;
            // The load id is fetched from the loads interface here, not from the activeLoad field.
            criticalAlertValues.loadId = loads.getActiveLoad().id;
            criticalAlertValues.completeAssignment = problemFormValues.completedAssignmentValue;

            Location currentLocation = locationTrackingInterface.getCurrentLocation();
            // Location is optional; when none is available lat and lon keep the values
            // CriticalAlertValues starts with.
            if(currentLocation != null) {
                criticalAlertValues.lat = currentLocation.getLatitude();
                criticalAlertValues.lon = currentLocation.getLongitude();
            }

            criticalAlertValues.problemPhotos.addAll(photos.getPhotos());

            // The receiver is registered before the post so the result broadcast can reach it; it
            // listens only for the LoadCriticalAlertSubmit action.
            LocalBroadcastManager.getInstance(context).registerReceiver(reportProblemReceiver, new IntentFilter("LoadCriticalAlertSubmit"));

            loads.postLoadCriticalAlertCreate(criticalAlertValues);
        }
        else {
            // Validation errors reuse the same error display and acknowledgement flag as send
            // failures.
            errorAcknowledged = false;
            reportProblemView.showError(inputErrors);
        }

    }

    private String validateInputs(ReportProblemFormValues problemFormValues) {
        String errorFound = "";

        // Checks run in order and only the first failure is reported: with the assignment question
        // unanswered and comments empty, only the assignment message appears.
        if(!problemFormValues.completedAssignmentSelected)
            errorFound = context.getString(R.string.reportproblem_error_assignmentcompleted_unselected);
        else if(problemFormValues.comments.isEmpty())
            errorFound = context.getString(R.string.reportproblem_error_comments_empty);

        return errorFound;
    }

    @Override
    public void back() {
        reportProblemView.hideSoftKeyboard();

        // Leaving by back discards the photos and form values saved for this report.
        photos.removeAllPhotos();
        photos.resetFormValues();

        reportProblemView.goBack();
    }

    @Override
    public void callSupport() {
        reportProblemView.goToCallSupport();
    }

    @Override
    public void addPhoto(String photoPath) {
        // The gallery photo is attached under the active load's id, then the thumbnails are
        // redrawn from the full photo list.
        photos.addPhotoFromGallery(activeLoad.id, photoPath);
        reportProblemView.refreshPhotoThumbnails(photos.getPhotos());
    }

    @Override
    public void deletePhoto(final String photoFileName) {
        photos.removePhoto(photoFileName);
        reportProblemView.refreshPhotoThumbnails(photos.getPhotos());
    }

    @Override
    public void takePhoto(ReportProblemFormValues problemFormValues) {
        // The form is saved in the photo interface before leaving for the camera, so onStart can
        // restore it on return.
        photos.setComments(problemFormValues.comments);
        photos.setCompletedAssignment(problemFormValues.completedAssignmentValue);
        photos.setCompletedAssignmentSelected(problemFormValues.completedAssignmentSelected);
        photos.addPhotoFromCamera(activeLoad.id);

        reportProblemView.goToTakePhoto();
    }

    @Override
    public void openLibrary() {
        reportProblemView.showSelectFromGallery();
    }

    @Override
    public void options() {
        reportProblemView.showOptions();
    }

    @Override
    public void writePermissionDenied() {
        // A denied storage permission is shown through the normal error display, which a touch can
        // acknowledge.
        errorAcknowledged = false;
        reportProblemView.showError(context.getString(R.string.write_storage_error_permission));
    }

    @Override
    public void home() {
        // Unlike the tab methods below, going home keeps the stored photos and form values.
        reportProblemView.goToHome();
    }

    @Override
    public void supplierDiscounts() {
        reportProblemView.hideSoftKeyboard();
        photos.removeAllPhotos();
        photos.resetFormValues();
        // The chosen tab is stored in the navigation state and saved to preferences before the
        // view navigates.
        navigationState.setDiscountsSelectedTab();
        navigationState.saveNavigationStatusPreferences();
        reportProblemView.goToDiscounts();
    }

    @Override
    public void assignments() {
        reportProblemView.hideSoftKeyboard();
        photos.removeAllPhotos();
        photos.resetFormValues();
        navigationState.setAssignmentsSelectedTab();
        navigationState.saveNavigationStatusPreferences();
        reportProblemView.goToAssignments();
    }

    @Override
    public void settings() {
        reportProblemView.hideSoftKeyboard();
        photos.removeAllPhotos();
        photos.resetFormValues();
        navigationState.setSettingsSelectedTab();
        navigationState.saveNavigationStatusPreferences();
        reportProblemView.goToSettings();
    }


    /**
     * ErrorDescriptions maps the numeric code to a string resource id, which is resolved through
     * the context.
     */
    private String getErrorMessage(int errorCode) {
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }
}
