/*
 * Form for changing the user's phone number. It holds two masked number fields and two country
 * spinners that share one calling-code adapter. Done copies the form into one ChangePhoneValues
 * object and passes it to presenter.confirm. The presenter can then call showDialog, which opens
 * ChangePhoneDialogFragment with this fragment as its target. The dialog's answer comes back
 * through onDialogPositiveClick, which validates the same stored values, or onDialogNegativeClick,
 * which returns the user to the new-number field.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCode;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCodes;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCodesSpinnerAdapter;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.util.List;

public class ChangePhoneFragment extends Fragment implements ChangePhoneContract.View,BaseActivity.OnTouchListener {
    private ChangePhoneContract.Presenter presenter;

    /**
     * A single instance is reused for every submission. getValuesFromForm overwrites its fields
     * each time Done is pressed.
     */
    private ChangePhoneValues changePhoneValues = new ChangePhoneValues();

    //Progress Bar
    RelativeLayout progressBar;
    LinearLayout changePhoneLayout;

    Spinner currentCountrySpinner;
    Spinner newCountrySpinner;

    EditText phoneNumberEditText;
    EditText phoneNewNumberEditText;

    /**
     * The same adapter backs both spinners, so both list the same calling codes in the same order.
     */
    private CountryCallingCodesSpinnerAdapter spinnerAdapter;

    private Typeface blackTypeface;
    private Typeface bookTypeface;

    public static ChangePhoneFragment newInstance() {
        return new ChangePhoneFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        // Created before initializeUI, so the button listeners always find a presenter when
        // clicked.
        presenter = new ChangePhonePresenter(getContext(),this);

        View view = inflater.inflate(R.layout.changephone_fragment, container, false);

        initializeUI(view);

        bindCountryList(view);

        return view;
    }

    private void initializeUI(View view) {
        progressBar = (RelativeLayout) view.findViewById(R.id.changephone_progressbar_layout);
        changePhoneLayout = (LinearLayout) view.findViewById(R.id.changephone_linearlayout);

        Button backButton = (Button) view.findViewById(R.id.changephone_back_button);
        backButton.setTypeface(blackTypeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { presenter.back();
            }});

        Button doneButton = (Button) view.findViewById(R.id.changephone_done_button);
        doneButton.setTypeface(blackTypeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is read at click time, so confirm sees the current field and spinner
                // contents.
                getValuesFromForm();
                presenter.confirm(changePhoneValues);
            }});

        TextView titleTextView = (TextView) view.findViewById(R.id.changephone_title_textview);
        titleTextView.setTypeface(blackTypeface);

        phoneNumberEditText = (EditText) view.findViewById(R.id.changephone_phone_edittext);
        phoneNumberEditText.setTypeface(bookTypeface);
        // Both number fields get a formatting watcher built from the same phone mask string
        // resource.
        phoneNumberEditText.addTextChangedListener(FormattingUtils.buildFormatWatcher(
                getResources().getString(R.string.constant_phone_mask)));

        phoneNewNumberEditText = (EditText) view.findViewById(R.id.changephone_newphone_edittext);
        phoneNewNumberEditText.setTypeface(bookTypeface);
        phoneNewNumberEditText.addTextChangedListener(FormattingUtils.buildFormatWatcher(
                getResources().getString(R.string.constant_phone_mask)));

    }

    public void showLoading() {
        changePhoneLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        changePhoneLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void hideSoftKeyboard() {
        // Hiding the keyboard needs a focused view's window token. With nothing focused the call
        // is skipped.
        View currentView = getActivity().getCurrentFocus();
        if (currentView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    public boolean isActive() {
        return isAdded();
    }

    private void bindCountryList(View view) {
        CountryCallingCodes countryCallingCodes = new CountryCallingCodes();
        List<CountryCallingCode> items = countryCallingCodes.getCountryCallingCodes();

        // The list comes from a fresh CountryCallingCodes each time the view is created.
        spinnerAdapter = new CountryCallingCodesSpinnerAdapter(getContext(), items);

        currentCountrySpinner = (Spinner) view.findViewById(R.id.changephone_flag_spinner);
        currentCountrySpinner.setAdapter(spinnerAdapter);

        newCountrySpinner = (Spinner) view.findViewById(R.id.changephone_flagnew_spinner);
        newCountrySpinner.setAdapter(spinnerAdapter);
    }

    public void showDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment changePhoneDialogFragment = new ChangePhoneDialogFragment();
        // The dialog calls back through this target fragment, casting it to ChangePhoneFragment.
        changePhoneDialogFragment.setTargetFragment(this,300);

        //Send phone number to dialog
        Bundle args = new Bundle();
        // The number shown is built from the new-country spinner and field as they are at this
        // moment. The values object was filled earlier, when Done was pressed.
        CountryCallingCode countryCallingCode = (CountryCallingCode) newCountrySpinner.getSelectedItem();
        args.putString("newPhoneNumber", getResources().getString(R.string.changenumberverification_countryphoneformat_text,
                countryCallingCode.getPhonePrefix(),
                phoneNewNumberEditText.getText().toString()));
        changePhoneDialogFragment.setArguments(args);

        changePhoneDialogFragment.show(getActivity().getSupportFragmentManager(), "ChangePhoneDialog");
    }

    // Called by ChangePhoneDialogFragment through its target fragment
    public void onDialogPositiveClick(ChangePhoneDialogFragment dialog) {
        // Validates the values captured at the last Done press. The fields are not read again
        // here.
        presenter.validate(changePhoneValues);
    }

    public void onDialogNegativeClick(ChangePhoneDialogFragment dialog) {
        // Moves focus to the new-number field and asks for the soft keyboard, so the user can
        // correct the number right away.
        phoneNewNumberEditText.requestFocus();



        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneNewNumberEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // Touches may arrive before onCreateView creates the presenter, hence the null check.
        if (presenter != null)
            presenter.acknowledgeError();
    }

    public void getValuesFromForm() {
        changePhoneValues.currentPhoneNumber = phoneNumberEditText.getText().toString();
        changePhoneValues.newPhoneNumber = phoneNewNumberEditText.getText().toString();
        //Get country
        CountryCallingCode countryCallingCode = (CountryCallingCode) currentCountrySpinner.getSelectedItem();
        // Both country fields store the selected entry's phone prefix, taken from the spinner's
        // current item.
        changePhoneValues.currentPhoneCountryId = countryCallingCode.getPhonePrefix();

        CountryCallingCode countryCallingCodeNew = (CountryCallingCode) newCountrySpinner.getSelectedItem();
        changePhoneValues.newPhoneCountryId = countryCallingCodeNew.getPhonePrefix();
    }

}
