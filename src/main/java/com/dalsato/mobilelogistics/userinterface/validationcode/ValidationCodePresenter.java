package com.dalsato.mobilelogistics.userinterface.validationcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.LoginInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PasswordResetInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialPreferencesManager;

/**
 * The Presenter for the Validation Code UI Context.
 *
 * Provides communication business functionality for the Authentication Interface Contexts.
 *
 * No UI Components should be owned by this class.
 */
class ValidationCodePresenter implements ValidationCodeContract.Presenter {

    /**
     * Name of the intent extra holding the result. 0, which is also the default when it is absent,
     * means success.
     */
    private final String ERROR_CODE = "ERROR_CODE";

    private Context context;
    private ValidationCodeContract.View validationCodeView;
    private TutorialPreferencesManager tutorialPreferencesManager;

    private final LoginInterface login;
    private final SessionInterface session;
    private final PasswordResetInterface resetPassword;

    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    /**
     * Create the Validation Code Presenter
     *
     * @param context Context
     * @param view    The Validation Code UI Fragment
     */
    ValidationCodePresenter(Context context,
                            ValidationCodeContract.View view) {
        this.context = context;
        this.validationCodeView = view;

        login = MobileLogisticsApplication.instance.getLoginInterface();
        session = MobileLogisticsApplication.instance.getSessionInterface();
        resetPassword = MobileLogisticsApplication.instance.getResetPasswordInterface();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {

    }

    @Override
    public void back() {
        validationCodeView.goBack();
    }

    @Override
    public void login() {
        validationCodeView.goToLogin();
    }

    @Override
    public void submit(@NonNull String validationCode) {
        // hide keyboard if present
        validationCodeView.hideSoftKeyboard();

        //Check current information
        String validationError = validateInputs(validationCode);

        // An empty string from validateInputs means the code passed.
        if(validationError.isEmpty()){
            validationCodeView.showLoading();
            //Check if in reset password
            if(login.isResetPassword()) {
                //Set up receiver before sending request
                LocalBroadcastManager.getInstance(context).registerReceiver(confirmPasswordReceiver, new IntentFilter("ResetPasswordConfirm"));
                //Submit request to post new password
                resetPassword.postConfirmPasswordReset(validationCode);
            } else {
                //Set up receiver before sending request
                LocalBroadcastManager.getInstance(context).registerReceiver(validationCodeReceiver, new IntentFilter("ValidationCode"));
                //Submit code through login protocols
                login.postValidationCode(validationCode);
            }
        }
        else{
            validationCodeView.showValidationError(validationError);
        }
    }

    /**
     * Helper method that returns the error message for the resource ID found in the error codes.
     *
     * @param errorCode ID of the error code to generate the error message.
     * @return A String that describes the error. (ex. No Internet Connect).
     */
    private String getErrorMessage(int errorCode) {
        // ErrorDescriptions maps the numeric code to a string resource id.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    @Override
    public void acknowledgeError() {
        validationCodeView.hideValidationError();
    }

    /**
     * Broadcast Receiver used to listen for code results found using {@link #submit(String)}
     */
    private final BroadcastReceiver validationCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Refresh Broadcast Receiver
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE, 0);
            if(errorCode == 0){
                // When there is no error but login is not validated, nothing happens and the
                // loading panel stays on screen.
                if(login.isLoginValidated()){
                    //Create Preference Manager to check if this is the first launch
                    tutorialPreferencesManager = new TutorialPreferencesManager(context);
                    //Navigate to Tutorial or Reminder Activities for valid codes
                    if(tutorialPreferencesManager.isFirstTimeLaunch()) {
                        validationCodeView.goToTutorial();
                    } else {
                        validationCodeView.goToReminder();
                    }
                }
            } else {
                //Present message on Screen
                validationCodeView.showErrorMessage(getErrorMessage(errorCode));
            }
        }
    };

    /**
     * Broadcast Receiver used to listen for code results found using {@link #submit(String)}
     */
    private final BroadcastReceiver confirmPasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Refresh Broadcast Receiver
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE, 0);
            if(errorCode == 0){
                validationCodeView.goToResetPassword();
            } else {
                //Present message on Screen
                validationCodeView.showErrorMessage(getErrorMessage(errorCode));
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered, or was already removed, does
        // nothing, so both are released whichever path ran.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(confirmPasswordReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(validationCodeReceiver);
        validationCodeView = null;
        // After this, any call that uses context or the view would throw.
        context = null;
    }

    /**
     * Evaluates if the information provided on the Registration Code is valid.
     *
     * @param validationCode - The current registration number to be presented.
     * @return A String value describing the issue found with the Registration Code - Empty if valid
     */
    private String validateInputs(String validationCode) {
        //If the registration code length is inadequate an error will be shown
        String errorFound = "";
        // Empty input gets its own message before the length check. Spaces are not counted toward
        // the length, so with a length of 6, "123 456" passes.
        if(validationCode.isEmpty()) {
            errorFound = context.getString(R.string.validationcode_error_empty_field);
        } else if(validationCode.replace(" ", "").length() != context.getResources().getInteger(R.integer.validation_code_length)){
            errorFound = context.getString(R.string.validationcode_error_digits);
        }
        return errorFound;
    }
}
