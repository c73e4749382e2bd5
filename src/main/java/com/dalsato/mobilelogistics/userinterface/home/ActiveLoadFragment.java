/*
 * Shows the current step of an active load and passes the driver's actions to a presenter that it
 * creates in onCreateView. Picking a time is a chain. A click on the date field opens a date
 * picker limited to the step's range. Choosing a date opens a time picker, and choosing a time
 * writes the combined text and asks the presenter to validate it. The shared Calendar holds the
 * chosen instant across both pickers and the times the presenter sets. The complete-step dialog
 * applies the step on its own after five seconds unless Cancel is pressed or the fragment stops
 * first.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActiveLoadFragment extends Fragment implements ActiveLoadContract.View, BaseActivity.OnTouchListener {


    private Typeface bookTypeface;
    private Typeface blackTypeface;
    private RelativeLayout activeLoadLayout;
    private RelativeLayout progressBarLayout;
    private TextView addressFromTextView;
    private TextView addressToTextView;
    private TextView arrivalDepartureTitle;
    private TextView stepNumberTextTextView;
    private TextView stepEventTextTextView;
    private TextView dateDayTextView;
    private RelativeLayout arrivalDepartureLayout;
    private Button activeLoadButton;
    private Button destinationAddressButton;
    private LinearLayout dotsLayout;
    private EditText arrivalDepartureDateEditText;
    private ActiveLoadContract.Presenter presenter;

    /**
     * Shared by the presenter-driven setters and both picker listeners. The date listener sets the
     * year, month and day, and the time listener then sets the hour and minute on the same
     * instance.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Set by the time listener; joined with selectedDate, which the date listener stores before
     * the time picker opens.
     */
    private String selectedTime;
    private String selectedDate;

    /**
     * Both stay null until showCompleteStepDialog first runs, which is why onStop checks the
     * handler for null.
     */
    private Handler handler = null;
    private Runnable applyStepRunnable = null;

    /**
     * Kept in a field so that the auto-apply runnable and onStop can dismiss it.
     */
    private Dialog dialog = null;

    public static ActiveLoadFragment newInstance() {
        return new ActiveLoadFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new presenter is built on every view creation, before initializeUI attaches listeners
        // that call it; onDestroyView releases it through presenter.onDestroy.
        presenter = new ActiveLoadPresenter(getContext(), this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());
        View view = inflater.inflate(R.layout.activeload_fragment, container, false);
        initializeUI(view);
        return view;
    }


    private void initializeUI(View view) {

        activeLoadLayout = (RelativeLayout) view.findViewById(R.id.activeload_layout);
        progressBarLayout = (RelativeLayout) view.findViewById(R.id.newloadassignment_progressbar_layout);
        TextView addressFromLabelTextView = (TextView) view.findViewById(R.id.activeload_fromlabel_textview);
        addressFromLabelTextView.setTypeface(blackTypeface);
        TextView addressToLabelTextView = (TextView) view.findViewById(R.id.activeload_tolabel_textview);
        addressToLabelTextView.setTypeface(blackTypeface);
        arrivalDepartureTitle = (TextView) view.findViewById(R.id.activeload_arrival_departure_time_textview);
        arrivalDepartureTitle.setTypeface(blackTypeface);
        addressFromTextView = (TextView) view.findViewById(R.id.activeload_fromcity_textview);
        addressFromTextView.setTypeface(bookTypeface);
        addressToTextView = (TextView) view.findViewById(R.id.activeload_tocity_textview);
        addressToTextView.setTypeface(bookTypeface);
        stepNumberTextTextView = (TextView) view.findViewById(R.id.activeload_stepnumbers_textview);
        stepNumberTextTextView.setTypeface(blackTypeface);
        stepEventTextTextView = (TextView) view.findViewById(R.id.activeload_event_textview);
        stepEventTextTextView.setTypeface(blackTypeface);
        dateDayTextView = (TextView) view.findViewById(R.id.activeload_date_textview);
        dateDayTextView.setTypeface(blackTypeface);
        activeLoadButton = (Button) view.findViewById(R.id.activeload_main_button_button);
        activeLoadButton.setTypeface(blackTypeface);
        activeLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presenter.loadStepPresent();
            }
        });
        dotsLayout = (LinearLayout) view.findViewById(R.id.activeload_dots_layout);
        destinationAddressButton = (Button) view.findViewById(R.id.activeload_destination_button);
        destinationAddressButton.setTypeface(bookTypeface);
        // ORing with the current flags adds the underline and keeps the flags already set.
        destinationAddressButton.setPaintFlags(destinationAddressButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        destinationAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presenter.destinationAddress(destinationAddressButton.getText().toString());
            }
        });
        arrivalDepartureLayout = (RelativeLayout) view.findViewById(R.id.activeload_arrival_departure_time_layout);
        // Stays hidden until showCurrentTitleTime makes it visible; hideCurrentTime hides it
        // again.
        arrivalDepartureLayout.setVisibility(View.GONE);
        arrivalDepartureDateEditText = (EditText) view.findViewById(R.id.activeload_arrival_departure_date_edittext);
        arrivalDepartureDateEditText.setTypeface(bookTypeface);
    }


    /**
     * Changes only the hour and minute, so the date chosen just before in cal is kept.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            updateArrivalDepartureTimeValue(cal);
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Writes the date and opens the time picker only when the picker view is on screen;
            // otherwise the callback does nothing.
            if (view.isShown()) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateArrivalDepartureDateValue(cal);
            }
        }
    };

    private void updateArrivalDepartureDateValue(Calendar myCalendar) {

        // Gives the month abbreviated for the default locale, a two-digit day and a four-digit
        // year.
        String textFormat = "MMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(textFormat, Locale.getDefault());
        selectedDate = sdf.format(myCalendar.getTime());
        // The time picker opens only once a date has been chosen. It is seeded from cal and uses a
        // 24-hour clock (the last argument, true).
        TimePickerDialog tpDialog = new TimePickerDialog(getContext(), R.style.DatePickerDialogTheme,
                timeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        tpDialog.show();
    }

    private void updateArrivalDepartureTimeValue(Calendar myCalendar) {

        // Gives 24-hour hours and minutes, so 7:05 pm becomes "19:05".
        String textFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(textFormat, Locale.getDefault());
        selectedTime = sdf.format(myCalendar.getTime());
        // The same "date time" string is shown in the field and sent to the presenter for
        // validation.
        arrivalDepartureDateEditText.setText(selectedDate + " " + selectedTime);
        presenter.validateSelectedTime(selectedDate + " " + selectedTime);
    }


    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showMap(@NonNull String addressString) {

        // The address string is parsed as a URI and sent with ACTION_VIEW, so the system picks the
        // app that opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressString));
        startActivity(intent);
    }

    @Override
    public void showSwitchDialog() {

        DialogFragment activeLoadSwitchDialogFragment = new ActiveLoadSwitchDialogFragment();
        // Makes this fragment the target, with request code 300, before the dialog is shown
        // through the activity's fragment manager.
        activeLoadSwitchDialogFragment.setTargetFragment(this, 300);
        activeLoadSwitchDialogFragment.show(getActivity().getSupportFragmentManager(), "ActiveLoadDialog");
    }

    @Override
    public void onDialogPositiveClick(@NonNull DialogFragment dialog) {

        presenter.switchActiveLoad();

    }

    @Override
    public void showLoading() {

        // showLoading and hideLoading always switch these two layouts in opposite directions.
        activeLoadLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {

        activeLoadLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideCurrentTime() {

        arrivalDepartureLayout.setVisibility(View.GONE);
    }

    @Override
    public void showCurrentTitleTime(@NonNull String title, @NonNull String date, @NonNull String time, @NonNull long timeinMillis) {

        arrivalDepartureLayout.setVisibility(View.VISIBLE);
        arrivalDepartureTitle.setText(title);

        // Moves cal to the given instant so the next date and time pickers open there.
        cal.setTimeInMillis(timeinMillis);

        arrivalDepartureDateEditText.setText(date + " " + time);

    }

    @Override
    public void showCurrentTime(@NonNull String date, @NonNull String time, @NonNull long timeinMillis) {

        // Unlike showCurrentTitleTime, this leaves the layout's visibility and its title as they
        // are.
        cal.setTimeInMillis(timeinMillis);
        arrivalDepartureDateEditText.setText(date + " " + time);
    }

    @Override
    public void showCompleteStepDialog(@NonNull String title, @NonNull String text) {

        // A full-screen theme with the title feature removed, so the layout fills the whole
        // dialog.
        dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activeload_workflow_dialog);
        TextView completeTextview = (TextView) dialog.findViewById(R.id.activeload_workflow_complete_textview);
        completeTextview.setTypeface(bookTypeface);
        completeTextview.setText(title);

        TextView completeTextTextview = (TextView) dialog.findViewById(R.id.activeload_workflow_text_textview);
        completeTextTextview.setTypeface(bookTypeface);
        completeTextTextview.setText(text);

        Button cancelButton = (Button) dialog.findViewById(R.id.activeload_workflow_cancel_button);
        cancelButton.setTypeface(blackTypeface);

        TextView bottomText = (TextView) dialog.findViewById(R.id.activeload_workflow_bottom_textview);
        bottomText.setTypeface(bookTypeface);

        // Each call makes a new handler and runnable and replaces the ones in the fields. A
        // no-argument Handler posts to the looper of the calling thread.
        handler = new Handler();
        applyStepRunnable = new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
                if (presenter != null) {

                    // The text is read when the runnable runs, so any picker change made during
                    // the wait is included.
                    presenter.loadStepApplied(arrivalDepartureDateEditText.getText().toString());
                }
            }
        };

        // The step is applied 5000 ms after the dialog opens unless Cancel or onStop removes the
        // callback first.
        handler.postDelayed(applyStepRunnable, 5000L);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                handler.removeCallbacks(applyStepRunnable);
                // Passing null removes every pending callback and message on this handler, not
                // only applyStepRunnable.
                handler.removeCallbacksAndMessages(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart(), so the presenter starts once the fragment is started.
        presenter.onStart();
    }

    @Override
    public void showStep(@NonNull final ActiveLoadStep loadStep) {

        activeLoadLayout.setVisibility(View.VISIBLE);

        // The dots are rebuilt on every call, so they follow the step's completed and total
        // counts.
        addDotsToScreen(loadStep.stepsCompleted, loadStep.stepsTotal);

        addressFromTextView.setText(loadStep.addressFrom);
        addressToTextView.setText(loadStep.addressTo);

        // With zero steps completed, the fixed "ready to begin" string is shown instead of the
        // step numbers.
        if (loadStep.stepsCompleted == 0){

            stepNumberTextTextView.setText(R.string.assignment_ready_to_begin);

        }else{

            stepNumberTextTextView.setText(loadStep.stepsNumbers);

        }
        stepEventTextTextView.setText(loadStep.stepsEvent);
        dateDayTextView.setText(loadStep.eventDateTime);
        destinationAddressButton.setText(loadStep.mapAddress);
        activeLoadButton.setText(loadStep.buttonText);
        // The listener is set again on each showStep, so the picker uses the bounds of the latest
        // step.
        arrivalDepartureDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dpDialog = new DatePickerDialog(getContext(),
                        R.style.DatePickerDialogTheme,
                        dateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker =dpDialog.getDatePicker();
                // Widens the allowed range by 1000 ms on each side; a minimum of T becomes T-1000
                // and a maximum of U becomes U+1000.
                datePicker.setMinDate(loadStep.minTimeinMillis - 1000L);
                datePicker.setMaxDate(loadStep.maxTimeinMillis + 1000L);
                dpDialog.show();
            }
        });

        // Hides the progress bar directly instead of calling hideLoading; activeLoadLayout was
        // already made visible above.
        progressBarLayout.setVisibility(View.GONE);
    }

    private void addDotsToScreen(int currentStep, int totalSteps) {


        // Makes one dot per total step and paints the first currentStep of them green. For
        // example, currentStep 2 and totalSteps 5 gives green, green, white, white, white.
        // removeAllViews runs first, so repeated calls replace the dots instead of adding to them.
        ImageView[] dots = new ImageView[totalSteps];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {

            dots[i] = new ImageView(getActivity().getApplicationContext());
            // Padding is in raw pixels, 12 on the left and on the right.
            dots[i].setPadding(12, 0, 12, 0);

            if (i < currentStep) {

                dots[i].setImageResource(R.drawable.greendot);
            } else {

                dots[i].setImageResource(R.drawable.whitedot);
            }

            dotsLayout.addView(dots[i]);
        }
    }

    @Override
    public void onTouch(MotionEvent ev) {

        // Any touch passed on by the activity asks the presenter to acknowledge an error, once the
        // presenter exists.
        if (presenter != null) {

            presenter.acknowledgeError();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (handler != null){

            // Removes a pending auto-apply, so the step is not applied after the fragment has
            // stopped.
            handler.removeCallbacks(applyStepRunnable);
            handler.removeCallbacksAndMessages(null);
        }

        // Dismisses the last dialog created, whether or not it is still showing.
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the presenter created in onCreateView, which builds a fresh one for the next
        // view.
        presenter.onDestroy();
    }
}
