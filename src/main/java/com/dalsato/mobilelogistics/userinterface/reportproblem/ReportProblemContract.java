/*
 * Declares the two halves of the Report a Problem screen. The view forwards clicks and form input
 * to the Presenter methods. The presenter answers through the View methods, which show values,
 * loading and errors or move to another screen. Both interfaces are package-private and nest in an
 * otherwise empty holder class.
 */
package com.dalsato.mobilelogistics.userinterface.reportproblem;

import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhoto;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

import java.util.ArrayList;

/**
 * Report a Problem Screen Contract.
 */

public class ReportProblemContract {
    interface Presenter extends BasePresenter {

        void home();

        void back();

        void settings();

        void assignments();

        void supplierDiscounts();

        void callSupport();

        void send(ReportProblemFormValues values);

        void options();

        /**
         * Receives the current form snapshot, as send does. openLibrary takes no arguments.
         */
        void takePhoto (ReportProblemFormValues values);

        void openLibrary();

        void addPhoto(String photoPath);

        void writePermissionDenied();

        /**
         * Removes the photo with this file name from the report.
         */
        void deletePhoto(String photoFileName);

    }


    interface View extends BaseView {



        void showLoading();

        void hideLoading();

        /**
         * The fragment's implementation of this also asks for storage permission, so the request
         * appears once the initial values arrive.
         */
        void showInitialValues(String tcPhoneNumber,String loadId);


        void hideSoftKeyboard();

        void showFormValues(ReportProblemFormValues reportProblemFormValues);

        void refreshPhotoThumbnails(ArrayList<ProblemPhoto> photos);


        void showOptions();

        void showSelectFromGallery();

        void goToHome();

        void goBack();

        void goToSettings();

        void goToAssignments();

        void goToDiscounts();

        void goToLogin();

        void goToCallSupport();

        void goToTakePhoto();

        void showError(String errorString);

        void hideError();





    }


}
