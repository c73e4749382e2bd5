package com.dalsato.mobilelogistics.userinterface.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.DriverRegistrationValues;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.RegistrationInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;

class RegistrationPresenter implements RegistrationContract.Presenter {

  private RegistrationContract.View registrationView;
  private final RegistrationInterface registration;
  private Context context;

  private final BroadcastReceiver driverRegistrationReceiver;

  private final String ERROR_CODE_KEY = "ERROR_CODE";
  private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

  RegistrationPresenter(Context context, RegistrationContract.View view) {
    this.context = context;
    registrationView = view;
    registration = MobileLogisticsApplication.instance.getRegistrationInterface();
    // Each receipt unregisters itself first, so one request gets one result; register()
    // re-registers before each request.
    driverRegistrationReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        // A missing extra reads as 0, which is treated as success.
        int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
        if (errorCode == 0) {
          // show next step
          registrationView.goToRegistrationCode();
        } else {
          // show registration error
          registrationView.showErrorMessage(getErrorMessage(errorCode));
        }
      }
    };
  }

  @Override
  public void onStart() {
    // Nothing to do here
  }

  @Override
  public void back() {
    registrationView.goBack();
  }

  @Override
  public void signIn() {
    registrationView.goToSignIn();
  }

  /**
   * validates driver registration form entries and eventually calls the Api if everything is ok.
   *
   * @param registrationFormValues contains all entries from the form
   */
  @Override
  public void register(DriverRegistrationFormValues registrationFormValues) {

    registrationView.hideSoftKeyboard();
    String inputErrors = validateInputs(registrationFormValues);
    boolean validationSuccess = inputErrors.isEmpty();
    if (validationSuccess) {
      // The receiver is registered before the request is posted, so a result broadcast sent
      // quickly is not missed.
      registrationView.showLoading();
      // Listen for the registration result
      LocalBroadcastManager.getInstance(context).registerReceiver(
          driverRegistrationReceiver, new IntentFilter("RegistrationRegister"));
      DriverRegistrationValues registrationValues = new DriverRegistrationValues(
          registrationFormValues);
      // call the api to register driver.
      registration.postRegisterDriver(registrationValues);

    } else {
      // since form is not valid, show appropriate error message to the users
      registrationView.showValidationError(inputErrors);
    }
  }

  /**
   * validates each field entries and goes as deep as checking number validity.
   *
   * @param registrationValues all the current form values
   * @return a non empty String with the validation error is something is not right
   */
  private String validateInputs(@NonNull DriverRegistrationFormValues registrationValues) {
    // Checks run in form order and stop at the first failure, so only one message is shown at a
    // time; empty means valid.
    String errorFound = "";

    if (registrationValues.firstName.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_first_name));
    } else if (registrationValues.lastName.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_last_name));
    } else if (registrationValues.phoneNumber.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_phone_number));
    } else if (FormattingUtils.cleanPhoneNumber(registrationValues.phoneNumber).length()
        != context.getResources().getInteger(R.integer.phone_length)) {
      errorFound = context.getString(R.string.registration_error_invalid_phone);
    } else if (registrationValues.birthDay.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_date_of_birth));
    } else if (registrationValues.mcNumber.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_mc_number));
    } else if (registrationValues.mcNumber.length() != context.getResources().getInteger(
        R.integer.mcid_length)) {
      errorFound = context.getString(R.string.registration_error_invalid_mcnumber);
    } else if (registrationValues.password.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_password));
    } else if (registrationValues.password.length() < context.getResources().getInteger(
        R.integer.pw_min_length) || !FormattingUtils
        .isValidPassword(registrationValues.password)) {
      errorFound = context.getString(R.string.registration_error_invalid_password);
    } else if (registrationValues.passwordConfirmation.isEmpty()) {
      errorFound =
          context
              .getString(R.string.registration_error_empty_field,
                  context.getString(R.string.registration_confirm_password));
    } else if (!registrationValues.passwordConfirmation.equals(registrationValues.password)) {
      errorFound = context.getString(R.string.registration_error_password_dont_match);
    }

    return errorFound;
  }

  /**
   * returns a formatted error message from errorcode.
   *
   * @param errorCode server error to look into its description.
   * @return the formatted message
   */
  private String getErrorMessage(int errorCode) {
    // Maps a server error code to a string resource; the code must be one ErrorDescriptions knows.
    return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
  }

  /**
   * notifies the activity view that the user has finish watching the error message on screen.
   */
  @Override
  public void acknowledgeError() {
    registrationView.hideValidationError();
  }

  @Override
  public void onDestroy() {
    // Also reached when no request was made; LocalBroadcastManager ignores unregistering a
    // receiver that is not registered.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(driverRegistrationReceiver);
    registrationView = null;
    context = null;
  }
}
