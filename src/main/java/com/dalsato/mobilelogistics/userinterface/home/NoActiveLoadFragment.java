/*
 * Shows the home screen for a driver with no active load. It styles its text, sends three card
 * taps to presenter navigation actions, and displays the driver name and badge count the presenter
 * pushes during onStart. The presenter is created in onCreateView, and onStart and onDestroyView
 * rely on it existing by then. The host activity forwards touches through onTouch, which
 * acknowledges any shown error.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

public class NoActiveLoadFragment extends Fragment implements NoActiveLoadContract.View, BaseActivity.OnTouchListener {
    Typeface bookTypeface;
    Typeface blackTypeface;

    private NoActiveLoadContract.Presenter presenter;

    TextView badgeAssignmentTextView;
    TextView driverNameTextView;


    public NoActiveLoadFragment() {
    }

    public static NoActiveLoadFragment newInstance() {
        return new NoActiveLoadFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public View onCreateView ( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is built each time the view is created. onDestroyView tears it down, so
        // the presenter's lifetime matches the view's.
        presenter = new NoActiveLoadPresenter(getContext(),this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.noactiveload_fragment, container, false);
        // This must run before the presenter's onStart, because setDriverName and setBadgeCount
        // write to text views assigned here.
        InitializeUI(view);

        return view;
    }

    private void InitializeUI(View view) {
        TextView titleTextView = (TextView)view.findViewById(R.id.noactiveload_title_textview);
        titleTextView.setTypeface(blackTypeface);

        CardView assignmentButton = (CardView)view.findViewById(R.id.noactiveload_assignments_box);
        assignmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  presenter.assignments();
            }
        });

        CardView discountButton = (CardView)view.findViewById(R.id.noactiveload_discounts_box);
        discountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 presenter.discounts();
            }
        });

        CardView settingsButton = (CardView)view.findViewById(R.id.noactiveload_settings_box);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  presenter.settings();
            }
        });

        driverNameTextView = (TextView)view.findViewById(R.id.noactiveload_drivername_textview);
        driverNameTextView.setTypeface(bookTypeface);

        TextView welcomeTextView = (TextView)view.findViewById(R.id.noactiveload_welcome_textview);
        welcomeTextView.setTypeface(blackTypeface);

        badgeAssignmentTextView = (TextView)view.findViewById(R.id.noactiveload_assignmentcount_textview);
        badgeAssignmentTextView.setTypeface(blackTypeface);

        TextView assignmentTextView = (TextView)view.findViewById(R.id.noactiveload_loadassignment_textview);
        assignmentTextView.setTypeface(blackTypeface);

        TextView settingsTextView = (TextView)view.findViewById(R.id.noactiveload_settings_textview);
        settingsTextView.setTypeface(blackTypeface);

        TextView discountsTextView = (TextView)view.findViewById(R.id.noactiveload_discounts_textview);
        discountsTextView.setTypeface(blackTypeface);
    }

    @Override
    public boolean isActive() {
        // Reports the view as active only while the fragment is attached to its activity.
        return isAdded();
    }

    /****************
      Touch callback
     ***************/
    @Override
    public void onTouch(MotionEvent ev) {
        // Touches can arrive from the host before onCreateView has built the presenter, so they
        // are ignored until it exists.
        if (presenter != null) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }


    @Override
    public void setDriverName(String driverFullName) {
        driverNameTextView.setText(driverFullName);
    }

    @Override
    public void setBadgeCount(int size) {
        // A zero count hides the badge entirely. For example, a count of 3 makes the badge visible
        // with the text "3".
        if(size != 0) {
            badgeAssignmentTextView.setVisibility(View.VISIBLE);
            badgeAssignmentTextView.setText(String.valueOf(size));
        } else {
            badgeAssignmentTextView.setVisibility(View.GONE);
        }
    }
}
