/*
 * Shows the reminder screen with one continue control and builds a ReminderPresenter each time its
 * view is created. If write storage or fine location permission is missing, it also asks for
 * permissions. The presenter answers through the view methods. These swap the content for a
 * loading panel, show or hide an error banner, open the notification dialog, or start another
 * activity and finish this one. The dialog's two answers meet again in continueAfterDialog:
 * declining calls it directly, and accepting calls it after the user comes back from system
 * settings through onActivityResult.
 */
package com.dalsato.mobilelogistics.userinterface.reminder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.cancelation.CancellationActivity;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.newloadassignment.NewLoadAssignmentActivity;
import com.dalsato.mobilelogistics.userinterface.transfer.TransferActivity;

/*---------------------------------------------------------------------------
 *
 * Fragment is a fragment for the reminder screen.
 *
 *---------------------------------------------------------------------------
 */

public class ReminderFragment extends Fragment implements ReminderContract.View, BaseActivity.OnTouchListener
{
    /**
     * Replaced in every onCreateView and released in onDestroyView.
     */
    private ReminderContract.Presenter presenter;

    /**
     * reminderLayout and loadingProgress are shown alternately: showLoading hides the content and
     * showErrorMessage brings it back.
     */
    private RelativeLayout reminderLayout;
    private Typeface bookTypeface;
    private Typeface blackTypeface;
    private RelativeLayout loadingProgress;
    private TextView errorMessageTextView;

    /**
     * Passed to requestPermissions, and the fragment's permission result callback receives it
     * back.
     */
    private static final int REQUEST_MULTIPLE_PERMISSIONS = 1;
    /**
     * All three entries are requested together, although verifyStoragePermissions checks only
     * write storage and fine location to decide whether to ask.
     */
    private static String[] MULTIPLE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //region Lifecycle Events

    public static ReminderFragment newInstance()
    {
        return new ReminderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // A new presenter for each view creation; the previous one was released in onDestroyView.
        presenter = new ReminderPresenter(getContext(), this);
        View view = inflater.inflate(R.layout.reminder_fragment, container, false);

        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        // The typefaces are loaded just above because initializeUI applies them to the text views.
        initializeUI(view);

        // Ensure that all of the permissions are allowed.
        verifyStoragePermissions(getActivity());

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        presenter.onStart();
    }

    //endregion

    //region ReminderContract View

    @Override
    public boolean isActive()
    {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void goToHomeScreen()
    {
        Intent activityChangeIntent = new Intent( getActivity(), HomeActivity.class );
        getActivity().startActivity( activityChangeIntent );
        // Each navigation method starts its target and then finishes the host activity, so back
        // does not return to the reminder screen.
        getActivity().finish();
    }

    @Override
    public void goToLogin()
    {
        Intent activityChangeIntent = new Intent( getActivity(), LoginActivity.class );
        getActivity().startActivity( activityChangeIntent );
        getActivity().finish();
    }

    @Override
    public void goToNewLoadAssignment()
    {
        Intent activityChangeIntent = new Intent( getActivity(), NewLoadAssignmentActivity.class );
        getActivity().startActivity( activityChangeIntent );
        getActivity().finish();
    }

    @Override
    public void goToCancellation()
    {
        Intent activityChangeIntent = new Intent( getActivity(), CancellationActivity.class );
        getActivity().startActivity( activityChangeIntent );
        getActivity().finish();
    }

    @Override
    public void showErrorMessage( @NonNull String message )
    {
        // Brings the content back from the loading state before showing the banner, because an
        // error can follow showLoading.
        reminderLayout.setVisibility( View.VISIBLE );
        loadingProgress.setVisibility( View.GONE );
        errorMessageTextView.setVisibility( View.VISIBLE );
        errorMessageTextView.setText( message );
    }

    @Override
    public void hideErrorMessage()
    {
        // Hides only the banner and leaves the content and loading panels as they are.
        errorMessageTextView.setVisibility( View.GONE );
    }

    //endregion

    @Override
    public void showLoading()
    {
        // Within this class, only showErrorMessage restores the content afterwards.
        reminderLayout.setVisibility( View.GONE );
        loadingProgress.setVisibility( View.VISIBLE );
    }

    //region UI

    public void initializeUI(View view)
    {
        reminderLayout = (RelativeLayout)view.findViewById( R.id.reminder_layout );
        loadingProgress = (RelativeLayout)view.findViewById( R.id.reminder_progressbar_layout );

        TextView buttonContinue = (TextView) view.findViewById(R.id.reminder_continue_textview);
        buttonContinue.setTypeface(blackTypeface);

        TextView reminderTitle = (TextView)view.findViewById( R.id.reminder_title_textview );
        reminderTitle.setTypeface(blackTypeface);

        TextView reminderText = (TextView)view.findViewById( R.id.reminder_text_textview );
        reminderText.setTypeface(bookTypeface);

        TextView driveSafelyText = (TextView)view.findViewById( R.id.reminder_drivesafely_textview );
        driveSafelyText.setTypeface(blackTypeface);

        errorMessageTextView = (TextView)view.findViewById( R.id.reminder_error_banner_textview );
        errorMessageTextView.setTypeface(blackTypeface);

        // Continue is the only control wired here; the presenter decides where that tap leads.
        buttonContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.reminderContinue();
            }
        });
    }

    //endregion


    @Override
    public void showAllowPushDialog()
    {
        // The request code given to setTargetFragment. The dialog reads only its target, not this
        // code, and onActivityResult here ignores request codes.
        final int ALLOW_DIALOG_REQUEST_CODE = 300;

        DialogFragment reminderAllowPush = new ReminderAllowNotificationsDialogFragment();
        // The dialog casts its target to ReminderFragment to deliver the user's choice, so the
        // target must be an instance of this class.
        reminderAllowPush.setTargetFragment( this, ALLOW_DIALOG_REQUEST_CODE );
        // Shown on the activity's fragment manager under the tag ReminderAllowPush.
        reminderAllowPush.show( getActivity().getSupportFragmentManager(), "ReminderAllowPush" );
    }

    @Override
    public void goToLoadTransfer()
    {
        Intent activityChangeIntent = new Intent( getActivity(), TransferActivity.class );
        getActivity().startActivity( activityChangeIntent );
        getActivity().finish();
    }

    public void onDialogPositiveClick( DialogFragment dialog )
    {
        // Opens system settings so the user can enable notifications; the result code is not used
        // here, onActivityResult goes on with the flow on return.
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Every result delivered to this fragment continues the flow, whatever its requestCode and
        // resultCode. The settings screen started with code 0 is the only activity this class
        // starts for a result.
        presenter.continueAfterDialog();
    }

    public void onDialogNegativeClick( DialogFragment dialog )
    {
        // Declining skips settings and continues at once; accepting makes the same call when the
        // user returns.
        presenter.continueAfterDialog();
    }

    /**
     * Touches forwarded by the host activity go to acknowledgeError on the presenter, which is
     * still null until onCreateView runs.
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

        // Releases the presenter made in onCreateView; a new one is built if the view is created
        // again.
        presenter.onDestroy();
    }

    public void verifyStoragePermissions( Activity context )
    {
        // Check if we have write and fine location permission
        int permission = ActivityCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION);

        // A request for all three entries in MULTIPLE_PERMISSIONS follows if either checked
        // permission is missing; when both are granted nothing is asked. Because this runs from
        // onCreateView, a denied request is asked again each time the view is rebuilt.
        if (permission != PackageManager.PERMISSION_GRANTED || locationPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions( MULTIPLE_PERMISSIONS, REQUEST_MULTIPLE_PERMISSIONS);
        }
    }
}
