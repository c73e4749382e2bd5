/*
 * Validates the change-password form locally and, when it passes, shows loading, registers a local
 * broadcast receiver for "ChangePassword" and posts the current and new passwords through the
 * application's password-reset interface. The result comes back as a broadcast carrying an integer
 * error code. A code of 0 leads, by the interface's state, to the login screen after a password
 * change, or to the reminder or tutorial after a validated login; any other code is turned into a
 * string resource and shown in the banner. onDestroy unregisters the receiver and clears the
 * context and view, so no other method may be called after it.
 */
package com.dalsato.mobilelogistics.userinterface.changepassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverChangePasswordValues;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PasswordResetInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialPreferencesManager;

/**
 * The presenter for the change password view.
 */
public class ChangePasswordPresenter implements ChangePasswordContract.Presenter {
    /**
     * Name of the int extra in the result broadcast; an intent without it reads as 0, which is
     * handled as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    private Context context;
    private ChangePasswordContract.View changePasswordView;
    private final PasswordResetInterface changePassword;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    private final BroadcastReceiver changePasswordReceiver;

    ChangePasswordPresenter(Context context, ChangePasswordContract.View view) {
        this.context = context;
        changePasswordView = view;

        // The interface comes from the application singleton; after a reply the receiver reads its
        // state, not the broadcast, to decide where to go.
        changePassword = MobileLogisticsApplication.instance.getResetPasswordInterface();

        changePasswordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on the first reply, so each registration handles
                // one result; submit registers it again on the next attempt.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                if (errorCode == 0) {
                    // A changed password is checked before a validated login; if neither is
                    // reported, no view method is called and the loading panel stays on screen.
                    if (changePassword.isPasswordChanged()) {
                        changePasswordView.goToLogin();
                    } else if (changePassword.isLoginValidated()) {
                        loginValidated();
                    }
                } else if (errorCode == ErrorCodes.Offline) { /* error code 3001 is shown with the
                                                                 message for 3020 */
                    changePasswordView.showErrorMessage(getErrorMessage(3020));
                } else {
                    // Any other non-zero code is shown through its resource from
                    // ErrorDescriptions.
                    changePasswordView.showErrorMessage(getErrorMessage(errorCode));
                }
            }
        };
    }

    /**
     * Continues to the reminder, or to the tutorial on first launch, once the login is validated.
     */
    private void loginValidated() {
        TutorialPreferencesManager tutorialPreferencesManager = new TutorialPreferencesManager(context);
        // The tutorial preferences decide: a first launch goes to the tutorial, any later launch
        // goes to the reminder.
        if (!tutorialPreferencesManager.isFirstTimeLaunch()) {
            changePasswordView.goToReminder();
        } else {
            changePasswordView.goToTutorial();
        }
    }

    @Override
    public void onStart() {
        // Called from the fragment's onStart, so the field is refilled with the temporary password
        // each time the screen starts.
        changePasswordView.showCurrentPassword(changePassword.getTemporaryPassword());
    }

    @Override
    public void submit(@NonNull final ChangePasswordFormValues changePasswordFormValues) {
        // Hidden before validation so the banner or loading panel is visible whichever way the
        // check goes.
        changePasswordView.hideSoftKeyboard();

        final String inputErrors = validateInputs(changePasswordFormValues);
        // validateInputs reports only the first problem found, and an empty string means every
        // check passed.
        final boolean validationSuccess = inputErrors.isEmpty();

        if (validationSuccess) {
            changePasswordView.showLoading();

            // Registered before the request is posted so that a receiver exists by the time the
            // reply broadcast is sent.
            LocalBroadcastManager.getInstance(context).registerReceiver(changePasswordReceiver, new IntentFilter(
                    "ChangePassword"));

            final DriverChangePasswordValues changePasswordValues =
                new DriverChangePasswordValues();

            // Only the current and new passwords are sent; the verify field is checked locally and
            // then dropped.
            changePasswordValues.currentPassword = changePasswordFormValues.currentPassword;
            changePasswordValues.newPassword = changePasswordFormValues.newPassword;

            changePassword.postChangePassword(changePasswordValues);
        } else {
            // A failed check shows the banner without the loading panel and without registering
            // the receiver.
            changePasswordView.showValidationError(inputErrors);
        }
    }

    @Override
    public void acknowledgeError() {
        changePasswordView.hideValidationError();
    }

    @Override
    public void onDestroy() {
        // Stops a reply that is still pending from reaching a view that is going away.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(changePasswordReceiver);

        // With these cleared, any later call that uses the context or the view would fail.
        context = null;
        changePasswordView = null;
    }

    /**
     * Gets string from resources based on error code.
     *
     * @param errorCode error code
     * @return error message.
     */
    private String getErrorMessage(int errorCode) {
        // The error code first maps to a resource ID, which is then resolved to text; the context
        // must not yet be cleared by onDestroy.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    /**
     * Validates the password input form.
     *
     * @return the first error message found, or an empty string if the form is valid
     */
    private String validateInputs(@NonNull ChangePasswordFormValues changePasswordFormValues) {
        // Checks run in a fixed order and stop at the first failure: a new password "abc" with
        // verify "xyz" fails the length test (3 < 7), and the mismatch is never reported.
        String errorFound = "";

        // Check to ensure the 'current password' and 'new password' fields are not blank.
        if (changePasswordFormValues.currentPassword.isEmpty()) {
            // An empty current password and an empty new password produce the same message, which
            // names the password field.
            errorFound = context.getString(
                    R.string.registration_error_empty_field,
                    context.getString(R.string.registration_password));
        } else if (changePasswordFormValues.newPassword.isEmpty()) {
            errorFound = context.getString(
                    R.string.registration_error_empty_field,
                    context.getString(R.string.registration_password));
        } else {

            // Check to ensure the password is 7 characters or greater.
            if (changePasswordFormValues.newPassword
                    .length() < 7) {
                // Length counts UTF-16 characters: "abcdefg" (7) passes and "abcdef" (6) fails.
                errorFound = context
                        .getString(R.string.registration_error_character_number_password);
            } else {

                //  Check to ensure the password is valid.
                if (!FormattingUtils.isValidPassword(changePasswordFormValues.newPassword)) {
                    // Which characters are allowed is decided by FormattingUtils.isValidPassword.
                    errorFound =
                            context.getString(R.string.registration_error_valid_character_password);
                } else {

                    // Check to ensure the 'verify password' field is not blank.
                    if (changePasswordFormValues.verifyNewPassword.isEmpty()) {
                        // The confirm field is checked only after the new password passes the
                        // length and character checks.
                        errorFound = context.getString(
                                R.string.registration_error_empty_field,
                                context.getString(R.string.registration_confirm_password));
                    } else {

                        // Check to ensure the 'verify password' field matches the 'new
                        // password' field.
                        if (!changePasswordFormValues.verifyNewPassword
                                .equals(changePasswordFormValues.newPassword)) {
                            // The comparison uses String.equals, so it is exact and
                            // case-sensitive.
                            errorFound = context
                                    .getString(R.string.registration_error_password_dont_match);
                        }
                    }
                }
            }
        }

        return errorFound;
    }
}
