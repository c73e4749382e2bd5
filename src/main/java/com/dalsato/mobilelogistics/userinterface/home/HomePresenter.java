/*
 * Drives the home screen: from the state of the loads and documents held by the application, it
 * decides which screen, tab, toolbar, drawer and bottom bar the view shows, and records the choice
 * in a HomeNavigationState. Four local broadcast receivers built in the constructor feed it:
 * push-notification results, location tracking errors, navigation requests and requests to show or
 * hide errors. onStart registers the navigation, error and location receivers and resumes pending
 * uploads; homeStart registers the push receiver. onDestroy unregisters all four, saves the
 * navigation state and drops the context and view, so nothing should be called after it.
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
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsUploaderInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofencesTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhotoInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

public class HomePresenter implements HomeContract.Presenter{

    /**
     * Extra name carrying an ErrorCodes value in push and location broadcasts.
     */
    private final String ERROR_CODE_KEY="ERROR_CODE";

    private final LoadsInterface loads;
    private Context context;
    private HomeContract.View homeView;
    private HomeNavigationState navigationState;
    private BroadcastReceiver notificationsReceiver;
    private BroadcastReceiver locationUpdateReceiver;
    private BroadcastReceiver navigationReceiver;
    private final BroadcastReceiver errorReceiver;
    private DocumentsInterface documents;
    private LocationTrackingInterface locationTrackingInterface;
    private GeofencesTrackingInterface geofencesTrackingInterface;
    private DocumentsUploaderInterface documentUploader;
    private ProblemPhotoInterface problemPhotoInterface;


    public HomePresenter(Context context, HomeContract.View view) {
        this.context=context;
        this.homeView=view;
        this.navigationState=new HomeNavigationState(context);

        // All six managers come from the application singleton, so
        // MobileLogisticsApplication.instance must be set before this presenter is built.
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
        this.documents = MobileLogisticsApplication.instance.getDocumentsInterface();
        this.locationTrackingInterface= MobileLogisticsApplication.instance.getLocationTrackingInterface();
        this.geofencesTrackingInterface=MobileLogisticsApplication.instance.getGeofencesTrackingInterface();
        this.documentUploader=MobileLogisticsApplication.instance.getDocumentsUploaderInterface();
        this.problemPhotoInterface=MobileLogisticsApplication.instance.getProblemPhotoInterface();

            this.notificationsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver drops itself on the first broadcast, so it handles one
                    // notification per registration. Only the paths through
                    // registerToPushNotifications or homeStart register it again; the new
                    // assignment, cancellation and transfer branches leave it unregistered until
                    // homeStart next runs.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                    // A broadcast without the extra reads as 0 and counts as success; codes other
                    // than 0 and TokenExpired are ignored.
                    int errorCode=intent.getIntExtra(ERROR_CODE_KEY,0);
                    if(errorCode==0) {
                        // Only the first pending load update is checked, in the order new
                        // assignment, cancellation, transfer, retender, updated, and a retender
                        // opens the same transfer screen. An update of none of these types does
                        // nothing.
                        if (loads.hasPendingLoad()) {
                            if (loads.isFirstLoadUpdateTypeNewAssignment()) {
                                homeView.goToNewLoadAssignment();
                            } else if (loads.isFirstLoadUpdateTypeCancellation()) {
                                homeView.goToCancellation();
                            } else if (loads.isFirstLoadUpdateTypeTransfer()) {
                                homeView.goToLoadTransfer();
                            } else if (loads.isFirstLoadUpdateTypeRetender()) {
                                homeView.goToLoadTransfer();
                            } else if (loads.isFirstLoadUpdateTypeUpdated()) {
                                //need to re-register to push notifications
                                registerToPushNotifications();
                                homeStart();
                            }
                        } else {
                            // Nothing waits for the driver (an updated load was synced): the home
                            // screen is rebuilt, which registers this receiver again.
                            homeStart();
                        }
                    }else if(errorCode==ErrorCodes.TokenExpired){
                        //user logged-in was logged already, need to go to login view
                        homeView.goToLogin();

                    }
                }
            };

            this.locationUpdateReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Also one-shot: only the next onStart registers it again, so a second
                    // location error before that is not shown.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                    //gps listener
                    int errorCode=intent.getIntExtra(ERROR_CODE_KEY,0);
                    // The two checks are separate ifs; any other code, including 0, shows nothing.
                    if(errorCode== ErrorCodes.PermissionNotGranted){
                        //show error for location services permission
                        homeView.showLocationPermissionRequest();
                    }
                    if(errorCode== ErrorCodes.LocationsSettingsDisabled){
                        //show alert to enable location settings
                        homeView.showLocationSettingRequest();
                    }

                }
            };

            this.navigationReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Not unregistered on receipt, so it handles every navigation request until
                    // onDestroy or the next onStart; an action matching none of the constants is
                    // ignored.
                    int action=intent.getIntExtra(HomeNavigationNotifications.NAVIGATION_DATA_ACTION_KEY,0);
                    if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_HOME_START){
                        homeStart();
                    }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_LOGOUT){
                            logout();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_LOAD_DETAILS) {
                            // A broadcast without the load id extra opens details for load id 0.
                            long loadId= intent.getLongExtra(HomeNavigationNotifications.NAVIGATION_DATA_LOADID_KEY,0);
                            loadDetails(loadId); }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_SETTINGS){
                            settings();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_CHANGE_PASSWORD){
                            changePassword();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_SUBMIT_FEEDBACK){
                            submitFeedback();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_CHANGE_PHONE_INTRO){
                            changePhoneNumberIntro();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_CHANGE_PHONE){
                            changePhoneNumber();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_CHANGE_PHONE_VERIFICATION){
                            changePhoneNumberVerification();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_SELECT_DOCUMENT){
                            selectDocument();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_UPLOAD_DOCUMENT){
                            uploadDocuments();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_CONFIRMATION){
                            confirmation();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_LOAD_ASSIGNMENTS){
                            assignments();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_DISCOUNTS){
                            supplierDiscounts();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_DOCUMENT_SUMMARY){
                            documentSummary();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_TOOLBAR){
                            // Only brings back the toolbar and drawer, with no screen change and
                            // no navigation state update.
                            homeView.showToolbar();
                            homeView.enableDrawer();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_NEW_LOAD_ASSIGNMENT){
                            // These three open the load update screens directly, without the
                            // pending-load checks the push receiver makes.
                            homeView.goToNewLoadAssignment();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_LOAD_CANCELLATION){
                            homeView.goToCancellation();
                        }else
                        if(action==HomeNavigationNotifications.NAVIGATION_DATA_ACTION_LOAD_TRANSFER){
                            homeView.goToLoadTransfer();
                        }


                }
            };

            this.errorReceiver =new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing action extra defaults to HIDE, so any broadcast without it clears
                    // the shown error.
                    int action=intent.getIntExtra(ErrorNotifications.ERROR_DATA_ACTION_KEY, ErrorNotifications.ERROR_DATA_ACTION_HIDE);
                    //show error message
                    if(action== ErrorNotifications.ERROR_DATA_ACTION_SHOW){
                        // getStringExtra gives null when the message extra is absent, and that
                        // null is passed on to the view.
                        String message=intent.getStringExtra(ErrorNotifications.ERROR_DATA_MESSAGE_KEY);
                        showError(message);
                    }else{
                        //clear/remove error view
                        acknowledgeError();
                    }
                }
            };
    }

    @Override
    public void callBNFSLogistics() {
        // Nothing happens without an active load. Otherwise ACTIVE_LOAD is recorded as the screen,
        // which restoreNavigationState does not reopen: a later restore on the home tab shows load
        // updates.
        if(this.loads.hasActiveLoad()) {
            navigationState.setActiveLoadScreen();
            String phoneNumber = this.loads.getActiveLoad().getTcPhoneNumber();
            homeView.goToCallBNFSLogistics(phoneNumber);
        }
    }


   //Active Load view
    @Override
    public void reportProblem() {
        if(this.loads.hasActiveLoad()) {
            homeView.goToReportProblem();
        }
    }

    //Active Load view
    @Override
    public void uploadDocuments() {
        if(this.loads.hasActiveLoad()) {
            homeView.hideToolbar();
            homeView.disableDrawer();
            // With any stored document the summary opens, otherwise the upload screen. The chosen
            // screen is recorded, so a restore whose saved tab is HOME returns to it.
            if(this.documents.hasAnyDocument()) {
                navigationState.setDocumentSummaryScreen();
                homeView.goToDocumentSummary();
            }else{
                navigationState.setUploadDocumentScreen();
                homeView.goToUploadDocuments();
            }
        }
    }

    //Active Load view
    @Override
    public void confirmation() {
        // Unlike uploadDocuments, it neither checks for an active load nor records a screen, so a
        // restore never returns to the confirmation.
        homeView.hideToolbar();
        homeView.disableDrawer();
        homeView.goToConfirmation();
    }

    @Override
    public void activeLoadDetails() {
        navigationState.setAssignmentsSelectedTab();
        homeView.showHighlightedTab(HomeNavigationState.SelectedTab.ASSIGNMENTS);
        homeView.hideToolbar();
        homeView.disableDrawer();
        // Shows whatever load getLoadForDetails returns at call time; loadDetails takes the same
        // steps with an explicit id.
        homeView.goToViewLoadDetails(this.loads.getLoadForDetails().id);

    }

    @Override
    public void supplierDiscounts() {
        // supplierDiscounts, assignments and settings each set only the tab, not currentScreen, so
        // the saved screen keeps its earlier value and a restore reopens these tabs by tab alone.
        navigationState.setDiscountsSelectedTab();
        homeView.showHighlightedTab(HomeNavigationState.SelectedTab.DISCOUNTS);
        homeView.hideToolbar();
        homeView.disableDrawer();
        homeView.showBottomBar();
        homeView.showSupplierDiscounts();
    }

    @Override
    public void assignments() {
        navigationState.setAssignmentsSelectedTab();
        homeView.showHighlightedTab(HomeNavigationState.SelectedTab.ASSIGNMENTS);
        homeView.hideToolbar();
        homeView.showBottomBar();
        homeView.disableDrawer();
        homeView.showAssignments();
    }

    @Override
    public void settings() {
        navigationState.setSettingsSelectedTab();
        homeView.showHighlightedTab(HomeNavigationState.SelectedTab.SETTINGS);
        homeView.showBottomBar();
        homeView.hideToolbar();
        homeView.disableDrawer();
        homeView.showSettings();
    }

    @Override
    public void focusHomeTab() {
        // Marks HOME both in the state and in the view; back relies on the state to decide whether
        // to leave the activity.
        navigationState.setHomeSelectedTab();
        homeView.showHighlightedTab(HomeNavigationState.SelectedTab.HOME);
    }

    //for now this will be the start of the navigation
    @Override
    public void homeStart() {

        // Runs before the screen choice, so the one-shot push receiver is listening again after
        // each rebuild of the home screen.
        registerToPushNotifications();//if device is already registered, will re-register
        focusHomeTab();

        assert loads!=null;

        // Three outcomes. An active load with all steps done goes to the document summary or
        // upload screen. An active load still in progress shows the active loads screen with
        // toolbar and drawer. With no active load the no-active-load screen shows, or, when a load
        // is waiting to start, the active loads screen with an iconless toolbar and no drawer.
        if(this.loads.hasActiveLoad()){
            // Makes the active load the current one before documents are reloaded from storage and
            // checked below.
            this.loads.setCurrentLoad(this.loads.getActiveLoad().id);

            this.documents.updateDocumentsFromStorage();

            Load activeLoad = loads.getActiveLoad();

            // if all steps completed, go to document summary or upload documents

            if ((activeLoad!=null)&&(activeLoad.hasAllStepsCompleted())) {
                homeView.hideToolbar();
                homeView.disableDrawer();

                if(this.documents.hasAnyDocument()) {
                    homeView.goToDocumentSummary();
                }else{
                    homeView.goToUploadDocuments();
                }
            }else {
                homeView.showToolbar();
                homeView.showBottomBar();
                homeView.enableDrawer();

                homeView.showActiveLoads();
                navigationState.setActiveLoadScreen();
            }
        } else{
            if(!this.loads.hasLoadToBeStarted()) {

                homeView.hideToolbar();
                homeView.disableDrawer();


                homeView.showNoActiveLoads();
                navigationState.setNoActiveLoadScreen();
            } else {
                homeView.showToolbarNoIcon();
                homeView.disableDrawer();
                homeView.showBottomBar();
                homeView.showActiveLoads();
                navigationState.setActiveLoadScreen();
            }
        }


    }

        @Override
        public void onDestroy() {

            // The receivers are unregistered while context is still set; clearing context first
            // would make these calls fail.
            HomeNavigationNotifications.unregister(context,this.navigationReceiver);
            ErrorNotifications.unregister(context,errorReceiver);
            unRegisterFromPushNotifications();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(locationUpdateReceiver);
            //save activity and values to shared preferences
            navigationState.saveNavigationStatusPreferences();
            // After this, any presenter method that uses the view or context throws
            // NullPointerException, so onDestroy must be the last call.
            context=null;
            homeView=null;

        }

        @Override
        public void restoreNavigationState() {

        //no stored values means showing load updates
        if (navigationState.hasStoredValues()) {
            // Values are loaded into the fields and then removed from preferences, so a saved
            // state is restored once; a second call with no save in between shows load updates.
            navigationState.restoreSavedValues();
            navigationState.removeStoredValues();
            // The home tab restores its screen; the other tabs (saved by the report problem
            // screen's tab bar) open again; anything else shows load updates.
            switch (navigationState.selectedTab) {
                case HomeNavigationState.SelectedTab.HOME: {
                    //now depending on screen show a fragment or another
                    focusHomeTab();
                    // Example: saved tab HOME (1) with screen DOCUMENT_SUMMARY (6) opens the
                    // summary, while tab HOME with ACTIVE_LOAD (1) matches none of these and falls
                    // to the load updates branch.
                    if(navigationState.isUploadDocumentScreen()){
                        homeView.hideToolbar();
                        homeView.disableDrawer();

                        homeView.goToUploadDocuments();
                    }else if(navigationState.isSelectDocumentScreen()){
                        homeView.hideToolbar();
                        homeView.disableDrawer();

                        homeView.goToSelectDocument();

                    }else if(navigationState.isDocumentSummaryScreen()){
                        homeView.hideToolbar();
                        homeView.disableDrawer();

                        homeView.goToDocumentSummary();

                    }else {
                        //no valid screen name
                        homeView.hideToolbar();
                        homeView.disableDrawer();
                        homeView.hideBottomBar();
                        homeView.showLoadUpdates();
                    }
                    break;
                }
                case HomeNavigationState.SelectedTab.ASSIGNMENTS:
                    // These reuse the normal tab handlers, which set the tab in the state again.
                    assignments();
                    break;
                case HomeNavigationState.SelectedTab.DISCOUNTS:
                    supplierDiscounts();
                    break;
                case HomeNavigationState.SelectedTab.SETTINGS:
                    settings();
                    break;
                // INVALID (-1), read when the keys are missing, lands here.
                default:
                    homeView.hideToolbar();
                    homeView.disableDrawer();
                    homeView.hideBottomBar();
                    homeView.showLoadUpdates();
                    break;
            }

        } else {
                homeView.hideToolbar();
                homeView.disableDrawer();
                homeView.hideBottomBar();
                homeView.showLoadUpdates();
            }

        }

    @Override
    public void locationServicePermissionGranted() {
        // Starts location updates only; geofences are not touched here.
        this.locationTrackingInterface.startLocationUpdateRequest();
    }

    @Override
    public void locationServicePermissionDenied() {
        // Permission denial and turning location off each only show an error text; neither stops
        // tracking.
        showError(context.getResources().getString(R.string.home_error_location_services_permission));

    }

    @Override
    public void locationServiceTurnedOn() {
    }

    @Override
    public void locationServiceTurnedOff() {
        showError(context.getResources().getString(R.string.home_error_location_services_disabled));

    }
    /**
     * Stops geofence and location tracking before leaving, so neither keeps running while logged
     * out.
     */
    @Override
    public void logout() {
        //unregister to geo fence updates
        this.geofencesTrackingInterface.stopGeofenceTracking();
        this.geofencesTrackingInterface.unregisterGeofenceTrackingReceiver();
        this.locationTrackingInterface.stopLocationUpdateRequest();

        //go to login view

        homeView.goToLogin();
    }

    @Override
    public void changePassword() {
        // The account and document navigation methods from here to submitFeedback pass straight to
        // the view without touching the navigation state.
        homeView.goToChangePassword();
    }

    @Override
    public void changePhoneNumberIntro() {
        homeView.goToChangePhoneNumberIntro();
    }

    @Override
    public void changePhoneNumber() {
        homeView.goToChangePhoneNumber();
    }

    @Override
    public void changePhoneNumberVerification() {
        homeView.goToChangePhoneNumberVerification();
    }

    @Override
    public void selectDocument() {
        homeView.goToSelectDocument();
    }

    @Override
    public void documentSummary() {
        homeView.goToDocumentSummary();
    }

    @Override
    public void submitFeedback() {
        homeView.goToSubmitFeedback();

    }

    @Override
    public void loadDetails(long loadId) {
        // Same steps as activeLoadDetails but with the given id; the navigation receiver calls it.
        navigationState.setAssignmentsSelectedTab();
        homeView.showHighlightedTab(HomeNavigationState.SelectedTab.ASSIGNMENTS);
        homeView.hideToolbar();
        homeView.disableDrawer();
        homeView.goToViewLoadDetails(loadId);
    }

    /**
     * Unregisters the push, navigation and error receivers first so the next registration does not
     * come on top of an old one.
     */
    @Override
    public void onStart() {

        this.unRegisterFromPushNotifications();
        HomeNavigationNotifications.unregister(context, navigationReceiver);
        ErrorNotifications.unregister(context, errorReceiver);
        // Only the location receiver is registered here, while the push receiver waits for
        // homeStart; uploads resume after the receivers are in place.
        registerToLoadLocationTrackingUpdates();
        registerToNavigationNotifications();
        registerToErrorNotifications();
        uploadPendingDocumentsToUpload();
        uploadPendingProblemPhotosToUpload();
    }

    private void uploadPendingDocumentsToUpload() {
        //if there were pending documents being uploaded, upload again
            if(documentUploader.wasUploading()){
                documentUploader.startUploadingPendingDocuments();
        }
    }

    private void uploadPendingProblemPhotosToUpload(){
        Load activeLoad=loads.getActiveLoad();
        if(activeLoad!=null) {
            // With an active load that was uploading problem photos, that load's photos are
            // reloaded from storage and posted again; in every other case all stored problem
            // photos are removed.
            if(loads.wasUploadingProblemPhotos()){
                problemPhotoInterface.updatePhotosFromStorage(activeLoad.id);
                loads.postLoadCriticalAlertAddImageFromStorage(problemPhotoInterface.getPhotos());
            }else{
                //never uploaded photos, so its safe to remove them here
                problemPhotoInterface.removeAllPhotos();
            }
        }else{
            //no active load, remove any attached images
            problemPhotoInterface.removeAllPhotos();
        }
    }

    private void registerToNavigationNotifications() {
        HomeNavigationNotifications.register(context, navigationReceiver);
    }

    private void registerToErrorNotifications() {
        ErrorNotifications.register(context, errorReceiver);
    }

    private void registerToLoadLocationTrackingUpdates() {
        // Listens for the action string LoadLocationUpdate; the receiver drops itself after the
        // first broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(locationUpdateReceiver, new IntentFilter("LoadLocationUpdate"));


    }

    /**
     * When the device is not registered nothing is registered, and the push receiver stays
     * unregistered after onStart or its own self-removal.
     */
    private void registerToPushNotifications() {
        //if device is not registered, do nothing

        if(this.loads.isRegisteredDevice()) {
            //register to notifications
            IntentFilter intentFilter = new IntentFilter();
            // One receiver covers both actions, and both get the same error-code handling.
            intentFilter.addAction("GetLoadFromNotifications");
            intentFilter.addAction("UpdateDeliveredLoad");
            // An earlier registration is dropped first, so one broadcast reaches the receiver once.
            unRegisterFromPushNotifications();
            LocalBroadcastManager.getInstance(context).registerReceiver(notificationsReceiver, intentFilter);
        }
    }

    private void unRegisterFromPushNotifications() {

        // LocalBroadcastManager ignores a receiver that is not registered, so this can be called
        // at any time before context is cleared.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationsReceiver);
    }

    @Override
    public void back() {
        // On any other tab, back rebuilds the home screen, which also reselects the home tab.
        if(navigationState.isHomeTab()){
            //on home tab, let activity handle back
            homeView.goBack();
        }else{
            //go to home start and focus on home tab
            homeStart();
        }
    }

    @Override
    public void showError(String errorString) {
        // Showing and hiding errors both pass straight to the view; errorReceiver and the location
        // handlers route through these two methods.
        homeView.showError(errorString);
    }

    @Override
    public void acknowledgeError() {
        homeView.hideError();
    }

}
