/*
 * Screen for entering the code sent to the new number. onCreateView builds a
 * ChangePhoneVerificationPresenter, loads two fonts and wires the views; onStart lets the
 * presenter fill in the new number, and onDestroyView has it release its receiver. Buttons forward
 * back and next to the presenter. The presenter calls back to toggle loading, hide the keyboard
 * and open the confirmation dialog, whose OK is routed to presenter.logout. Touches reported
 * through BaseActivity.OnTouchListener dismiss a pending error.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;

public class ChangePhoneVerificationFragment extends Fragment implements ChangePhoneVerificationContract.View, BaseActivity.OnTouchListener {
    LinearLayout changePhoneVerificationLayout;
    RelativeLayout progressBar;
    EditText verificationCodeEditText;
    TextView newPhoneTextView;

    private ChangePhoneVerificationContract.Presenter presenter;
    private Typeface blackTypeface;
    private Typeface bookTypeface;

    public static ChangePhoneVerificationFragment newInstance() {
        return new ChangePhoneVerificationFragment();
    }

    /**
     * onCreateView runs before onStart, so the presenter exists and the views are bound when the
     * presenter shows the new number.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the presenter's receiver and clears its references; a fresh presenter is
        // built if the view is created again.
        presenter.onDestroy();
    }

    public ChangePhoneVerificationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter per view creation, which copies the phone change values from
        // PhoneChangeInterface at that moment.
        presenter = new ChangePhoneVerificationPresenter(getContext(), this);
        View view = inflater.inflate(R.layout.changephoneverification_fragment, container, false);

        //fonts
        bookTypeface = Typeface.createFromAsset(getContext().getAssets(), "avenirltstd_book.otf");
        blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "avenirltstd_black.otf");

        //initialize UIs
        initializeUI(view);

        return view;
    }

    private void initializeUI(View view) {
        //progress bar
        progressBar = (RelativeLayout) view.findViewById(R.id.changephoneverification_progressbar_layout);

        //main layout
        changePhoneVerificationLayout = (LinearLayout) view.findViewById(R.id.changephoneverification_linearlayout);

        //title
        TextView titleTextView = (TextView) view.findViewById(R.id.changephoneverification_title_textview);
        titleTextView.setTypeface(blackTypeface);

        //first text
        TextView firstTextView = (TextView) view.findViewById(R.id.changephoneverification_first_textview);
        firstTextView.setTypeface(bookTypeface);

        //second text
        TextView secondTextView = (TextView) view.findViewById(R.id.changephoneverification_second_textview);
        secondTextView.setTypeface(bookTypeface);

        //new phone number text
        newPhoneTextView = (TextView) view.findViewById(R.id.changephoneverification_newphone_textview);
        newPhoneTextView.setTypeface(blackTypeface);

        //Verification code edit text
        verificationCodeEditText = (EditText) view.findViewById(R.id.changephoneverification_code_edittext);
        verificationCodeEditText.setTypeface(blackTypeface);
        // Formats typing with the registration code mask; the presenter removes spaces before its
        // six-character check.
        verificationCodeEditText.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_registrationcode_mask)));

        Button backButton;
        backButton = (Button) view.findViewById(R.id.changephoneverification_back_button);
        backButton.setTypeface(blackTypeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.back();
            }
        });

        //Next button
        Button doneButton = (Button) view.findViewById(R.id.changephoneverification_next_button);
        doneButton.setTypeface(blackTypeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.next(verificationCodeEditText.getText().toString());
            }
        });

        // Focus starts on the code field, so typing goes there first.
        verificationCodeEditText.requestFocus();
    }

    @Override
    public boolean isActive() {
        // Active only while the fragment is added to an activity.
        return isAdded();
    }

    @Override
    public void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void showLoading() {
        //hide normal layout and show loading
        changePhoneVerificationLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        //hide loading and show normal layout
        changePhoneVerificationLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideSoftKeyboard()
    {
        // Skipped when nothing has focus, since there is then no window token to hide the keyboard
        // from.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void showNewPhoneNumber(ChangePhoneValues changePhoneValues)
    {
        // Example: country id "1" and number "5550001111" display as "+ 1 5550001111".
        newPhoneTextView.setText("+ " +
                changePhoneValues.newPhoneCountryId + " " +
                changePhoneValues.newPhoneNumber);
    }

    @Override
    public void showDialog(ChangePhoneValues changePhoneValues)
    {
        // The presenter also calls hideLoading just before this, so the form is visible either
        // way.
        hideLoading();
        DialogFragment dialog = new ChangePhoneVerificationDialogFragment();
        //1. set return fragment
        dialog.setTargetFragment(this, 300);
        //2. put custom argument pass
        Bundle args = new Bundle();
        // Keys must match those read in ChangePhoneVerificationDialogFragment.onCreateDialog; both
        // numbers go through the same country and number format string.
        args.putString("newPhoneNumber", getResources().getString(R.string.changenumberverification_countryphoneformat_text, changePhoneValues.newPhoneCountryId, changePhoneValues.newPhoneNumber));
        args.putString("oldPhoneNumber", getResources().getString(R.string.changenumberverification_countryphoneformat_text, changePhoneValues.currentPhoneCountryId, changePhoneValues.currentPhoneNumber));
        dialog.setArguments(args);
        //3. show dialog
        dialog.show(getActivity().getSupportFragmentManager(), "ChangePhoneDialog");
    }

    //Dialog click
    public void onDialogPositiveClick(ChangePhoneVerificationDialogFragment dialog) {
        //logout
        presenter.logout();
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // Touches can arrive before onCreateView has created the presenter, hence the null check.
        if(presenter != null)
            presenter.acknowledgeError();
    }
}
