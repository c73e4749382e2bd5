/*
 * Hosts the feedback form: it builds a fresh SubmitFeedbackPresenter each time its view is
 * created, applies two typefaces loaded from asset files, and forwards button clicks and screen
 * touches to that presenter. The presenter calls back into the view methods to leave the screen,
 * hide the keyboard and swap the form for a progress layout. onDestroyView hands teardown to the
 * presenter, which unregisters its result receiver and clears its references.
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
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * @ingroup Settings
 * \brief Submit Feedback Screen Fragment
 */
public class SubmitFeedbackFragment extends Fragment implements SubmitFeedbackContract.View, BaseActivity.OnTouchListener {

    private SubmitFeedbackContract.Presenter presenter;

    private LinearLayout submitFeedbackLayout;
    private RelativeLayout loadingProgress;

    private Typeface bookTypeface;
    private Typeface blackTypeface;

    public SubmitFeedbackFragment() {

    }

    public static SubmitFeedbackFragment newInstance() {

        return new SubmitFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new presenter is made with each view creation, so one torn down in onDestroyView is
        // never reused.
        presenter = new SubmitFeedbackPresenter(getContext(), this);

        bookTypeface = Typeface.createFromAsset(getContext().getAssets(), "avenirltstd_book.otf");
        blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "avenirltstd_black.otf");

        View root = inflater.inflate(R.layout.submitfeedback_fragment, container, false);

        initializeUI(root);

        return root;
    }

    private void initializeUI(View root) {

        submitFeedbackLayout = (LinearLayout) root.findViewById(R.id.submitfeedback_linearlayout);
        loadingProgress = (RelativeLayout) root.findViewById(R.id.submitfeedback_progressbar_layout);

        TextView titleTextView = (TextView) root.findViewById(R.id.submitfeedback_title_textview);
        titleTextView.setTypeface(blackTypeface);

        final EditText subjectEditText = (EditText) root.findViewById(R.id.submitfeedback_subject_edittext);
        subjectEditText.setTypeface(bookTypeface);

        final EditText commentsEditText = (EditText) root.findViewById(R.id.submitfeedback_comments_edittext);
        commentsEditText.setTypeface(bookTypeface);

        Button backButton = (Button) root.findViewById(R.id.submitfeedback_back_button);
        backButton.setTypeface(blackTypeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.back();
            }
        });

        Button sendButton = (Button) root.findViewById(R.id.submitfeedback_send_button);
        sendButton.setTypeface(blackTypeface);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are read at click time and passed on unchanged; the presenter
                // decides whether they are acceptable.
                String subject = subjectEditText.getText().toString();
                String comments = commentsEditText.getText().toString();

                presenter.send(subject, comments);

            }
        });
    }

    @Override
    public boolean isActive() {
        // Active exactly while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void goBack() {
        // Leaves through the activity's normal back handling, so whatever back rule the activity
        // applies holds here too.
        getActivity().onBackPressed();
    }

    @Override
    public void hideSoftKeyboard() {

        // Closing the soft keyboard needs the focused view's window token; with no focused view
        // there is nothing to hide and the call is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager softKey = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            softKey.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {

        // Form and progress layout are shown one at a time: GONE takes the form out of the layout
        // while the progress layout takes its place, and hideLoading reverses both.
        submitFeedbackLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoading() {

        loadingProgress.setVisibility(View.GONE);
        submitFeedbackLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onTouch(MotionEvent ev) {

        // Presenter will acknowledge an error only once.
        if (presenter != null) {
            // The null check covers touches delivered before onCreateView has built the presenter.
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs after the base class tears the view down; the presenter then unregisters its
        // receiver and drops its context and view references.
        presenter.onDestroy();
    }
}
