package com.dalsato.mobilelogistics.userinterface.validationcode;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Specifies the contract between the ValidationCodeFragment(View) and Presenter which are two sides of the same
 * coin - "Validation Code Context"
 *
 * The View has interface functionality. All visual artifacts are owned and managed by the view.
 *
 * The Presenter has communication functionality. The view has no knowledge of other business services.
 */
public class ValidationCodeContract {

    /**
     * Navigation commands start another activity and finish the current one, except goBack.
     */
    interface View extends BaseView {

        // Navigation Commands

        void goToReminder();
        void goToTutorial();
        void goToLogin();
        void goToResetPassword();
        void goBack();


        // Display Commands

        void showValidationCode(@NonNull String message);
        /**
         * showValidationError keeps the form visible. showErrorMessage also hides the loading
         * panel, for errors that arrive after a request was sent.
         */
        void showValidationError(@NonNull String message);
        void showErrorMessage(@NonNull String message);
        void hideValidationError();
        void hideSoftKeyboard();
        void showLoading();

        @Override
        boolean isActive();
    }

    interface Presenter extends BasePresenter {

        // Commands from View user interactions
        void submit(@NonNull String registrationCode);
        void back();
        void login();
    }
}
