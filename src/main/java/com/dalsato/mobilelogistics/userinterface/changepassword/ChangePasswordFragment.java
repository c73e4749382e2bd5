/*
 * Hosts the change-password form: on Done it reads the three password fields into a form-values
 * object and hands it to the presenter, and it carries out the presenter's view callbacks by
 * swapping between the form, a loading panel and an error banner, or by starting the next
 * activity. The presenter is created in onCreateView, so onStart, onTouch and onDestroyView depend
 * on the view having been created first. The error banner shares space with the title and Done
 * button: showing an error hides those two, and hideValidationError brings them back. Banner
 * clicks and touches forwarded by the host activity both call acknowledgeError to dismiss it.
 */
package com.dalsato.mobilelogistics.userinterface.changepassword;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;

public class ChangePasswordFragment extends Fragment implements
    ChangePasswordContract.View, BaseActivity.OnTouchListener {

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public ChangePasswordFragment() {}

    /**
     * Set only in onCreateView, so it is null until the first view is created; onTouch guards
     * against that.
     */
    private ChangePasswordContract.Presenter presenter;

    private LinearLayout changePasswordLayout;
    private RelativeLayout loadingProgress;

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText verifyNewPasswordEditText;
    private Button buttonDone;
    private TextView errorTextView;
    private TextView titleTextView;

    private Typeface bookTypeface;
    private Typeface blackTypeface;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView in the fragment lifecycle, so the presenter exists; it refills
        // the current password field with the temporary password on every start.
        presenter.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view creation builds a new presenter; the previous one was released in
        // onDestroyView.
        presenter =
            new ChangePasswordPresenter(getContext(), this);

        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.changepassword_fragment, container, false);

        // The typefaces above must be loaded first because initializeUI applies them to each
        // widget.
        initializeUI(view);

        return view;
    }

    @Override
    public boolean isActive() {
        // The view counts as active only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void goToLogin() {
        // Each navigation method starts the next screen and finishes the host, so Back does not
        // return to the password form.
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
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
    public void showValidationError(@NonNull String errorMessage) {
        // The title and Done button are hidden while the banner shows, so the form cannot be
        // resubmitted until the error is acknowledged.
        titleTextView.setVisibility(View.INVISIBLE);
        buttonDone.setVisibility(View.INVISIBLE);
        errorTextView.setText(errorMessage);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        // Unlike a validation error, this follows a server reply sent while showLoading had hidden
        // the form, so the form is restored from the loading panel first.
        loadingProgress.setVisibility(View.GONE);
        changePasswordLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.INVISIBLE);
        buttonDone.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);
    }

    @Override
    public void hideValidationError() {
        // Undoes both error methods but leaves the loading panel as it is.
        titleTextView.setVisibility(View.VISIBLE);
        buttonDone.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Initialize all UI elements.
     */
    public void initializeUI(View view) {
        changePasswordLayout = (LinearLayout) view.findViewById(R.id.changepassword_linearlayout);
        loadingProgress =
                (RelativeLayout) view.findViewById(R.id.changepassword_progressbar_layout);

        // Title
        titleTextView = (TextView) view.findViewById(R.id.changepassword_title_textview);
        titleTextView.setTypeface(blackTypeface);

        // Done
        buttonDone = (Button) view.findViewById(R.id.changepassword_done_button);
        buttonDone.setTypeface(bookTypeface);
        // The fields are read at click time into a new values object; empty strings are passed
        // through, and the presenter's validation rejects them.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChangePasswordFormValues changePasswordValues = new ChangePasswordFormValues();
                changePasswordValues.currentPassword = currentPasswordEditText.getText().toString();
                changePasswordValues.newPassword = newPasswordEditText.getText().toString();
                changePasswordValues.verifyNewPassword =
                        verifyNewPasswordEditText.getText().toString();
                presenter.submit(changePasswordValues);
            }
        });

        // Current Password
        currentPasswordEditText =
                (EditText) view.findViewById(R.id.changepassword_currentpassword_edittext);
        currentPasswordEditText.setTypeface(bookTypeface);

        // New Password
        newPasswordEditText =
            (EditText) view.findViewById(R.id.changepassword_newpassword_edittext);
        newPasswordEditText.setTypeface(bookTypeface);

        // Verify New Password
        verifyNewPasswordEditText =
            (EditText) view.findViewById(R.id.changepassword_verifynewpassword_edittext);
        verifyNewPasswordEditText.setTypeface(bookTypeface);

        // Error Banner
        errorTextView = (TextView) view.findViewById(R.id.error_banner_textview);
        errorTextView.setTypeface(bookTypeface, Typeface.BOLD);
        // Tapping the banner dismisses it through the same presenter path as a touch on the
        // screen.
        errorTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.acknowledgeError();
            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // The keyboard is tied to the focused view's window token; with nothing focused there is
        // nothing to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        // Hides the whole form while the request is pending; showErrorMessage or a navigation call
        // is the way out of this state.
        changePasswordLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCurrentPassword(@NonNull final String currentPassword) {
        currentPasswordEditText.setText(currentPassword);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // The activity registers this listener in its onCreate, so touches can arrive before
        // onCreateView has created the presenter.
        if (presenter != null) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter unregisters its broadcast receiver and drops its references, so a reply
        // arriving later does not reach this destroyed view.
        presenter.onDestroy();
    }
}
