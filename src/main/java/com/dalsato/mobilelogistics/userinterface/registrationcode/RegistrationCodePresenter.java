/*
 * Checks a registration code locally, then passes it to the application's registration interface
 * and waits for a local broadcast with action "RegistrationCode" that carries the outcome. submit
 * registers the receiver before it posts the code. The receiver unregisters itself on the first
 * result, then sends the view to login when the error code is 0 and otherwise shows the text
 * mapped from that code. onDestroy unregisters the receiver and nulls the context and view, so the
 * presenter cannot be used after that.
 */
package com.dalsato.mobilelogistics.userinterface.registrationcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.RegistrationInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;

class RegistrationCodePresenter implements RegistrationCodeContract.Presenter
{
    /**
     * Taken from the application singleton at construction, so MobileLogisticsApplication.instance
     * must already be set by then.
     */
    private final RegistrationInterface registration;
    /**
     * A single receiver per presenter, reused by every submission.
     */
    private final BroadcastReceiver registrationCodeReceiver;

    private static final String ERROR_CODE = "ERROR_CODE";
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    private Context context;
    private RegistrationCodeContract.View registrationCodeView;

    RegistrationCodePresenter( @NonNull Context context, @NonNull RegistrationCodeContract.View view )
    {
        this.context = context;
        this.registrationCodeView = view;
        this.registration = MobileLogisticsApplication.instance.getRegistrationInterface();

        // Handle results.
        this.registrationCodeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregister the observer.
                LocalBroadcastManager.getInstance( context ).unregisterReceiver( this );

                // Handle success.
                int errorCode = intent.getIntExtra( ERROR_CODE, 0 );
                // A missing ERROR_CODE extra reads as 0 and so counts as success.
                if( errorCode == 0 )
                    registrationCodeView.goToLogin();
                else
                    registrationCodeView.showErrorMessage( getErrorMessage( errorCode ) );
            }
        };

    }

    @Override
    public void back()
    {
        registrationCodeView.goBack();
    }

    @Override
    public void login()
    {
        registrationCodeView.goToLogin();
    }

    @Override
    public void submit( @NonNull String registrationCode )
    {
        // Hide the keyboard.
        registrationCodeView.hideSoftKeyboard();

        // Verify the fields.
        final String validationError = validateInputs( registrationCode );
        if( validationError.isEmpty() ) {
            registrationCodeView.showLoading();
            // The receiver is registered before the code is posted so that a result broadcast sent
            // back right away is not missed.
            LocalBroadcastManager.getInstance( context ).registerReceiver( registrationCodeReceiver, new IntentFilter( "RegistrationCode" ) );
            this.registration.postRegistrationCode( registrationCode );
        }
        else
        {
            registrationCodeView.showValidationError( validationError );
        }
    }

    private String getErrorMessage(int errorCode)
    {
        // ErrorDescriptions maps the numeric code to a string resource id, which the context's
        // resources then resolve to text.
        return this.context.getResources().getString( errorDescriptions.getResourceId( errorCode ) );
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void acknowledgeError()
    {
        registrationCodeView.hideValidationError();
    }

    @Override
    public void onDestroy()
    {
        // Covers the case where the screen goes away while a submission is still waiting for its
        // broadcast.
        LocalBroadcastManager.getInstance( context ).unregisterReceiver( registrationCodeReceiver );
        this.context = null;
        this.registrationCodeView = null;
    }

    private String validateInputs( String registrationCode )
    {
        // An empty result means the input is valid, which is what submit tests with isEmpty.
        String errorFound = "";

        if( registrationCode.isEmpty() )
        {
            errorFound = context.getString( R.string.registrationcode_error_empty_field );
        }
        else
        {
            // Spaces are removed before counting. If the length resource held 6, "123 456" would
            // pass and "12345" would get the digits error. Only a truly empty string gets the
            // empty-field error; a string of only spaces counts as length 0 and gets the digits
            // error instead.
            if( registrationCode.replace(" ","").length() !=
                    this.context.getResources().getInteger( R.integer.validation_code_length ))
            {
                errorFound = context.getString(R.string.registrationcode_error_digits);
            }
        }

        return errorFound;
    }
}
