/*
 * Hosts the change-password form in a support fragment and forwards every user action to a
 * presenter that it creates in onCreateView. The Done button copies the three text fields into a
 * ChangePasswordFormValues and hands them to the presenter. The presenter then calls back through
 * the view methods to show or hide loading, hide the keyboard or go back. Touches reported by the
 * host activity are passed on so the presenter can dismiss a visible error. onDestroyView tells
 * the presenter to release its receiver and references.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.dalsato.mobilelogistics.userinterface.changepassword.ChangePasswordFormValues;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

public class SettingsChangePasswordFragment extends Fragment implements SettingsChangePasswordContract.View, BaseActivity.OnTouchListener
{
    /**
     * Created anew with each view in onCreateView and released in onDestroyView, so it lasts as
     * long as the fragment's view.
     */
    private SettingsChangePasswordContract.Presenter presenter;
    private RelativeLayout loadingProgress;
    private LinearLayout changePasswordLayout;
    private TextView titleTextView;
    private Typeface bookTypeface;
    private Typeface blackTypeface;
    private Button buttonDone;

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText verifyNewPasswordEditText;


    public SettingsChangePasswordFragment()
    {

    }

    public static SettingsChangePasswordFragment newInstance()
    {
        return new SettingsChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        presenter = new SettingsChangePasswordPresenter(getContext(), this);
        // Loaded before initializeUI runs, because initializeUI applies them to the title, buttons
        // and text fields.
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());
        View view = inflater.inflate(R.layout.settingschangepassword_fragment, container, false);
        initializeUI(view);
        return view;
    }

    @Override
    public boolean isActive()
    {
        return isAdded();
    }

    @Override
    public void goBack()
    {
        // Delegates to the host activity's back handling rather than navigating itself.
        getActivity().onBackPressed();
    }

    @Override
    public void hideLoading()
    {
        // Reverses showLoading, and also makes the title and Done button visible, although
        // showLoading leaves them untouched.
        loadingProgress.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        buttonDone.setVisibility(View.VISIBLE);
        changePasswordLayout.setVisibility(View.VISIBLE);
    }

    private void initializeUI(View view)
    {
        changePasswordLayout = (LinearLayout)view.findViewById(R.id.settingschangepassword_linearlayout);
        loadingProgress = (RelativeLayout)view.findViewById(R.id.settingschangepassword_progressbar_layout);
        titleTextView = (TextView)view.findViewById(R.id.settingschangepassword_title_textview);
        titleTextView.setTypeface(blackTypeface);

        buttonDone = (Button)view.findViewById(R.id.settingschangepassword_done_button);
        buttonDone.setTypeface(blackTypeface);
        buttonDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the fields at click time, so whatever is typed then, including empty
                // strings, goes to the presenter; validation happens there, not here.
                final ChangePasswordFormValues changePasswordValues = new ChangePasswordFormValues();
                changePasswordValues.currentPassword = currentPasswordEditText.getText().toString();
                changePasswordValues.newPassword = newPasswordEditText.getText().toString();
                changePasswordValues.verifyNewPassword = verifyNewPasswordEditText.getText().toString();
                presenter.done(changePasswordValues);
            }
        });


        Button buttonBack = (Button)view.findViewById(R.id.settingschangepassword_back_button);
        buttonBack.setTypeface(blackTypeface);
        buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.back();
            }
        });

        // These references are assigned after the Done listener is set; the listener reads them
        // only when clicked, by which time initializeUI has returned.
        currentPasswordEditText = (EditText)view.findViewById(R.id.settingschangepassword_currentpassword_edittext);
        currentPasswordEditText.setTypeface(bookTypeface);
        newPasswordEditText = (EditText)view.findViewById(R.id.settingschangepassword_newpassword_edittext);
        newPasswordEditText.setTypeface(bookTypeface);
        verifyNewPasswordEditText = (EditText)view.findViewById(R.id.settingschangepassword_verifynewpassword_edittext);
        verifyNewPasswordEditText.setTypeface(bookTypeface);
    }


    @Override
    public void hideSoftKeyboard()
    {
        // Hides the keyboard only when some view in the activity holds focus, because the window
        // token comes from that focused view.
        View viewWithFocus = getActivity().getCurrentFocus();
        if (viewWithFocus != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading()
    {
        // Hides only the form and shows the spinner; the title and Done button stay visible.
        changePasswordLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTouch(MotionEvent ev)
    {
        // The activity may report touches before onCreateView has created the presenter, hence the
        // null check; each touch asks the presenter to dismiss any error shown.
        if (presenter != null)
        {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregisters the presenter's broadcast receiver and drops its context and view
        // references.
        presenter.onDestroy();
    }
}
