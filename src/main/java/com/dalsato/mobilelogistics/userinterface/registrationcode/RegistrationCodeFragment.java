/*
 * Shows the registration code form and builds a RegistrationCodePresenter each time its view is
 * created. Taps on login, submit, the back arrow and the error banner go to that presenter, and so
 * does any touch the activity forwards. The presenter answers through the view methods. These swap
 * the form for a loading panel and back, show the error banner in place of the back arrow, hide
 * the keyboard, or start another activity. onDestroyView releases the presenter, which clears its
 * own reference to this view.
 */
package com.dalsato.mobilelogistics.userinterface.registrationcode;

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
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;

/*---------------------------------------------------------------------------
 *
 * RegistrationCodeFragment is a fragment with several sub-sections.
 *
 *---------------------------------------------------------------------------
 */

public class RegistrationCodeFragment extends Fragment implements RegistrationCodeContract.View,
        BaseActivity.OnTouchListener
{
    /**
     * Replaced in every onCreateView, so it stays null until the first view exists.
     */
    private RegistrationCodeContract.Presenter presenter;
    private EditText registrationCode;
    private TextView errorTextView;
    /**
     * The back arrow and errorTextView take turns: showing any error hides the arrow, and
     * hideValidationError brings it back.
     */
    private ImageView navigationArrowImage;
    /**
     * loadingProgress and registrationScroll are shown alternately: showLoading hides the form
     * behind the progress panel, and showErrorMessage reverses that.
     */
    private RelativeLayout loadingProgress;
    private ScrollView registrationScroll;

    private Typeface blackTypeface;
    private Typeface bookTypeface;


    public static RegistrationCodeFragment newInstance()
    {
        return new RegistrationCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // A new presenter for each view creation; the earlier one was released in onDestroyView.
        presenter = new RegistrationCodePresenter(getContext(), this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.registrationcode_fragment, container, false);
        // The typefaces are loaded just above because initializeUI reads these fields to style its
        // text views.
        initializeUI(view);

        return view;
    }

    @Override
    public boolean isActive()
    {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void goToLogin()
    {
        Intent activityChangeIntent = new Intent( getActivity(), LoginActivity.class );
        getActivity().startActivity( activityChangeIntent );
        // The host activity is finished after the next one starts, so back navigation does not
        // return to this screen.
        getActivity().finish();
    }

    @Override
    public void goToTutorial()
    {
        Intent activityChangeIntent = new Intent( getActivity(), TutorialActivity.class );
        getActivity().startActivity( activityChangeIntent );
        // Works the same way as goToLogin but targets the tutorial screen.
        getActivity().finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void goBack()
    {
        // Delegates to the host activity's own back handling, so the outcome depends on that
        // activity's back stack.
        getActivity().onBackPressed();
    }

    @Override
    public void showValidationError(@NonNull String message)
    {
        // Only the banner changes here, because a validation error comes before showLoading would
        // have hidden the form.
        navigationArrowImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }

    @Override
    public void showErrorMessage( @NonNull String message )
    {
        // Reached after a failed submission, when showLoading has already hidden the form, so the
        // form must be shown again before the banner appears.
        registrationScroll.setVisibility( View.VISIBLE );
        loadingProgress.setVisibility( View.GONE );
        navigationArrowImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }

    @Override
    public void hideValidationError()
    {
        // Restores the state before the error: arrow visible, banner hidden. It is reached through
        // the presenter's acknowledgeError on a banner tap or on any forwarded touch.
        navigationArrowImage.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    public void initializeUI(View view)
    {
        registrationScroll = (ScrollView)view.findViewById( R.id.registrationcode_layout_scrollview );

        loadingProgress = (RelativeLayout)view.findViewById( R.id.registrationcode_progressbar_layout );

        errorTextView = (TextView)view.findViewById(R.id.error_banner_textview);
        errorTextView.setTypeface(blackTypeface);

        navigationArrowImage = (ImageView)view.findViewById(R.id.registrationcode_arrow_imageview);

        registrationCode = (EditText)view.findViewById(R.id.registrationcode_code_edittext);
        // The watcher formats the typed text by the mask string resource. The presenter removes
        // spaces before it counts characters, so spaces the mask inserts do not count toward the
        // length.
        registrationCode.addTextChangedListener(
                FormattingUtils.buildFormatWatcher( getResources().getString(R.string.constant_registrationcode_mask) )
        );
        registrationCode.setTypeface(blackTypeface);

        TextView titleTextView = (TextView)view.findViewById(R.id.registrationcode_title_textview);
        titleTextView.setTypeface(bookTypeface);
        TextView mainTextView = (TextView)view.findViewById(R.id.registrationcode_maintext_textview);
        mainTextView.setTypeface(bookTypeface);
        TextView sixDigitsTextView = (TextView)view.findViewById(R.id.registrationcode_sixdigitslabel_textview);
        sixDigitsTextView.setTypeface(bookTypeface);
        TextView returnToTextView = (TextView)view.findViewById(R.id.registrationcode_returnto_textview);
        returnToTextView.setTypeface(bookTypeface);

        Button buttonLogin = (Button)view.findViewById( R.id.registrationcode_login_button );
        buttonLogin.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.login();
            }
        } );
        buttonLogin.setTypeface(bookTypeface);

        TextView buttonSubmit = (TextView)view.findViewById(R.id.registrationcode_submit_textview);
        buttonSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text is sent as displayed, formatting included; checking it is left to the
                // presenter.
                presenter.submit( registrationCode.getText().toString() );
            }
        });
        buttonSubmit.setTypeface(bookTypeface);

        errorTextView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A banner tap dismisses the error by the same presenter path as a touch anywhere
                // in the activity.
                presenter.acknowledgeError();
            }
        });

        navigationArrowImage.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.back();
            }
        });
    }

    @Override
    public void hideSoftKeyboard()
    {
        // Hide the keyboard.
        View viewWithFocus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if( viewWithFocus != null )
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading()
    {
        // Swaps the form for the progress panel; within this class, only showErrorMessage swaps
        // them back.
        registrationScroll.setVisibility( View.GONE );
        loadingProgress.setVisibility( View.VISIBLE );
    }

    /**
     * The activity can forward touches before onCreateView has built the presenter, which is why
     * presenter is checked for null.
     */
    @Override
    public void onTouch( MotionEvent ev )
    {
        // Handle touch.
        if( presenter != null ) presenter.acknowledgeError();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The presenter unregisters its broadcast receiver and drops this view, so a result that
        // arrives later cannot reach a destroyed view.
        presenter.onDestroy();
    }
}
