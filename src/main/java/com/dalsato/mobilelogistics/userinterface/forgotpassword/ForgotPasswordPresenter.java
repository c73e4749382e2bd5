/*
 * Checks the forgot-password form, starts a password reset through the application's reset
 * interface, and turns the result broadcast into navigation or an error. resetPassword validates
 * the phone number, shows loading, registers a local receiver for "ResetPasswordRequest" and then
 * sends the request. The receiver unregisters itself and either moves to validation-code entry or
 * shows a mapped error message. onDestroy must be the last call, since it nulls the context and
 * view that every other method uses.
 */
package com.dalsato.mobilelogistics.userinterface.forgotpassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverLoginValues;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PasswordResetInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;

class ForgotPasswordPresenter implements ForgotPasswordContract.Presenter {

    private Context context;
    private ForgotPasswordContract.View forgotPasswordView;

    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    private final PasswordResetInterface forgotPassword;
    /**
     * Created once per presenter and registered anew on each valid reset, so one request gets one
     * handled result.
     */
    private final BroadcastReceiver forgotPasswordReceiver;

    private final String ERROR_CODE_KEY = "ERROR_CODE";

    ForgotPasswordPresenter(Context context, ForgotPasswordContract.View view) {
        this.context = context;
        forgotPasswordView = view;

        forgotPassword = MobileLogisticsApplication.instance.getResetPasswordInterface();

        forgotPasswordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes each registration handle a single broadcast; a repeat
                // submission registers it again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                // A missing extra reads as 0, which takes the success path just like an explicit
                // 0.
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                if (errorCode == 0) {
                    //no error code
                    forgotPasswordView.goToValidationCode();
                } else if (errorCode == ErrorCodes.Offline) {
                    // Offline is shown with the description for code 3010 instead of its own code;
                    // all other codes map directly through ErrorDescriptions.
                    forgotPasswordView.showErrorMessage(getErrorMessage(3010));
                } else {
                    forgotPasswordView.showErrorMessage(getErrorMessage(errorCode));
                }

            }
        };
    }

    @Override
    public void onStart() {
    }

    @Override
    public void login() {
        forgotPasswordView.goToLogin();
    }

    @Override
    public void acknowledgeError() {
        forgotPasswordView.hideValidationError();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(forgotPasswordReceiver);
        context = null;
        forgotPasswordView = null;
    }

    private String getErrorMessage(int errorCode) {
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    @Override
    public void resetPassword(@NonNull ForgotPasswordFormValues forgotPasswordFormValues) {

        forgotPasswordView.hideSoftKeyboard();

        // Valid only if the text is non-empty and its cleaned form is exactly 10 characters long;
        // anything else gets the same empty-field message.
        boolean isPhoneNumberValid = !forgotPasswordFormValues.phoneNumber.isEmpty() && FormattingUtils.cleanPhoneNumber(forgotPasswordFormValues.phoneNumber).length() == 10;

        if (isPhoneNumberValid) {
            forgotPasswordView.showLoading();

            // Registered before the request goes out so a result broadcast cannot arrive with no
            // receiver listening.
            LocalBroadcastManager.getInstance(context).registerReceiver(forgotPasswordReceiver, new IntentFilter("ResetPasswordRequest"));

            DriverLoginValues resetValues = new DriverLoginValues();
            // The phone number is passed as typed, mask included; only validation uses the cleaned
            // form.
            resetValues.phoneNumber = forgotPasswordFormValues.phoneNumber;
            resetValues.phoneCountryCodeKey = forgotPasswordFormValues.phoneCountryCodeKey;
            resetValues.phoneCountryNumber = forgotPasswordFormValues.phoneCountryPrefix;

            forgotPassword.requestPasswordReset(resetValues);

        } else {
            //show validation error
            forgotPasswordView.showValidationError(context.getString(R.string.forgotpassword_error_empty));
        }
    }

    @Override
    public void back() {
        forgotPasswordView.goBack();
    }
}
