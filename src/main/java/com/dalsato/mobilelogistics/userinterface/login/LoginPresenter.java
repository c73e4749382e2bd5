/*
 * Decides the flow of the login screen. It validates the entered credentials, asks the login
 * manager to sign in, then waits for a local "LoginDriver" broadcast whose error code picks either
 * the next screen or an error message. On start it checks the login manager's state, either
 * prefilling credentials after a password reset or change, or skipping past login when the login
 * is already validated. The view is driven only through the LoginContract.View callbacks, and
 * onDestroy releases the receiver, the view and the context.
 */
package com.dalsato.mobilelogistics.userinterface.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverLoginValues;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.LoginInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialPreferencesManager;

/**
 * Presenter for the login screen.
 */
class LoginPresenter implements LoginContract.Presenter {

    private final LoginInterface login;
    private final BroadcastReceiver loginReceiver;
    private final SessionInterface session;

    /**
     * Intent extra holding the login result; a missing extra reads as 0, the same as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    private LoginContract.View loginView;
    /**
     * Not final because onDestroy clears it along with the view.
     */
    private Context context;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    /**
     * Constructor for the login presenter.
     *
     * @param context used when calling managers.
     * @param view    view looking after this presenter.
     */
    LoginPresenter(Context context, @NonNull LoginContract.View view) {
        this.context = context;
        this.loginView = view;

        this.login = MobileLogisticsApplication.instance.getLoginInterface();

        // Built once per presenter and registered only while a sign-in request is pending.
        this.loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first reply, so each registration made in signIn handles
                // exactly one result.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                final int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                // With no error, the login manager's flags are checked in order: a completed
                // password reset goes to change password, an unvalidated login goes to the
                // validation code screen, and a validated login goes to reminder or tutorial. If
                // none of them holds, no navigation happens.
                if (errorCode == 0) {
                    if (login.isResetPasswordCompleted()) {
                        loginView.goToChangePassword();
                    } else if (login.isLoginNotValidated()) {
                        loginView.goToValidationCode();
                    } else if (login.isLoginValidated()) {
                        loginValidated();
                    }
                } else {
                    loginView.showErrorMessage(getErrorMessage(errorCode));
                }
            }
        };

        this.session = MobileLogisticsApplication.instance.getSessionInterface();

    }

    @Override
    public void onStart() {
        // Example: after a confirmed reset, the session's phone number and country are shown with
        // an empty password, which opens the sign-in dialog prefilled.
        if (login.isResetPasswordConfirmed() || login.isPasswordChanged()) {
            final LoginFormValues resetLoginValues = new LoginFormValues();
            resetLoginValues.phoneCountryCodeKey = session.getCountryCodeKey();
            resetLoginValues.phoneCountryNumber = session.getCountryNumber();
            resetLoginValues.phoneNumber = session.getPhoneNumber();
            resetLoginValues.password = "";
            loginView.showLoginCredentials(resetLoginValues);
            loginView.hideSoftKeyboard();
        } else if (login.isLoginValidated()) {
            loginValidated();
        }
    }

    @Override
    public void signIn(@NonNull final DriverLoginValues loginValues) {
        loginView.hideSoftKeyboard();

        final String inputErrors = validateInputs(loginValues);
        final boolean validationSuccess = inputErrors.isEmpty();
        if (validationSuccess) {
            loginView.showLoading();
            // The receiver is registered before the request is made, so the reply broadcast has a
            // listener.
            LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, new IntentFilter("LoginDriver"));
            login.requestLoginDriver(loginValues);
        } else {
            loginView.showValidationError(inputErrors);
        }
    }

    private void loginValidated() {
        TutorialPreferencesManager tutorialPreferencesManager = new TutorialPreferencesManager(context);
        // Goes to the reminder screen on later launches and to the tutorial on the first.
        if (!tutorialPreferencesManager.isFirstTimeLaunch()) {
            loginView.goToReminder();
        } else {
            loginView.goToTutorial();
        }
    }

    @Override
    public void forgotPassword() {
        loginView.goToForgotPassword();
    }

    @Override
    public void acknowledgeError() {
        loginView.hideValidationError();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        loginView = null;
        context = null;
    }

    @Override
    public void signUp() {
        loginView.goToSignUp();
    }

    @Override
    public void callSupport() {
        loginView.goToCallSupport();
    }

    /**
     * Returns the first error found, or an empty string when all checks pass. Example: a phone
     * number whose cleaned form has 9 characters gives the phone error even when a password was
     * entered, because the password is checked only once the phone passes.
     */
    private String validateInputs(@NonNull final DriverLoginValues loginValues) {
        String errorFound = "";
        if (loginValues.phoneNumber.isEmpty()) {
            errorFound = context.getString(R.string.login_error_invalid_phone_number);
        } else if (FormattingUtils.cleanPhoneNumber(loginValues.phoneNumber).length() != 10) {
            errorFound = context.getString(R.string.login_error_invalid_phone_number);
        } else if (loginValues.password.isEmpty()) {
            errorFound = context.getString(R.string.login_error_invalid_password);
        }
        return errorFound;
    }

    private String getErrorMessage(final int errorCode) {
        // ErrorDescriptions maps the broadcast's error code to a string resource id, which is
        // resolved through the stored context.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }
}
