/*
 * Drives the first step of a phone number change. confirm checks that both the current and new
 * numbers clean to ten characters and, if so, asks the view for its dialog. validate shows
 * loading, listens for a local "ChangePhoneRequest" broadcast and posts the request through
 * PhoneChangeInterface. A receiver that handles one reply per registration then routes the reply
 * to verification, to logout, or to an error notification. errorAcknowledged records whether the
 * latest error is still showing, so acknowledgeError hides it only once.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverPhoneChangeValues;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PhoneChangeInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;

public class ChangePhonePresenter implements ChangePhoneContract.Presenter {
    /**
     * Extra read from the reply broadcast; if the sender uses another key, every reply reads as
     * the default 0 and takes the success path.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    private ChangePhoneContract.View changePhoneView;
    Context context;
    PhoneChangeInterface phoneChangeInterface;
    BroadcastReceiver requestChangePhoneReceiver;

    /**
     * False while an error notification shown by this presenter is not yet dismissed; reset to
     * false each time one is shown.
     */
    private boolean errorAcknowledged;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    public ChangePhonePresenter(Context context, ChangePhoneContract.View view) {
        this.changePhoneView = view;
        this.context = context;
        // Fetched from the application singleton at construction; validate sends the request
        // through it.
        phoneChangeInterface = MobileLogisticsApplication.instance.getPhoneChangeInterface();

        requestChangePhoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself first, so each registration made in validate handles a single
                // reply; a retry registers it again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A missing extra yields 0, which counts as success.
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                if(errorCode == 0)
                {
                    //allow phone number change
                    HomeNavigationNotifications.gotoChangePhoneNumberVerification(context);
                }
                else if(errorCode == ErrorCodes.TokenExpired)
                {
                    //back to login
                    HomeNavigationNotifications.gotoLogout(context);
                }
                else
                {
                    //show error
                    if(errorCode == ErrorCodes.Offline)
                    {
                        //replace error code with the one shown to the user
                        errorCode = 3020;
                    }
                    //hide progress bar
                    errorAcknowledged = false;
                    // Undoes the showLoading from validate before the error appears.
                    changePhoneView.hideLoading();
                    ErrorNotifications.show(context, getErrorMessage(errorCode));
                }
            }
        };
    }

    @Override
    public void onStart() {

    }

    @Override
    public void acknowledgeError() {
        if(!errorAcknowledged) {
            errorAcknowledged = true;
            ErrorNotifications.hide(context);
        }
    }

    @Override
    public void onDestroy() {
        //unregister receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(requestChangePhoneReceiver);
        // Context and view are cleared after unregistering, so the presenter must not be used
        // after onDestroy.
        context = null;
        changePhoneView = null;
    }

    @Override
    public void confirm(ChangePhoneValues changePhoneValues) {
        //validate current phone number and new phone number
        String inputErrors = validateInputs(changePhoneValues);
        // validateInputs reports success with an empty string; any other text is the message to
        // show.
        boolean validationSuccess = inputErrors.isEmpty();
        if(validationSuccess)
        {
            //continue with validation
            changePhoneView.hideSoftKeyboard();
            // Only the dialog is shown here; the request itself is sent later by validate.
            changePhoneView.showDialog();
        }
        else
        {
            //show the errors
            errorAcknowledged = false;
            ErrorNotifications.show(context, inputErrors);
        }
    }

    @Override
    public void validate(ChangePhoneValues changePhoneValues) {
        //show progress bar
        changePhoneView.showLoading();

        //register receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(requestChangePhoneReceiver, new IntentFilter("ChangePhoneRequest"));

        //send phone change request
        DriverPhoneChangeValues driverPhoneChangeValues = new DriverPhoneChangeValues();
        // Country ids from the form are copied unchanged into the request's country-number fields.
        driverPhoneChangeValues.currentPhoneCountryNumber = changePhoneValues.currentPhoneCountryId;
        driverPhoneChangeValues.currentPhoneNumber = changePhoneValues.currentPhoneNumber;
        driverPhoneChangeValues.newPhoneCountryNumber = changePhoneValues.newPhoneCountryId;
        driverPhoneChangeValues.newPhoneNumber = changePhoneValues.newPhoneNumber;
        phoneChangeInterface.postPhoneChange(driverPhoneChangeValues);
    }

    @Override
    public void back() {
        HomeNavigationNotifications.gotoChangePhoneNumberIntro(context);
    }

    private String getErrorMessage(int errorCode) {
        // Maps the code to a string resource id through ErrorDescriptions and resolves it with the
        // stored context.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    /**
     * Returns one message or an empty string. Emptiness is tested on the raw text and length on
     * the cleaned text. Each failed check overwrites errorFound with the same message. For
     * example, an empty current number sets it, and a new number whose cleaned form has 9
     * characters sets it again.
     */
    private String validateInputs(ChangePhoneValues changePhoneValues) {
        String errorFound = "";
        //validate fields (current phone number)
        if(changePhoneValues.currentPhoneNumber.isEmpty())
        {
            errorFound = context.getString(R.string.login_error_invalid_phone_number);
        } else if(FormattingUtils.cleanPhoneNumber(changePhoneValues.currentPhoneNumber).length() != 10)
        {
            errorFound = context.getString(R.string.login_error_invalid_phone_number);
        }
        //validate fields (new phone number)
        if(changePhoneValues.newPhoneNumber.isEmpty())
        {
            errorFound = context.getString(R.string.login_error_invalid_phone_number);
        } else if(FormattingUtils.cleanPhoneNumber(changePhoneValues.newPhoneNumber).length() != 10)
        {
            errorFound = context.getString(R.string.login_error_invalid_phone_number);
        }
        return errorFound;
    }
}
