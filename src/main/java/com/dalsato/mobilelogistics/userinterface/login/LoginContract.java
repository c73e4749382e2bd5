/*
 * Defines the two interfaces that divide up the login screen. The presenter decides what happens
 * on sign-in, forgot password, sign-up, support and error acknowledgment. It drives the view
 * through navigation, loading, error and prefill callbacks. LoginFragment implements View and
 * LoginPresenter implements Presenter.
 */
package com.dalsato.mobilelogistics.userinterface.login;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverLoginValues;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Contract between the login view and the login presenter.
 */
public class LoginContract {
    interface View extends BaseView {
        /**
         * Navigate the UI to the forgot password screen.
         */
        void goToForgotPassword();

        void goToCallSupport();

        void goToSignUp();

        void goToValidationCode();

        void goToReminder();

        void goToTutorial();

        void goToChangePassword();

        void showValidationError(@NonNull String errorTitle);

        void showErrorMessage(@NonNull String errorTitle);

        void hideValidationError();

        void showLoading();

        /**
         * The presenter passes prefilled credentials here after a password reset or change, and
         * the fragment keeps them and reopens the sign-in dialog with them.
         */
        void showLoginCredentials(@NonNull LoginFormValues loginValues);

        void hideSoftKeyboard();

    }

    interface Presenter extends BasePresenter {
        void signIn(@NonNull final DriverLoginValues loginValues);

        void forgotPassword();

        void signUp();

        void callSupport();

        void acknowledgeError();
    }
}
