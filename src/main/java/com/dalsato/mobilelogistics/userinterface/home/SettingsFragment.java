/*
 * Builds the settings screen, styles every label with the book typeface, and routes menu taps
 * either to a SettingsPresenter created per view or, for terms and tutorial, straight to Android
 * intents. The presenter starts work from onStart and answers through showSettingsValues,
 * showLoading, hideLoading and showHiddenInformation. These switch between the main list, a
 * progress layout and a hidden-information panel. Holding the title for over five seconds asks the
 * presenter for the hidden panel. Touches forwarded by the host activity let the presenter dismiss
 * a visible error.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;

public class SettingsFragment extends Fragment implements
                                                SettingsContract.View,
                                                BaseActivity.OnTouchListener
{
    /**
     * Created in onCreateView and released in onDestroyView; onStart and the click handlers call
     * it without a null check.
     */
    private SettingsContract.Presenter presenter;
    private RelativeLayout loadingProgress;
    /**
     * Filled from the SettingsValues that the presenter passes to showSettingsValues.
     */
    private TextView userNameText;
    private TextView sessionTokenText;
    private TextView phoneNumberText;
    private LinearLayout settingsLinearLayout;
    private LinearLayout hiddenInformationLayout;

    /**
     * Filled only by showHiddenInformation and shown in the hidden-information layout.
     */
    private TextView serverUrlText;
    private TextView authServerUrlText;
    private TextView firebaseTokenText;
    private TextView locationText;

    public SettingsFragment()
    {

    }

    public static SettingsFragment newInstance()
    {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.presenter = new SettingsPresenter(getContext(), this);
        // Hides the soft keyboard if some view in the activity has focus; with no focused view
        // there is no window token to pass.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        Typeface bookTypeface = UIUtils.getBookTypeface(getContext());
        TextView titleText = (TextView)view.findViewById(R.id.settings_title_textview);
        titleText.setTypeface(bookTypeface);

        // Uses a custom touch listener instead of a long-click listener, so the hold must last
        // over five seconds to open the hidden information.
        titleText.setOnTouchListener(new TittleOnLongTouchListener());

        this.userNameText = (TextView)view.findViewById(R.id.settings_username_textview);
        this.userNameText.setTypeface(bookTypeface);

        TextView changePasswordText = (TextView)view.findViewById(R.id.settings_changepassword_textview);
        changePasswordText.setTypeface(bookTypeface);

        TextView changePhoneText = (TextView)view.findViewById(R.id.settings_changephonenumber_textview);
        changePhoneText.setTypeface(bookTypeface);

        TextView submitFeedbackText = (TextView)view.findViewById(R.id.settings_submitfeedback_textview);
        submitFeedbackText.setTypeface(bookTypeface);

        TextView logoutText = (TextView)view.findViewById(R.id.settings_logout_textview);
        logoutText.setTypeface(bookTypeface);

        TextView termsText = (TextView)view.findViewById(R.id.settings_terms_privacy_textview);
        termsText.setTypeface(bookTypeface);

        TextView appTutorialText = (TextView)view.findViewById(R.id.settings_app_tutorial_textview);
        appTutorialText.setTypeface(bookTypeface);

        TextView versionText = (TextView)view.findViewById(R.id.settings_version_textview);
        versionText.setTypeface(bookTypeface);

        this.sessionTokenText = (TextView)view.findViewById(R.id.settings_sessiontoken_textview);
        this.sessionTokenText.setTypeface(bookTypeface);

        this.phoneNumberText = (TextView)view.findViewById(R.id.settings_phone_textview);
        this.phoneNumberText.setTypeface(bookTypeface);

        // Get app version
        try
        {
            // Reads versionName from this app's package info; on NameNotFoundException the version
            // text keeps whatever the layout sets.
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            versionText.setText(getResources().getString(R.string.settings_version_number, version));
        }
        catch (PackageManager.NameNotFoundException e)
        {}

        this.settingsLinearLayout = (LinearLayout)view.findViewById(R.id.settings_main_linearlayout);
        this.hiddenInformationLayout = (LinearLayout)view.findViewById(R.id.settings_hiddeninformation_linearlayout);
        this.loadingProgress = (RelativeLayout)view.findViewById(R.id.settings_progressbar_layout);

        // Taps anywhere on the row, not just on its label, go to the presenter.
        RelativeLayout changePasswordLayout = (RelativeLayout) view.findViewById(R.id.settings_changepassword_layout);
        changePasswordLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                presenter.changePassword();
            }
        });

        RelativeLayout changePhoneLayout = (RelativeLayout) view.findViewById(R.id.settings_changephone_layout);
        changePhoneLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                presenter.changePhoneNumber();
            }
        });

        RelativeLayout submitFeedbackLayout = (RelativeLayout) view.findViewById(R.id.settings_submitfeedback_layout);
        submitFeedbackLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                presenter.submitFeedback();
            }
        });

        RelativeLayout logoutLayout = (RelativeLayout) view.findViewById(R.id.settings_logout_layout);
        logoutLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                presenter.logout();
            }
        });

        RelativeLayout termsAndPrivacyLayout = (RelativeLayout) view.findViewById(R.id.terms_privacy_layout);
        termsAndPrivacyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the terms and privacy URL from string resources in whatever app handles
                // ACTION_VIEW for it, without involving the presenter.
                Uri uri = Uri.parse(getResources().getString(R.string.home_terms_conditions_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        RelativeLayout appTutorialLayout = (RelativeLayout) view.findViewById(R.id.app_tutorial_layout);
        appTutorialLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts the tutorial and finishes the host activity, so leaving the tutorial does
                // not return to this screen.
                Intent activityChangeIntent = new Intent(view.getContext(), TutorialActivity.class);
                startActivity(activityChangeIntent);
                getActivity().finish();
            }
        });

        this.serverUrlText = (TextView)view.findViewById(R.id.settings_server_textview);
        this.serverUrlText.setTypeface(bookTypeface);

        this.authServerUrlText = (TextView)view.findViewById(R.id.settings_auth_server_textview);
        this.authServerUrlText.setTypeface(bookTypeface);

        this.firebaseTokenText = (TextView)view.findViewById(R.id.settings_firebasetoken_textview);
        this.firebaseTokenText.setTypeface(bookTypeface);

        this.locationText = (TextView)view.findViewById(R.id.settings_location_textview);
        this.locationText.setTypeface(bookTypeface);
        return view;
    }

    @Override
    public boolean isActive()
    {
        return isAdded();
    }

    @Override
    public void gotToChangePhoneNumber()
    {

    }

    @Override
    public void goToSubmitFeedback()
    {

    }

    @Override
    public void showSettingsValues(SettingsValues settingsValues)
    {
        // Shows the main list and hides the hidden panel, undoing showHiddenInformation.
        this.settingsLinearLayout.setVisibility(View.VISIBLE);
        this.hiddenInformationLayout.setVisibility(View.GONE);
        this.userNameText.setText(settingsValues.userName);
        this.sessionTokenText.setText(settingsValues.sessionToken);
        this.phoneNumberText.setText(settingsValues.phoneNumber);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Tied to the fragment's onStart, so the presenter starts each time the fragment is
        // started again, not only once.
        this.presenter.onStart();
    }

    @Override
    public void showLoading()
    {
        // Swaps the main list for the progress layout; hideLoading swaps them back but leaves the
        // hidden panel as it was.
        this.settingsLinearLayout.setVisibility(View.GONE);
        this.loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading()
    {
        this.settingsLinearLayout.setVisibility(View.VISIBLE);
        this.loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void showHiddenInformation(@NonNull HiddenInformationValues hiddenInformationValues)
    {
        // The texts are set before the panel is made visible in place of the main list.
        this.serverUrlText.setText(hiddenInformationValues.serverUrl);
        this.authServerUrlText.setText(hiddenInformationValues.authServerUrl);
        this.firebaseTokenText.setText(hiddenInformationValues.firebaseToken);
        this.locationText.setText(hiddenInformationValues.location);

        this.settingsLinearLayout.setVisibility(View.GONE);
        this.hiddenInformationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTouch(MotionEvent ev)
    {
        // Touches may arrive from the activity before onCreateView has created the presenter,
        // hence the null check.
        if (presenter != null)
        {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Lets the presenter release its resources when the view goes; a new presenter is made if
        // the view is created again.
        presenter.onDestroy();
    }

    /**
     * Measures how long a single press on the title lasts and asks the presenter for hidden
     * information when it exceeds LongTime.
     */
    private class TittleOnLongTouchListener implements View.OnTouchListener
    {
        /**
         * Hold threshold in milliseconds.
         */
        private static final long LongTime = 5000;
        /**
         * Wall-clock time of the last ACTION_DOWN, read on the following ACTION_UP.
         */
        private long downTimeStamp;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            boolean shouldFire = false;
            // Other actions, such as ACTION_MOVE or ACTION_CANCEL, leave shouldFire false and do
            // not touch the stored time.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                downTimeStamp = System.currentTimeMillis();
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                // Example: down at 1000 ms and up at 6500 ms gives 5500, above 5000, so it fires;
                // a hold of exactly 5000 ms does not, because the test is strict.
                long duration = System.currentTimeMillis() - downTimeStamp;
                if (duration > LongTime)
                {
                    shouldFire = true;
                }
                else
                {
                    shouldFire = false;
                }
            }

            if (shouldFire)
            {
                presenter.hiddenInformation();
            }
            // Returns true only when it fired, marking the event consumed; every other event is
            // reported unconsumed.
            return shouldFire;
        }
    }
}
