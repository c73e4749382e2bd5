/*
 * Shows the reset-password screen, applying the book typeface to its link, title and main text.
 * onCreateView builds a new presenter, inflates the layout and wires the link's click to
 * presenter.login, which calls back goToLogin. Touch events passed in by the hosting activity go
 * to presenter.acknowledgeError, and onDestroyView releases the presenter.
 */
package com.dalsato.mobilelogistics.userinterface.resetpassword;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;

/**
 * Reset password view.
 */
public class ResetPasswordFragment extends Fragment implements ResetPasswordContract.View, BaseActivity.OnTouchListener {

    /**
     * Created in each onCreateView and null before the first one, which onTouch checks.
     */
    private ResetPasswordContract.Presenter presenter;

    /**
     * Loaded in onCreateView before initializeUI runs, because initializeUI applies it to three
     * text views.
     */
    private Typeface bookTypeface;

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the presenter
        presenter = new ResetPasswordPresenter(this);

        View root = inflater.inflate(R.layout.resetpassword_fragment, container, false);

        // Set up the book font
        bookTypeface = UIUtils.getBookTypeface(getContext());

        // Must follow the typeface load; run earlier, the views would receive a null typeface.
        initializeUI(root);

        return root;
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void goToLogin() {
        // Login is started and this activity finished, so going back does not return to the reset
        // screen.
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    public void initializeUI(@NonNull View view) {

        TextView buttonLogin = (TextView) view.findViewById(R.id.resetpassword_returnlogin_textview);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.login();
            }
        });

        // Set up custom font on buttons
        buttonLogin.setTypeface(bookTypeface);
        TextView titleTextView = (TextView) view.findViewById(R.id.resetpassword_title_textview);
        titleTextView.setTypeface(bookTypeface);
        TextView mainTextView = (TextView) view.findViewById(R.id.reset_password_maintext_textview);
        mainTextView.setTypeface(bookTypeface);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // A touch can arrive before onCreateView has created the presenter.
        if(presenter != null) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter drops its view reference here; a new one is built if the view is
        // recreated.
        super.onDestroyView();

        // Release the presenter
        presenter.onDestroy();
    }
}
