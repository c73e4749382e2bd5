/*
 * Shows the decline-load form: a spinner of reasons, a free-text field, an error banner and a
 * loading overlay that replaces the form. The fragment creates its presenter in onCreateView with
 * itself as the view. It starts the presenter in onStart and destroys it in onDestroyView, and the
 * presenter calls back through the contract methods. On submit it copies the selected reason's id
 * and the typed text into a DeclineFormValue. Touches forwarded by the host activity are passed on
 * as error acknowledgements.
 */
package com.dalsato.mobilelogistics.userinterface.declineload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class DeclineLoadFragment extends Fragment implements DeclineLoadContract.View,
        BaseActivity.OnTouchListener {

    /**
     * Created anew in each onCreateView; it is null before the first view is built, which is why
     * onTouch checks it.
     */
    private DeclineLoadContract.Presenter presenter;
    private LinearLayout declineLayout;
    private RelativeLayout loadingProgress;
    /**
     * Null until showDeclineReasons runs; the submit handler checks for that before reading an
     * item.
     */
    private ArrayAdapter<SettingsDeclineReason> dataAdapter;
    private TextView otherReasonTextView;
    private TextView errorTextView;
    private Spinner reasonsSpinner;

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection on restore.
     */
    public DeclineLoadFragment() {

    }

    public static DeclineLoadFragment newInstance() {
        return new DeclineLoadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Created before initializeUI, so the listeners set up there can already reach the
        // presenter.
        presenter = new DeclineLoadPresenter(getContext(), this);

        View view = inflater.inflate(R.layout.declineload_fragment, container, false);

        initializeUI(view);

        return view;
    }
    /**
     * Reports whether the fragment is attached to an activity, using isAdded.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * Finishing the host removes this screen from the back stack, so pressing back from home does
     * not return here.
     */
    @Override
    public void goToHomeScreen() {
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToLogin() {
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Also hides the loading overlay and shows the form again, so an error raised while loading
     * leaves the form usable with the banner on top.
     */
    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        loadingProgress.setVisibility(View.GONE);
        declineLayout.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);
    }

    @Override
    public void hideErrorMessage() {
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Reverses showLoading by swapping the overlay back for the form.
     */
    @Override
    public void hideLoading() {
        declineLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void showOtherText() {
        otherReasonTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard first. INVISIBLE keeps the field's layout space, so the views below it do
     * not move.
     */
    @Override
    public void hideOtherText() {
        hideSoftKeyboard(getActivity());
        otherReasonTextView.setVisibility(View.INVISIBLE);
    }

    private void initializeUI(View view) {

        declineLayout = (LinearLayout) view.findViewById(R.id.declineload_layout);

        loadingProgress = (RelativeLayout) view.findViewById(R.id.declineload_progressbar_layout);

        // The field is stored as a TextView but is an EditText; getText in the submit handler
        // works through either type.
        otherReasonTextView = (EditText) view.findViewById(R.id.declineload_otherreason_textview);

        errorTextView = (TextView) view.findViewById(R.id.decline_errorbanner_textview);

        reasonsSpinner = (Spinner) view.findViewById(R.id.declineload_reason_spinner);

        // Hides the keyboard on touches that reach the root view. Returning false leaves the touch
        // unconsumed, so normal handling continues.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        // A Spinner also reports its initial selection after an adapter is set, so the presenter
        // hears position 0 without the user choosing it.
        reasonsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.reasonSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button goBackButton = (Button) view.findViewById(R.id.declineload_goback_button);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.back();
            }
        });

        Button submitButton = (Button) view.findViewById(R.id.declineload_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeclineFormValue formValues = new DeclineFormValue();
                // Nothing is sent until a reason is selected: before showDeclineReasons has set
                // dataAdapter, or with an empty list (position -1), there is none to read.
                int selectedPosition = reasonsSpinner.getSelectedItemPosition();
                if (dataAdapter == null || selectedPosition == AdapterView.INVALID_POSITION) {
                    return;
                }

                // The reason's id is cast to int for the form. The other-reason text is sent even
                // when the field is invisible, because hiding it keeps its text.
                formValues.reasonId = (int) dataAdapter.getItem(selectedPosition).id;
                formValues.otherReason = otherReasonTextView.getText().toString();
                presenter.submit(formValues);
            }
        });

        // Book typeface for the input field; black typeface for the titles, buttons and error
        // banner.
        List<TextView> bookTextViewList;

        bookTextViewList = new ArrayList<>();
        bookTextViewList.add(otherReasonTextView);
        UIUtils.setTypefaceToTextViews(getContext(), bookTextViewList, UIUtils.getBookTypeface(getContext()));

        TextView title = (TextView) view.findViewById(R.id.declineload_title_textview);
        TextView subtitle = (TextView) view.findViewById(R.id.declineload_subtitle_textview);

        List<TextView> blackTextViewList;

        blackTextViewList = new ArrayList<>();
        blackTextViewList.add(title);
        blackTextViewList.add(subtitle);
        blackTextViewList.add(submitButton);
        blackTextViewList.add(goBackButton);
        blackTextViewList.add(errorTextView);
        UIUtils.setTypefaceToTextViews(getContext(), blackTextViewList, UIUtils.getBlackTypeface(getContext()));
    }

    @Override
    public void showLoading() {

        // Keeps the keyboard hidden while the form is swapped out for the progress overlay.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        declineLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the presenter each time the fragment starts, after the view and presenter exist.
        presenter.onStart();
    }

    @Override
    public void showDeclineReasons(@NonNull ArrayList<SettingsDeclineReason> declineReasonList) {
        // A new adapter replaces any earlier list, and the spinner's selection resets with it.
        dataAdapter = new DeclineReasonsSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, declineReasonList);
        reasonsSpinner.setAdapter(dataAdapter);
    }

    /**
     * Called by the host activity for its touches; ignored until the presenter exists.
     */
    @Override
    public void onTouch(MotionEvent ev) {
        if (presenter != null) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the presenter with the view; a later onCreateView builds a new one.
        presenter.onDestroy();
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
