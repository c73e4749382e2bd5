/*
 * Declares the two halves of the home screen's presenter and view pair. The Presenter takes user
 * actions, lifecycle events and location-service results. The View exposes the toolbar, drawer,
 * tab, bottom bar and screen switches that the presenter drives. HomePresenter implements
 * Presenter and changes what is shown only through View calls, so the choice of screen stays in
 * the presenter.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class HomeContract {

    /**
     * Package-private, so only classes in this package can implement or call it. onStart, which
     * HomePresenter overrides, is inherited through BasePresenter.
     */
    interface Presenter extends BasePresenter{
        void homeStart();
        void reportProblem();
        void focusHomeTab();
        void settings();
        void logout();
        void changePassword();
        void changePhoneNumberIntro();
        void changePhoneNumber();
        void changePhoneNumberVerification();
        void assignments();
        void documentSummary();
        void uploadDocuments();
        void selectDocument();
        void confirmation();
        void loadDetails(long loadId);
        void activeLoadDetails();
        void acknowledgeError();
        void showError(String errorString);
        void back();
        void supplierDiscounts();
        void restoreNavigationState();
        void onDestroy();
        void locationServicePermissionGranted();
        void locationServicePermissionDenied();
        void locationServiceTurnedOn();
        void locationServiceTurnedOff();
        void callBNFSLogistics();
        void submitFeedback();

    }

    interface View extends BaseView {
        void showToolbar();
        void showToolbarNoIcon();
        void hideToolbar();
        /**
         * tabIndex takes a HomeNavigationState.SelectedTab value; HomePresenter passes HOME,
         * ASSIGNMENTS, DISCOUNTS or SETTINGS.
         */
        void showHighlightedTab(int tabIndex);
        void disableDrawer();
        void enableDrawer();
        void showActiveLoads();
        void showNoActiveLoads();
        void goToReportProblem();
        void goToUploadDocuments();
        void goToSelectDocument();
        void goToDocumentSummary();
        void goToConfirmation();
        void showAssignments();
        void goToViewLoadDetails(long loadId);
        void goToCancellation();
        void goToNewLoadAssignment();
        void goToLoadTransfer();
        void showSettings();
        void showSupplierDiscounts();
        void hideBottomBar();
        void showBottomBar();
        void goToChangePassword();
        void goToChangePhoneNumberIntro();
        void goToChangePhoneNumber();
        void goToChangePhoneNumberVerification();
        void goToLogin();
        void goBack();
        /**
         * Receives the phone number read from the active load; HomePresenter calls it only when a
         * load is active.
         */
        void goToCallBNFSLogistics(String phoneNumber);
        void goToSubmitFeedback();

        void showError(String errorString);
        void showHome();
        void showLoadUpdates();
        void hideError();
        void showLocationPermissionRequest();
        void showLocationSettingRequest();
    }



}
