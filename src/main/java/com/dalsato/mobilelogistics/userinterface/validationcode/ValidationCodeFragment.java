/*
 * Shows the validation code form and carries out the commands of its presenter. onCreateView
 * builds a new presenter and the widgets. Click handlers route the login, submit, back and
 * error-banner taps to the presenter, which answers through the navigation and display methods
 * here. Lifecycle calls are forwarded: onStart goes to presenter.onStart, and onDestroyView goes
 * to presenter.onDestroy, after which that presenter holds no view, so the next onCreateView makes
 * a fresh one. Touches passed in by the hosting activity also dismiss the error banner.
 */
package com.dalsato.mobilelogistics.userinterface.validationcode;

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
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;
import com.dalsato.mobilelogistics.userinterface.resetpassword.ResetPasswordActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;

/**
 * This Fragment is used to display the Validation Code UI
 */
public class ValidationCodeFragment extends Fragment implements ValidationCodeContract.View, BaseActivity.OnTouchListener {

    /**
     * Replaced on each onCreateView. Between onDestroyView and the next onCreateView it refers to
     * a presenter whose view has been cleared.
     */
    private ValidationCodeContract.Presenter presenter;

    private Typeface bookTypeface;
    private Typeface blackTypeface;

    private ScrollView registrationScroll;
    private RelativeLayout loadingProgress;
    private TextView errorTextView;
    private ImageView navigationArrowImage;
    private EditText registrationCode;

    public static ValidationCodeFragment newInstance() {
        return new ValidationCodeFragment();
    }

    /**
     * The public no-argument constructor lets the framework recreate the fragment; the activity
     * creates it through newInstance.
     */
    public ValidationCodeFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create the presenter
        presenter = new ValidationCodePresenter(getContext(), this);

        // Load the fonts
        bookTypeface = UIUtils.getBookTypeface(getContext());
        // Fonts are loaded before initializeUI, because it applies them; in the other order every
        // setTypeface call would receive null.
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        // create the view and initialize the ui
        View view = inflater.inflate(R.layout.registrationcode_fragment, container, false);
        initializeUI(view);
        return view;
    }

    @Override
    public boolean isActive() {
        // isAdded is true only while the fragment is attached to an activity.
        return isAdded();
    }

    // Presenter Commands

    @Override
    public void goToLogin() {
        // Each navigation command finishes the host activity after starting the next one, so
        // pressing back does not return to this screen.
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToResetPassword() {
        Intent activityChangeIntent = new Intent(getActivity(), ResetPasswordActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToReminder() {
        Intent activityChangeIntent = new Intent(getActivity(), ReminderActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToTutorial() {
        Intent activityChangeIntent = new Intent(getActivity(), TutorialActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void showValidationCode(@NonNull String code) {
        // Replaces the field content; the text watcher added in initializeUI also sees this
        // change.
        registrationCode.setText(code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the fragment's own start, so the view is already set up when the presenter
        // acts.
        presenter.onStart();
    }

    @Override
    public void goBack() {
        // Uses the host activity's back handling rather than navigating itself.
        getActivity().onBackPressed();
    }

    @Override
    public void showValidationError(@NonNull String message) {
        // The error banner replaces the back arrow while it is shown; hideValidationError switches
        // them back.
        navigationArrowImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }

    @Override
    public void showErrorMessage(@NonNull String message) {
        // Also undoes showLoading, since error results from the presenter's receivers arrive while
        // the form is hidden behind the progress layout.
        registrationScroll.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        navigationArrowImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }

    @Override
    public void hideValidationError() {
        navigationArrowImage.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    public void initializeUI(View view) {
        registrationScroll = (ScrollView) view.findViewById(R.id.registrationcode_layout_scrollview);
        loadingProgress = (RelativeLayout) view.findViewById(R.id.registrationcode_progressbar_layout);

        //Get main labels
        errorTextView = (TextView) view.findViewById(R.id.error_banner_textview);
        errorTextView.setTypeface(blackTypeface);
        navigationArrowImage = (ImageView) view.findViewById(R.id.registrationcode_arrow_imageview);

        //Registration Code text field
        registrationCode = (EditText) view.findViewById(R.id.registrationcode_code_edittext);
        // The mask comes from a string resource. The presenter removes spaces before it checks the
        // length, so spaces in the entered text do not count toward the required digits.
        registrationCode.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_registrationcode_mask)));
        registrationCode.setTypeface(blackTypeface);

        //Descriptive Texts
        TextView titleTextView = (TextView) view.findViewById(R.id.registrationcode_title_textview);
        titleTextView.setTypeface(bookTypeface);
        TextView mainTextView = (TextView) view.findViewById(R.id.registrationcode_maintext_textview);
        mainTextView.setTypeface(bookTypeface);
        TextView sixDigitsTextView = (TextView) view.findViewById(R.id.registrationcode_sixdigitslabel_textview);
        sixDigitsTextView.setTypeface(bookTypeface);
        TextView returnToTextView = (TextView) view.findViewById(R.id.registrationcode_returnto_textview);
        returnToTextView.setTypeface(bookTypeface);

        //Button to open the Login Screen
        Button buttonLogin = (Button) view.findViewById(R.id.registrationcode_login_button);
        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.login();
            }
        });
        buttonLogin.setTypeface(bookTypeface);

        //Button to submit Code
        TextView buttonSubmit = (TextView) view.findViewById(R.id.registrationcode_submit_textview);
        // Submits the raw field text, spaces included; validation and the request are handled in
        // the presenter.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get Registration Code
                presenter.submit(registrationCode.getText().toString());
            }
        });
        buttonSubmit.setTypeface(bookTypeface);

        //Dismisses the Error Message when tapped
        errorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner hides it and brings back the arrow through the presenter.
                presenter.acknowledgeError();
            }
        });

        navigationArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.back();
            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        View viewWithFocus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if(viewWithFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        // Hides the whole form behind the progress layout until an error result or a navigation
        // replaces it.
        registrationScroll.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // tell the presenter
        if(presenter != null) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter unregister its broadcast receivers and drop its view and context, so
        // late results do not reach destroyed widgets.
        presenter.onDestroy();
    }
}
