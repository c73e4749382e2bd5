/*
 * Shows the login screen and a sign-in dialog, and forwards each button tap to a LoginPresenter.
 * It carries out the presenter's requests by starting other activities or by switching between the
 * form, a loading panel and an error banner. The presenter is created in onCreateView and started
 * in onResume, so a presenter decision can reopen the dialog with stored credentials or leave the
 * screen at once. The dialog's fields are rebound each time the dialog opens and are read back
 * into a DriverLoginValues on submit. Touches reported by the host activity dismiss a visible
 * error banner.
 */
package com.dalsato.mobilelogistics.userinterface.login;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverLoginValues;
import com.dalsato.mobilelogistics.userinterface.changepassword.ChangePasswordActivity;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCode;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCodes;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCodesSpinnerAdapter;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.forgotpassword.ForgotPasswordActivity;
import com.dalsato.mobilelogistics.userinterface.registration.RegistrationActivity;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;
import com.dalsato.mobilelogistics.userinterface.validationcode.ValidationCodeActivity;

import java.util.List;

/**
 * Displays the login page.  Collects the users sign on credentials.
 */
public class LoginFragment extends Fragment implements LoginContract.View, BaseActivity.OnTouchListener {

    /**
     * Created anew in each onCreateView and released in onDestroyView, so it belongs to the
     * current view hierarchy.
     */
    private LoginContract.Presenter presenter;
    /**
     * This field and passwordEditText point at the inputs of the most recently opened sign-in
     * dialog, are reassigned on every open and are read by buildDriverLoginValues.
     */
    private EditText phoneNumberEditText;
    private EditText passwordEditText;
    private RelativeLayout loadingProgress;
    private ScrollView loginScroll;
    private TextView errorTextView;
    private Button buttonSignIn;
    /**
     * Credentials handed over by showLoginCredentials; while non-null, every later dialog open is
     * prefilled from them.
     */
    private LoginFormValues resetPWFormValues;
    /**
     * Assigned by bindCountryList on each dialog open; both the prefill step and
     * buildDriverLoginValues read it.
     */
    private Spinner countryCodeSpinner;
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    /**
     * Returns a new instance of the login fragment.
     *
     * @return a new login fragment.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The presenter reports back through this view reference, so it must exist before onResume
        // calls onStart.
        presenter = new LoginPresenter(getContext(), this);

        // Typefaces are loaded before initializeUI, which applies them to the buttons and dialog
        // fields.
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.login_fragment, container, false);

        initializeUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting the presenter on every resume lets it re-check the login state when the user
        // returns from forgot password or sign-up, since those screens leave this activity in
        // place.
        presenter.onStart();
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is still attached to its activity.
        return isAdded();
    }

    @Override
    public void goToForgotPassword() {
        Intent activityChangeIntent = new
                Intent(getActivity(), ForgotPasswordActivity.class);
        // The login activity is not finished here, so back navigation returns to this screen.
        getActivity().startActivity(activityChangeIntent);
    }

    @Override
    public void goToCallSupport() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);

        // The number comes from a string resource, and ACTION_DIAL only fills it into the dialer,
        // so the user still places the call.
        callIntent.setData(Uri.parse("tel:" + getActivity().getString(R.string.constant_login_phone_dial)));
        // With no app able to dial, startActivity would throw ActivityNotFoundException, so the
        // tap does nothing instead.
        if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    @Override
    public void goToSignUp() {
        Intent activityChangeIntent = new
                Intent(getActivity(), RegistrationActivity.class);
        getActivity().startActivity(activityChangeIntent);

    }

    @Override
    public void goToValidationCode() {
        Intent activityChangeIntent = new
                Intent(getActivity(), ValidationCodeActivity.class);
        getActivity().startActivity(activityChangeIntent);
        // Finishing removes login from the back stack, so back from the validation screen does not
        // return here; goToReminder, goToTutorial and goToChangePassword do the same.
        getActivity().finish();
    }


    @Override
    public void goToReminder() {
        Intent activityChangeIntent = new
                Intent(getActivity(), ReminderActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToTutorial() {
        Intent activityChangeIntent = new
                Intent(getActivity(), TutorialActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToChangePassword() {
        Intent activityChangeIntent = new
                Intent(getActivity(), ChangePasswordActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void showValidationError(@NonNull String errorTitle) {
        // Only the banner changes, because validation fails before showLoading and the form is
        // still on screen.
        errorTextView.setText(errorTitle);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        // Server errors arrive while the loading panel is showing, so the panel is hidden and the
        // form restored before the banner appears.
        loadingProgress.setVisibility(View.GONE);
        loginScroll.setVisibility(View.VISIBLE);

        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);
    }

    @Override
    public void hideValidationError() {
        // INVISIBLE rather than GONE keeps the banner's space in the layout, so the form does not
        // shift when an error is shown or cleared.
        errorTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideSoftKeyboard() {
        // The keyboard is hidden through the window token of whichever view has focus; with no
        // focused view there is nothing to hide.
        final View viewWithFocus = getActivity().getCurrentFocus();
        if (viewWithFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        // Hides the whole form while the request runs; showErrorMessage or a navigation ends this
        // state.
        loginScroll.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoginCredentials(@NonNull LoginFormValues loginValues) {
        // Stored first so that the sign-in click handler, which callOnClick runs synchronously,
        // finds the values and prefills the new dialog.
        resetPWFormValues = loginValues;
        buttonSignIn.callOnClick();
    }

    /**
     * Returns the adapter index of the country whose key equals countryKey, or 0 if no item
     * matches. Example: with the matching key at position 2 of three items, the loop stops at 2
     * and returns 2.
     */
    private int getPositionCountry(@NonNull Spinner spinner, @NonNull String countryKey) {
        int position = 0;
        for (int ctr = 0; ctr < spinner.getCount(); ctr++) {
            CountryCallingCode country = (CountryCallingCode) spinner.getItemAtPosition(ctr);
            if (country.getCountryKey().equals(countryKey)) {
                position = ctr;
                break;
            }
        }
        return position;
    }

