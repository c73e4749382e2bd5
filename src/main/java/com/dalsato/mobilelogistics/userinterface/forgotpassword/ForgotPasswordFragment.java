/*
 * Runs the forgot-password form: it builds the presenter, styles the views and sends login, reset,
 * back and error-dismiss clicks to the presenter. It carries out the presenter's calls by
 * switching activities or by toggling the form, loading panel, error banner and back arrow. A
 * reset click packs the phone text and the spinner's country into ForgotPasswordFormValues. The
 * presenter lives from onCreateView to onDestroyView, and activity touches forwarded through
 * onTouch dismiss the banner.
 */
package com.dalsato.mobilelogistics.userinterface.forgotpassword;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCode;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCodes;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCodesSpinnerAdapter;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.validationcode.ValidationCodeActivity;

import java.util.List;

public class ForgotPasswordFragment extends Fragment implements ForgotPasswordContract.View, BaseActivity.OnTouchListener {

    /**
     * Null until onCreateView runs, and replaced with a new presenter each time the view is
     * recreated.
     */
    private ForgotPasswordContract.Presenter presenter;

    private EditText phoneNumberEditText;
    private Spinner spinner;
    private TextView errorTextView;
    private ImageView navigationArrowImage;
    private ScrollView forgotPasswordScroll;
    private RelativeLayout loadingProgress;

    private Typeface bookTypeface;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for each created view, paired with the onDestroy call in
        // onDestroyView, so the two calls must stay in matching callbacks.
        presenter = new ForgotPasswordPresenter(getContext(), this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        View view = inflater.inflate(R.layout.forgotpassword_fragment, container, false);

        initializeUI(view);

        return view;
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is still attached to its activity.
        return isAdded();
    }

    @Override
    public void goToLogin() {
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        // Calling finish() after starting the next screen removes this one, so Back from login
        // does not return to the form.
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToValidationCode() {
        Intent activityChangeIntent = new Intent(getActivity(), ValidationCodeActivity.class);
        // Finishing here likewise keeps the form off the back stack behind validation-code entry.
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goBack() {
        // Leaves leaving the screen to the activity's own back handling instead of finishing it
        // directly.
        getActivity().onBackPressed();
    }

    /**
     * The banner takes the arrow's place: the arrow is hidden while a message shows, and
     * hideValidationError swaps them back.
     */
    @Override
    public void showValidationError(@NonNull String message) {
        errorTextView.setText(message);
        navigationArrowImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showValidationError, this also ends the loading state, bringing the form back from
     * behind the progress panel that showLoading put up.
     */
    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        loadingProgress.setVisibility(View.GONE);
        forgotPasswordScroll.setVisibility(View.VISIBLE);
        navigationArrowImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);
    }

    @Override
    public void hideValidationError() {
        navigationArrowImage.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    private void initializeUI(final View view) {

        forgotPasswordScroll = (ScrollView) view.findViewById(R.id.forgotpassword_layout_scrollview);
        loadingProgress = (RelativeLayout) view.findViewById(R.id.forgotpassword_progressbar_layout);

        TextView titleTextView = (TextView) view.findViewById(R.id.forgotpassword_title_textview);
        titleTextView.setTypeface(bookTypeface);

        TextView mainTextView = (TextView) view.findViewById(R.id.forgotpassword_maintext_textview);
        mainTextView.setTypeface(bookTypeface);

        TextView returnToTextView = (TextView) view.findViewById(R.id.forgotpassword_returnto_textview);
        returnToTextView.setTypeface(bookTypeface);

        phoneNumberEditText = (EditText) view.findViewById(R.id.forgotpassword_resetpw_phone_edittext);
        phoneNumberEditText.setTypeface(bookTypeface);
        // The watcher applies the phone mask as the user types, so the text read on reset is the
        // masked form, not bare digits.
        phoneNumberEditText.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_phone_mask)));

        errorTextView = (TextView) view.findViewById(R.id.error_banner_textview);
        errorTextView.setTypeface(bookTypeface, Typeface.BOLD);

        navigationArrowImage = (ImageView) view.findViewById(R.id.forgotpassword_arrow_imageview);

        Button buttonLogin = (Button) view.findViewById(R.id.forgotpassword_login_button);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.login();
            }
        });
        buttonLogin.setTypeface(bookTypeface);

        TextView buttonResetPassword = (TextView) view.findViewById(R.id.forgotpassword_resetpw_textview);
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh values object is built per click; the phone text is read as shown, mask
                // characters included, and the presenter does any cleaning.
                ForgotPasswordFormValues forgotPasswordFormValues = new ForgotPasswordFormValues();
                forgotPasswordFormValues.phoneNumber = phoneNumberEditText.getText().toString();

                // The cast holds because bindCountryList fills the spinner's adapter with
                // CountryCallingCode items; prefix and country key both come from this one
                // selection.
                CountryCallingCode currentCode = (CountryCallingCode) spinner.getSelectedItem();
                forgotPasswordFormValues.phoneCountryPrefix = currentCode.getPhonePrefix();
                forgotPasswordFormValues.phoneCountryCodeKey = currentCode.getCountryKey();

                presenter.resetPassword(forgotPasswordFormValues);
            }
        });
        buttonResetPassword.setTypeface(bookTypeface);

        navigationArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.back();
            }
        });

        errorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner dismisses it, the same as a touch anywhere in the activity.
                presenter.acknowledgeError();
            }
        });

        bindCountryList(view);
    }

    private void bindCountryList(View view) {
        CountryCallingCodes countryCodes = new CountryCallingCodes();
        List<CountryCallingCode> countries = countryCodes.getCountryCallingCodes();

        CountryCallingCodesSpinnerAdapter spinnerAdapter = new CountryCallingCodesSpinnerAdapter(getContext(), countries);

        spinner = (Spinner) view.findViewById(R.id.forgotpassword_flag_spinner);
        spinner.setAdapter(spinnerAdapter);
        // Preselects the United States entry, found by key through the adapter.
        spinner.setSelection(spinnerAdapter.getPosition(CountryCallingCodes.UNITED_STATES_KEY));
    }

    @Override
    public void hideSoftKeyboard() {
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        View viewWithFocus = getActivity().getCurrentFocus();

        if (viewWithFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        // Hides the whole form behind the progress panel; showErrorMessage is the call that
        // reverses this.
        forgotPasswordScroll.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // Touches can arrive before onCreateView has created the presenter, hence the null check.
        if (presenter != null) {
            presenter.acknowledgeError();
        }
    }

    /**
     * Tears the presenter down with the view: it unregisters its broadcast receiver and drops its
     * view reference, so no later result reaches this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //tear down the presenter
        presenter.onDestroy();
    }
}
