package com.dalsato.mobilelogistics.userinterface.registration;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Pairs the registration view and presenter interfaces; the fragment implements View and
 * RegistrationPresenter implements Presenter.
 */
public class RegistrationContract {

  interface View extends BaseView {

    /**
     * Checks whether the View is active.
     *
     * @return True if the view is active, false otherwise
     */
    @Override
    boolean isActive();

    /**
     * Sends the user to the Sign In screen.
     */
    void goToSignIn();

    /**
     * Sends the user back to the previous Activity.
     */
    void goBack();

    /**
     * sends the user to the Registration Code screen.
     */
    void goToRegistrationCode();

    /**
     * shows a validation error on top of the activity to show a specific field error.
     *
     * @param error The message to be shown
     */
    void showValidationError(String error);

    /**
     * shows a validation error on top of the activity provided by the api.
     *
     * @param error The message to be shown
     */
    void showErrorMessage(String error);

    /**
     * Hides the error banner and shows the arrow button again.
     */
    void hideValidationError();

    /**
     * Hides the soft keyboard if an input currently has focus.
     */
    void hideSoftKeyboard();

    /**
     * Shows loading progress indicator.
     */
    void showLoading();
  }

  interface Presenter extends BasePresenter {

    /**
     * Takes the user back to the previous activity.
     */
    void back();

    /**
     * Takes the user the Sign In screen.
     */
    void signIn();

    /**
     * validates driver registration form entries and eventually calls the Api if everything is ok.
     *
     * @param registrationValues contains all entries from the form
     */
    void register(@NonNull DriverRegistrationFormValues registrationValues);
  }
}
