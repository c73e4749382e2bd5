package com.dalsato.mobilelogistics.userinterface.changepassword;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Specifies the contract for the change password view.
 */
public class ChangePasswordContract {

    /**
     * Besides submit, the fragment calls onStart, onDestroy and acknowledgeError from the base
     * presenter.
     */
    interface Presenter extends BasePresenter {
        /**
         * Validates entered password values. If valid, begins password submission to back end.
         * @param formValues values to be checked.
         */
        void submit(@NonNull final ChangePasswordFormValues formValues);

    }

    /**
     * The navigation methods finish the hosting activity, so the change password screen cannot be
     * returned to with Back.
     */
    interface View extends BaseView {
        /**
         * Starts the login activity after successfully changing password.
         */
        void goToLogin();

        /**
         * Starts the reminder activity after successfully logging in.
         */
        void goToReminder();

        /**
         * Starts the tutorial when it is the initial driver login.
         */
        void goToTutorial();

        /**
         * Displays the given validation error message to the user.
         * @param errorMessage error message to be displayed.
         */
        void showValidationError(@NonNull final String errorMessage);

        /**
         * Displays the given error message to the user.
         * @param errorMessage error message to be displayed.
         */
        void showErrorMessage(@NonNull final String errorMessage);

        /**
         * Hides validation errors from the user.
         */
        void hideValidationError();

        /**
         * Shows the given password in the current password field.
         * @param currentPassword password to display in the current password field.
         */
        void showCurrentPassword(@NonNull final String currentPassword);

        /**
         * Hides the Android soft keyboard.
         */
        void hideSoftKeyboard();

        /**
         * Shows loading progress on screen.
         */
        void showLoading();
    }
}
