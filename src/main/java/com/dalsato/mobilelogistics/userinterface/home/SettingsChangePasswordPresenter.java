/*
 * Validates the change-password form and, when it passes, sends the current and new password to
 * the application's password-reset interface. The result comes back as a local broadcast. done()
 * registers a one-shot receiver for the "ChangePassword" action before posting the request. The
 * receiver unregisters itself, then either requests logout on success or hides loading and shows a
 * mapped error message. Error notifications share the errorAcknowledged flag with
 * acknowledgeError, so each shown error is hidden at most once, by the next touch.
 */
package com.dalsato.mobilelogistics.userinterface.home;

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
import com.dalsato.mobilelogistics.userinterface.changepassword.ChangePasswordFormValues;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;

class SettingsChangePasswordPresenter implements SettingsChangePasswordContract.Presenter
{
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    private final ErrorDescriptions errorDescriptions;
    private final PasswordResetInterface changePassword;
    private final BroadcastReceiver changePasswordReceiver;
    /**
     * False from the moment an error notification is shown until acknowledgeError hides it.
     */
    private boolean errorAcknowledged;
    /**
     * Nulled in onDestroy together with the view reference.
     */
    private Context context;
    private SettingsChangePasswordContract.View changePasswordView;

    SettingsChangePasswordPresenter(Context context, SettingsChangePasswordContract.View view)
    {

        this.errorDescriptions = new ErrorDescriptions();
        this.context = context;
        this.changePasswordView = view;
        this.changePassword = MobileLogisticsApplication.instance.getResetPasswordInterface();
        changePasswordReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Unregisters before handling, so each registration made in done() serves exactly
                // one result.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A missing extra reads as 0 and is therefore handled like a success.
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                if (errorCode == 0)
                {
                    // On success, logout is requested only when the interface reports the password
                    // changed or the user not logged in.
                    if (changePassword.isPasswordChanged() || changePassword.isNotLogged())
                    {
                        HomeNavigationNotifications.gotoLogout(context);
                    }
                }
                else
                {
                    // Map the generic authentication failure to the change-password specific error
                    if (errorCode == ErrorCodes.Offline)
                    {
                        errorCode = 3020;
                    }
                    changePasswordView.hideLoading();
                    // Marks the new error as unacknowledged so the next touch can hide it.
                    errorAcknowledged = false;
                    String errorText = getErrorMessage(errorCode);
                    ErrorNotifications.show(context, errorText);
                }
            }
        };
    }


    @Override
    public void onStart()
    {

    }

    @Override
    public void acknowledgeError()
    {
        // Acts once per shown error: touches after the first do not call hide again.
        if (!errorAcknowledged)
        {
            this.errorAcknowledged = true;
            ErrorNotifications.hide(this.context);
        }
    }

    @Override
    public void onDestroy()
    {
        // The receiver removes itself only after a result arrives, so it is unregistered here in
        // case the view goes away first.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.changePasswordReceiver);
        this.context = null;
        this.changePasswordView = null;
    }

    @Override
    public void done(@NonNull ChangePasswordFormValues changePasswordFormValues)
    {

        // The keyboard is hidden before validation, so it goes away whether or not an error
        // follows.
        changePasswordView.hideSoftKeyboard();
        String inputErrors = validateInputs(changePasswordFormValues);
        boolean validationSuccess = inputErrors.isEmpty();

        if (validationSuccess)
        {
            changePasswordView.showLoading();
            // Registered before the request is posted, so a result broadcast sent right away is
            // still caught.
            LocalBroadcastManager.getInstance(this.context).registerReceiver(
                    this.changePasswordReceiver,
                    new IntentFilter("ChangePassword"));

            // Only the current and new password are sent; the verification field is used solely in
            // validateInputs.
            DriverChangePasswordValues changePasswordValues = new DriverChangePasswordValues();
            changePasswordValues.currentPassword = changePasswordFormValues.currentPassword;
            changePasswordValues.newPassword = changePasswordFormValues.newPassword;
            changePassword.postChangePassword(changePasswordValues);
        }
        else
        {
            this.errorAcknowledged = false;
            ErrorNotifications.show(context, inputErrors);
        }
    }

    private String getErrorMessage(int errorCode)
    {
        // Maps the code to a string resource id through ErrorDescriptions and resolves it with the
        // stored context, so the context must still be set.
        return this.context.getResources().getString(this.errorDescriptions.getResourceId(errorCode));
    }

    @Override
    public void back()
    {
        // Navigates by notification to the settings screen rather than through the view's goBack.
        HomeNavigationNotifications.gotoSettings(this.context);
    }


    /**
     * Checks the fields in a fixed order and returns the message for the first failure, or an
     * empty string when all pass. For example, current "x" and new "abc12" give the
     * character-count message because 5 < 7, while a seven-character new password moves on to the
     * character check.
     */
    private String validateInputs(ChangePasswordFormValues changePasswordFormValues)
    {
        String errorFound = "";

        if (changePasswordFormValues.currentPassword.isEmpty())
        {
            errorFound = context.getString(R.string.registration_error_empty_field,
                    context.getString(R.string.registration_password));
        }
        else if (changePasswordFormValues.newPassword.isEmpty())
        {
            errorFound = context.getString(R.string.registration_error_empty_field,
                    context.getString(R.string.registration_password));
        }
        else if (changePasswordFormValues.newPassword.length() < 7)
        {
            errorFound = context.getString(R.string.registration_error_character_number_password);
        }
        else if (!FormattingUtils.isValidPassword(changePasswordFormValues.newPassword))
        {
            errorFound = context.getString(R.string.registration_error_valid_character_password);
        }
        else if (changePasswordFormValues.verifyNewPassword.isEmpty())
        {
            errorFound = context.getString(R.string.registration_error_empty_field,
                    context.getString(R.string.registration_confirm_password));
        }
        else if (!changePasswordFormValues.verifyNewPassword.equals(changePasswordFormValues.newPassword))
        {
            errorFound = context.getString(R.string.registration_error_password_dont_match);
        }

        return errorFound;
    }
}