    /**
     * Binds the screen's views once per view creation and wires each button to the presenter; the
     * sign-in button builds the credential dialog on demand.
     */
    private void initializeUI(@NonNull View view) {
        loginScroll = (ScrollView) view.findViewById(R.id.login_layout_scrollview);
        loadingProgress = (RelativeLayout) view.findViewById(R.id.login_progressbar_layout);
        errorTextView = (TextView) view.findViewById(R.id.error_banner_textview);
        // The banner starts hidden, and the show and hide callbacks toggle it afterwards.
        errorTextView.setVisibility(View.INVISIBLE);
        errorTextView.setTypeface(blackTypeface);

        final Button buttonSignUp = (Button) view.findViewById(R.id.login_createaccount_button);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.signUp();
            }
        });
        buttonSignUp.setTypeface(bookTypeface, Typeface.BOLD);

        final Button buttonForgotPassword = (Button) view.findViewById(R.id.login_forgotpw_button);
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.forgotPassword();
            }
        });
        buttonForgotPassword.setTypeface(bookTypeface);

        buttonSignIn = (Button) view.findViewById(R.id.login_singin_button);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh dialog is built on every tap, so the EditText and spinner fields always
                // point at the dialog currently on screen.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.login_dialog);

                phoneNumberEditText = (EditText) dialog.findViewById(R.id.login_phone_edittext);
                // The watcher formats the typed number using the phone mask string resource.
                phoneNumberEditText.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_phone_mask)));
                phoneNumberEditText.setTypeface(bookTypeface);

                passwordEditText = (EditText) dialog.findViewById(R.id.login_password_edittext);
                passwordEditText.setTypeface(bookTypeface);

                final Button buttonDialogForgotPassword = (Button) dialog.findViewById(R.id.login_forgotpw_button);
                buttonDialogForgotPassword.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        presenter.forgotPassword();
                        // The dialog is dismissed after the presenter is called, so the
                        // forgot-password screen opens over the login screen without the dialog.
                        dialog.dismiss();
                    }
                });
                buttonDialogForgotPassword.setTypeface(bookTypeface);
                // Must run before the prefill below: it assigns countryCodeSpinner and selects the
                // United States entry, which a stored country key then overrides.
                bindCountryList(dialog);
                if (resetPWFormValues != null) {
                    phoneNumberEditText.setText(resetPWFormValues.phoneNumber);
                    passwordEditText.setText(resetPWFormValues.password);
                    // A stored key that is not in the list falls back to position 0 through
                    // getPositionCountry.
                    countryCodeSpinner.setSelection(getPositionCountry(countryCodeSpinner, resetPWFormValues.phoneCountryCodeKey));
                }

                final Button submitButton = (Button) dialog.findViewById(R.id.login_submit_button);
                submitButton.setTypeface(blackTypeface);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Values are read before the dialog is dismissed; the presenter validates
                        // them and either shows a banner or starts the request.
                        final DriverLoginValues loginValues = buildDriverLoginValues();
                        presenter.signIn(loginValues);
                        dialog.dismiss();
                    }
                });

                final ImageView closeIcon = (ImageView) dialog.findViewById(R.id.login_close_imageview);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        buttonSignIn.setTypeface(bookTypeface, Typeface.BOLD);

        final Button buttonCallSupport = (Button) view.findViewById(R.id.login_call_button);
        buttonCallSupport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.callSupport();
            }
        });
        buttonCallSupport.setTypeface(bookTypeface);

        final Button buttonRegisterCarrier = (Button) view.findViewById(R.id.login_registercarrier_button);
        buttonRegisterCarrier.setTypeface(bookTypeface);
        buttonRegisterCarrier.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the carrier registration page from a string resource in whichever app
                // handles ACTION_VIEW, and does nothing if no app does.
                Uri webpage = Uri.parse(getString(R.string.login_registercarrier_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // Tapping the banner clears it through the presenter.
        errorTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.acknowledgeError();
            }
        });
    }

    /**
     * Loads the country list into a new adapter for this dialog's spinner and preselects the
     * United States entry as the default.
     */
    private void bindCountryList(@NonNull Dialog dialog) {
        CountryCallingCodes countryCodes = new CountryCallingCodes();
        List<CountryCallingCode> countries = countryCodes.getCountryCallingCodes();
        CountryCallingCodesSpinnerAdapter spinnerAdapter = new CountryCallingCodesSpinnerAdapter(getContext(), countries);
        countryCodeSpinner = (Spinner) dialog.findViewById(R.id.login_flag_spinner);
        countryCodeSpinner.setAdapter(spinnerAdapter);
        countryCodeSpinner.setSelection(spinnerAdapter.getPosition(CountryCallingCodes.UNITED_STATES_KEY));
    }

    /**
     * Copies the dialog's current inputs and the selected country's prefix and key into a
     * DriverLoginValues. It works only after the sign-in dialog has been built, because those
     * fields are set there.
     */
    private DriverLoginValues buildDriverLoginValues() {
        final DriverLoginValues loginValues = new DriverLoginValues();
        loginValues.phoneNumber = phoneNumberEditText.getText().toString();
        loginValues.password = passwordEditText.getText().toString();
        final CountryCallingCode currentCode = (CountryCallingCode) countryCodeSpinner.getSelectedItem();
        loginValues.phoneCountryNumber = currentCode.getPhonePrefix();
        loginValues.phoneCountryCodeKey = currentCode.getCountryKey();
        return loginValues;
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // Any touch on the host activity dismisses a visible error banner; the null check skips
        // touches that arrive before onCreateView has made the presenter.
        if (presenter != null && errorTextView.getVisibility() == View.VISIBLE) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter unregister its broadcast receiver and drop its view and context once
        // the view hierarchy is gone.
        presenter.onDestroy();
    }

}
