/*
 * Runs the verification step. The constructor copies the old and new numbers and the validation
 * code from PhoneChangeInterface, and onStart hands them to the view. next checks the typed code,
 * shows loading, registers a receiver for "ChangePhoneConfirm" and posts the code. The reply leads
 * to the confirmation dialog, to logout on an expired token, or to an error notification. back
 * goes to settings, logout to the logout screen, and acknowledgeError hides a shown error once.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PhoneChangeInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;

public class ChangePhoneVerificationPresenter implements ChangePhoneVerificationContract.Presenter {
    //extra key
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    private ChangePhoneVerificationContract.View changePhoneVerificationView;
    PhoneChangeInterface phoneChangeInterface;
    Context context;
    BroadcastReceiver confirmChangePhoneReceiver;

    private boolean errorAcknowledged;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    /**
     * Filled only in the constructor, so later changes in PhoneChangeInterface are not reflected
     * here.
     */
    private ChangePhoneValues changePhoneValues;

    public ChangePhoneVerificationPresenter(Context context, ChangePhoneVerificationContract.View view) {
        this.changePhoneVerificationView = view;
        phoneChangeInterface = MobileLogisticsApplication.instance.getPhoneChangeInterface();
        changePhoneValues = new ChangePhoneValues();
        changePhoneValues.newPhoneNumber = phoneChangeInterface.getNewPhoneNumber();
        changePhoneValues.verificationNumber = phoneChangeInterface.getPhoneChangeValidationCode();
        changePhoneValues.newPhoneCountryId = phoneChangeInterface.getNewPhoneCountryNumber();
        changePhoneValues.currentPhoneCountryId = phoneChangeInterface.getOldPhoneCountryNumber();
        changePhoneValues.currentPhoneNumber = phoneChangeInterface.getOldPhoneNumber();
        this.context = context;

        //receiver
        confirmChangePhoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Self-removal means each next call handles one reply; a retry registers the
                // receiver again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A missing extra means 0, the success case.
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                if(errorCode == 0)
                {
                    //phone number change confirmed
                    changePhoneVerificationView.hideLoading();
                    // The dialog's OK ends in logout, so a confirmed change finishes with the
                    // driver logged out.
                    changePhoneVerificationView.showDialog(changePhoneValues);
                }
                else if(errorCode == ErrorCodes.TokenExpired)
                {
                    //back to login
                    HomeNavigationNotifications.gotoLogout(context);
                }
                else
                {
                    //show error
                    //hide progress bar
                    errorAcknowledged = false;
                    // Here every non-zero code other than an expired token is looked up as is,
                    // with no offline substitution.
                    changePhoneVerificationView.hideLoading();
                    ErrorNotifications.show(context, getErrorMessage(errorCode));
                }
            }
        };
    }

    /**
     * Needs the view's text field bound; the fragment ensures this by calling from its own
     * onStart.
     */
    @Override
    public void onStart() {
        //show the phone details to display
        changePhoneVerificationView.showNewPhoneNumber(changePhoneValues);
    }

    @Override
    public void next(String tfaCode) {
        // The keyboard is hidden even when validation then fails.
        changePhoneVerificationView.hideSoftKeyboard();
        //validate entered code
        String validationError = validateInputs(tfaCode);
        if(validationError.isEmpty())
        {
            //continue with confirm
            changePhoneVerificationView.showLoading();

            //register receiver
            LocalBroadcastManager.getInstance(context).registerReceiver(confirmChangePhoneReceiver, new IntentFilter("ChangePhoneConfirm"));

            //send data
            phoneChangeInterface.postConfirmChangePhone(tfaCode);
        }
        else
        {
            //show error
            errorAcknowledged = false;
            ErrorNotifications.show(context, validationError);
        }
    }

    @Override
    public void back() {
        // Back leaves the whole flow for settings rather than returning to the previous step.
        HomeNavigationNotifications.gotoSettings(context);
    }

    @Override
    public void logout() {
        HomeNavigationNotifications.gotoLogout(context);
    }

    @Override
    public void acknowledgeError() {
        // Hides the notification only the first time after an error is shown; further touches do
        // nothing.
        if(!errorAcknowledged) {
            errorAcknowledged = true;
            ErrorNotifications.hide(context);
        }
    }

    @Override
    public void onDestroy() {
        //unregister receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(confirmChangePhoneReceiver);
        // Context and view are null after this, so the presenter must not be used again.
        context = null;
        changePhoneVerificationView = null;
    }

    private String getErrorMessage(int errorCode) {
        // Resolves the code to a string resource through ErrorDescriptions and the stored context.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    /**
     * Empty input gets the empty-field message. Otherwise spaces are removed and exactly six
     * characters are required: "123 456" passes, while "12 345" has five and gets the digits
     * message. Only spaces are stripped, so any other character counts toward the six.
     */
    private String validateInputs(String validationCode)
    {
        String errorFound = "";
        //validate fields (validation code)
        if(validationCode.isEmpty())
        {
            errorFound = context.getString(R.string.validationcode_error_empty_field);
        } else if(validationCode.replace(" ", "").length() != 6)
        {
            errorFound = context.getString(R.string.validationcode_error_digits);
        }
        return errorFound;
    }
}
