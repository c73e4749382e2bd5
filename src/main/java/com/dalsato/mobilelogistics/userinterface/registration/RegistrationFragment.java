/*
 * Android fragment that draws the driver registration form and serves as the view side of the
 * registration contract. onCreateView creates a RegistrationPresenter bound to this fragment,
 * loads two typefaces, then wires every widget in initializeUI. Clicks go to the presenter, which
 * calls back into the view methods to show errors or loading or to navigate. The register button
 * copies the form into DriverRegistrationFormValues, reading the country spinner that
 * bindCountryList sets up at the end of initializeUI. Touches forwarded through
 * BaseActivity.OnTouchListener make the presenter hide the error banner, and onDestroyView lets
 * the presenter release its receiver and references.
 */
package com.dalsato.mobilelogistics.userinterface.registration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.dalsato.mobilelogistics.userinterface.registrationcode.RegistrationCodeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RegistrationFragment extends Fragment
    implements RegistrationContract.View, BaseActivity.OnTouchListener {

  /**
   * Created anew in each onCreateView and null before that, which is why onTouch checks it.
   */
  private RegistrationContract.Presenter presenter;

  /**
   * Set in onCreateView before initializeUI runs, because initializeUI applies them to the text
   * widgets. The book face goes on inputs and buttons, and the black face on the error banner.
   */
  private Typeface bookTypeface;
  private Typeface blackTypeface;

  /**
   * This scroll view and loadingProgress swap visibility: showLoading hides the form and shows
   * progress, and showErrorMessage reverses that.
   */
  private ScrollView registrationScroll;
  private EditText firstNameEditText;
  private EditText lastNameEditText;
  private EditText phoneNumberEditText;
  private EditText birthdayEditText;
  private EditText mcNumberEditText;
  private EditText passwordEditText;
  private EditText confirmPasswordEditText;
  private RelativeLayout loadingProgress;
  /**
   * Shares its place with navigationArrowImage. After any show or hide error call, exactly one of
   * the two is visible.
   */
  private TextView errorTextView;
  private ImageView navigationArrowImage;
  /**
   * Assigned in bindCountryList; buildDriverRegistrationValues reads its selected item.
   */
  private Spinner countryCodeSpinner;

  public static RegistrationFragment newInstance() {
    return new RegistrationFragment();
  }

  /**
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreateView
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // The presenter registers its broadcast receiver with this context and resolves all its error
    // strings through it.
    presenter = new RegistrationPresenter(getContext(), this);

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    View view = inflater.inflate(R.layout.registration_fragment, container, false);

    bookTypeface = UIUtils.getBookTypeface(getContext());
    blackTypeface = UIUtils.getBlackTypeface(getContext());

    initializeUI(view);

    return view;
  }

  @Override
  public boolean isActive() {
    // Active here means attached to an activity, so a detached fragment reports false.
    return isAdded();
  }

  @Override
  public void goToSignIn() {
    // Starts the login screen, then finishes this activity so that back does not return to the
    // registration form.
    Intent activityChangeIntent =
        new Intent(getActivity(), LoginActivity.class);
    getActivity().startActivity(activityChangeIntent);
    getActivity().finish();
  }

  @Override
  public void goBack() {
    // Uses the activity's normal back handling rather than finishing it directly.
    getActivity().onBackPressed();
  }

  @Override
  public void goToRegistrationCode() {
    Intent activityChangeIntent =
        new Intent(getActivity(), RegistrationCodeActivity.class);
    // Brings an existing RegistrationCodeActivity forward instead of stacking a new one. This
    // activity is not finished, so back returns to the form.
    activityChangeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    getActivity().startActivity(activityChangeIntent);
  }

  @Override
  public void showValidationError(String message) {
    // Validation errors are raised before showLoading, so the form is still visible and only the
    // arrow and banner swap.
    navigationArrowImage.setVisibility(View.GONE);
    errorTextView.setVisibility(View.VISIBLE);
    errorTextView.setText(message);
  }

  @Override
  public void showErrorMessage(String message) {
    // Server errors arrive after showLoading has hidden the form, so the form is restored and
    // progress removed before the banner appears.
    loadingProgress.setVisibility(View.GONE);
    registrationScroll.setVisibility(View.VISIBLE);
    navigationArrowImage.setVisibility(View.GONE);
    errorTextView.setVisibility(View.VISIBLE);
    errorTextView.setText(message);
  }

  @Override
  public void hideValidationError() {
    // Undoes the arrow and banner swap only; loading state is left as it is.
    navigationArrowImage.setVisibility(View.VISIBLE);
    errorTextView.setVisibility(View.GONE);
  }

  /**
   * Initialize UI fields.
   *
   * @param view The inflated root View
   */
  public void initializeUI(View view) {

    // Each lookup must find its widget in the inflated layout, since every result is used
    // immediately without a null check.
    registrationScroll = (ScrollView) view.findViewById(R.id.registration_layout_scrollview);
    loadingProgress = (RelativeLayout) view.findViewById(R.id.registration_progressbar_layout);

    TextView titleText = (TextView) view.findViewById(R.id.registration_title_textview);
    titleText.setTypeface(bookTypeface);

    firstNameEditText = (EditText) view.findViewById(R.id.registration_firstname_edittext);
    firstNameEditText.setTypeface(bookTypeface);
    lastNameEditText = (EditText) view.findViewById(R.id.registration_lastname_edittext);
    lastNameEditText.setTypeface(bookTypeface);
    phoneNumberEditText = (EditText) view.findViewById(R.id.registration_phone_edittext);
    phoneNumberEditText.setTypeface(bookTypeface);
    // The phone and MC number fields reformat as the user types, using mask strings from
    // resources. The presenter strips phone formatting before counting digits, but compares the MC
    // number text length unchanged.
    phoneNumberEditText.addTextChangedListener(
        FormattingUtils.buildFormatWatcher(
            getResources().getString(R.string.constant_phone_mask)));
    birthdayEditText = (EditText) view.findViewById(R.id.registration_datebirth_edittext);
    birthdayEditText.setTypeface(bookTypeface);
    mcNumberEditText = (EditText) view.findViewById(R.id.registration_mcnumber_edittext);
    mcNumberEditText.setTypeface(bookTypeface);
    mcNumberEditText.addTextChangedListener(
        FormattingUtils.buildFormatWatcher(
            getResources().getString(R.string.constant_mcnumber_mask)));

    passwordEditText = (EditText) view.findViewById(R.id.registration_password_edittext);
    passwordEditText.setTypeface(bookTypeface);
    confirmPasswordEditText = (EditText) view.findViewById(R.id.registration_confirmpw_edittext);
    confirmPasswordEditText.setTypeface(bookTypeface);

    errorTextView = (TextView) view.findViewById(R.id.error_banner_textview);
    errorTextView.setTypeface(blackTypeface);

    navigationArrowImage = (ImageView) view.findViewById(R.id.registration_arrow_imageview);

    Button signInButton = (Button) view.findViewById(R.id.registration_singin_button);
    signInButton.setTypeface(bookTypeface);
    signInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.signIn();
      }
    });

    Button registerButton = (Button) view.findViewById(R.id.registration_register);
    // Applies bold style on top of the book typeface.
    registerButton.setTypeface(bookTypeface, Typeface.BOLD);
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A fresh snapshot is taken on each click, so the presenter always validates the current
        // field contents.
        DriverRegistrationFormValues registrationValues = buildDriverRegistrationValues();
        presenter.register(registrationValues);
      }
    });

    // The arrow is clickable only while it is visible, which means while no error banner is shown.
    navigationArrowImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.back();
      }
    });

    // The behavior for the birthday field
    final Calendar birthDay = Calendar.getInstance();
    // The Calendar starts at today and is captured by both listeners, so reopening the picker
    // shows the last chosen date.
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear,
          int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; March arrives
        // as 2.
        birthDay.set(Calendar.YEAR, year);
        birthDay.set(Calendar.MONTH, monthOfYear);
        birthDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateEditTextValue(birthDay);
      }
    };

    birthdayEditText.setTypeface(bookTypeface);
    birthdayEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each click creates a new dialog that opens on the Calendar's current year, month and
        // day.
        new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme, dateSetListener, birthDay
            .get(Calendar.YEAR), birthDay.get(Calendar.MONTH),
            birthDay.get(Calendar.DAY_OF_MONTH)).show();
      }
    });
    // bind the country spinner dropdown values with the actual country codes values
    bindCountryList(view);
  }

  /**
   * sets up all the entry data from the registration form into a data structure that is called
   * DriverRegistrationFormValues.
   *
   * @return the current values entries in the form.
   */
  public DriverRegistrationFormValues buildDriverRegistrationValues() {
    // Copies raw text without trimming, so a field holding only spaces passes the presenter's
    // isEmpty checks.
    DriverRegistrationFormValues registrationValues = new DriverRegistrationFormValues();
    registrationValues.firstName = firstNameEditText.getText().toString();
    registrationValues.lastName = lastNameEditText.getText().toString();
    registrationValues.phoneNumber = phoneNumberEditText.getText().toString();
    registrationValues.birthDay = birthdayEditText.getText().toString();
    registrationValues.mcNumber = mcNumberEditText.getText().toString();
    registrationValues.password = passwordEditText.getText().toString();
    registrationValues.passwordConfirmation = confirmPasswordEditText.getText().toString();
    // The spinner's items are CountryCallingCode objects from its adapter. Both the key and the
    // prefix below come from this single selected entry.
    CountryCallingCode currentCode = (CountryCallingCode) countryCodeSpinner.getSelectedItem();
    registrationValues.phoneCountryCodeKey = currentCode.getCountryKey();
    registrationValues.phoneCountryPrefix = currentCode.getPhonePrefix();

    return registrationValues;
  }

  /**
   * To bind with a list of all the countries key and phone prefix in the spinner
   * countryCodeSpinner.
   *
   * @param view the View to look for the spinner
   */
  private void bindCountryList(View view)
  {
    // Built again on every view creation; its list feeds the spinner adapter.
    CountryCallingCodes countryCodes = new CountryCallingCodes();

    List<CountryCallingCode> countries = countryCodes.getCountryCallingCodes();

    CountryCallingCodesSpinnerAdapter spinnerAdapter =
        new CountryCallingCodesSpinnerAdapter(
            getContext(),
            countries);

    countryCodeSpinner = (Spinner) view.findViewById(R.id.registration_flag_spinner);

    countryCodeSpinner.setAdapter(spinnerAdapter);
    // Preselects the position the adapter reports for UNITED_STATES_KEY.
    countryCodeSpinner.setSelection(spinnerAdapter.getPosition(CountryCallingCodes.UNITED_STATES_KEY));
  }

  /**
   * Uses the device locale with the full month name, a two-digit day and a four-digit year: 5
   * March 2001 becomes "March 05 2001" in English.
   */
  private void updateEditTextValue(Calendar myCalendar) {

    String textFormat = "MMMM dd yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(textFormat,
        Locale.getDefault());

    // This text is what the presenter receives as birthDay, and it checks only that the text is
    // non-empty.
    birthdayEditText.setText(sdf.format(myCalendar.getTime()));

    // Force Focus to MC Num
    mcNumberEditText.requestFocus();
  }

  @Override
  public void hideSoftKeyboard() {
    // Hiding the keyboard needs the focused view's window token; with nothing focused the call is
    // skipped.
    View focusedView = getActivity().getCurrentFocus();
    if (focusedView != null) {
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.
              INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
  }

  @Override
  public void showLoading() {
    // Hides the whole form while the request runs. Of the shown methods, only showErrorMessage
    // brings it back.
    registrationScroll.setVisibility(View.GONE);
    loadingProgress.setVisibility(View.VISIBLE);
  }

  @Override
  public void onTouch(MotionEvent ev) {
    // A touch may arrive before onCreateView has created the presenter. Otherwise each touch hides
    // the error banner.
    if (presenter != null) {
      presenter.acknowledgeError();
    }
  }

  /**
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onDestroyView
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The presenter unregisters its registration receiver and drops its view and context, so a
    // result arriving later no longer reaches this fragment.
    presenter.onDestroy();
  }
}
