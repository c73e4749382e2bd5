package com.dalsato.mobilelogistics.userinterface.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

/**
 * Full-screen 'checking for updates' view shown while LoadUpdatesPresenter works through the load
 * updates; the presenter moves the home screen on by its navigation broadcasts.
 */
public class LoadUpdatesFragment extends Fragment implements LoadUpdatesContract.View, BaseActivity.OnTouchListener {

    private LoadUpdatesContract.Presenter presenter;

    public LoadUpdatesFragment() {
    }

    public static LoadUpdatesFragment newInstance() {
        // Takes no arguments; the presenter does all the work.
        return new LoadUpdatesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for every view, since onDestroyView ends the previous one.
        presenter = new LoadUpdatesPresenter(getContext(), this);

        View view = inflater.inflate(R.layout.loadupdates_fragment, container, false);

        TextView checkingTextView = (TextView) view.findViewById(R.id.loadupdates_checking_textview);
        checkingTextView.setTypeface(UIUtils.getBookTypeface(getContext()));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started after super on every start of the fragment.
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is ended with the view, not with the fragment.
        presenter.onDestroy();
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // A touch can arrive before onCreateView has created the presenter.
        if (presenter != null) {
            presenter.acknowledgeError();
        }
    }
}
