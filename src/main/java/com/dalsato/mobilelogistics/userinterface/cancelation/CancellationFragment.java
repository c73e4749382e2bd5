package com.dalsato.mobilelogistics.userinterface.cancelation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancellation screen: shows the cancelled load and lets the driver acknowledge it
 */
public class CancellationFragment extends Fragment implements CancellationContract.View, BaseActivity.OnTouchListener {

    /**
     * Created in onCreateView, so it is null until the view exists; onTouch guards against that.
     */
    private CancellationContract.Presenter presenter;

    private TextView titleTextView;
    private TextView pickupDateTextView;
    private TextView pickupAddressTextView;
    private TextView deliveryDateTextView;
    private TextView deliveryAddressTextView;
    private TextView errorMessageTextView;

    private RelativeLayout cancellationLayout;
    private RelativeLayout loadingProgress;

    /**
     * Default constructor
     */
    public CancellationFragment() {
        // Required empty constructor
    }

    /**
     * Returns the cancellation fragment instance
     *
     * @return the cancellation fragment
     */
    public static CancellationFragment newInstance() {
        // Takes no arguments; everything shown comes from the pending load the presenter reads in
        // onStart.
        return new CancellationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for every view, because onDestroyView ends the previous one by
        // clearing its view and context.
        presenter = new CancellationPresenter(getContext(), this);

        final View view = inflater.inflate(R.layout.cancellation_fragment, container, false);

        initializeUI(view);

        return view;
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showErrorMessage(@NonNull final String message) {
        // Switches back from the loading state so the banner is visible even when the error
        // arrives during an acknowledgement.
        loadingProgress.setVisibility(View.GONE);
        cancellationLayout.setVisibility(View.VISIBLE);

        errorMessageTextView.setVisibility(View.VISIBLE);
        errorMessageTextView.setText(message);
    }

    @Override
    public void hideErrorMessage() {
        errorMessageTextView.setVisibility(View.GONE);
    }

    @Override
    public void goToLogin() {
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(activityChangeIntent);
        // Finishing takes this screen off the back stack, so back from login does not return to
        // it.
        getActivity().finish();
    }

    @Override
    public void showCancellationData(@NonNull final CancelledLoadValues cancelledLoadValues) {
        loadingProgress.setVisibility(View.GONE);
        cancellationLayout.setVisibility(View.VISIBLE);

        titleTextView.setText(cancelledLoadValues.title);
        pickupDateTextView.setText(cancelledLoadValues.pickupDate);
        pickupAddressTextView.setText(cancelledLoadValues.pickupAddress);
        deliveryDateTextView.setText(cancelledLoadValues.deliveryDate);
        deliveryAddressTextView.setText(cancelledLoadValues.deliveryAddress);
    }

    @Override
    public void goToHomeScreen() {
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent);
        // Finished so back from the home screen does not return to this one.
        getActivity().finish();
    }

    @Override
    public void showLoading() {
        // The loading state lasts until showErrorMessage, showCancellationData or a navigation
        // call replaces it.
        cancellationLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the views and sets fonts. It must run before any view method, since they all use
     * these fields.
     */
    private void initializeUI(View view) {
        cancellationLayout = (RelativeLayout) view.findViewById(R.id.cancellation_layout);
        loadingProgress = (RelativeLayout) view.findViewById(R.id.cancellation_progressbar_layout);

        errorMessageTextView = (TextView) view.findViewById(R.id.cancellation_error_banner_textview);
        titleTextView = (TextView) view.findViewById(R.id.cancellation_title_textview);
        pickupDateTextView = (TextView) view.findViewById(R.id.cancellation_pickupdate_textview);
        pickupAddressTextView = (TextView) view.findViewById(R.id.cancellation_pickupaddress_textview);
        deliveryDateTextView = (TextView) view.findViewById(R.id.cancellation_deliverydate_textview);
        deliveryAddressTextView = (TextView) view.findViewById(R.id.cancellation_deliveryaddress_textview);

        final Button acknowledgeButton = (Button) view.findViewById(R.id.cancellation_acknowledge_button);
        acknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.acknowledge();
            }
        });

        // Address texts get the book typeface and every other text below gets the black one. A
        // view in neither list keeps the layout font.
        final List<TextView> bookTextViewList = new ArrayList<>();
        bookTextViewList.add(pickupAddressTextView);
        bookTextViewList.add(deliveryAddressTextView);
        UIUtils.setTypefaceToTextViews(getContext(), bookTextViewList, UIUtils.getBookTypeface(getContext()));

        final TextView pickupLabel = (TextView) view.findViewById(R.id.cancellation_pickup_label);
        final TextView deliveryLabel = (TextView) view.findViewById(R.id.cancellation_delivery_label);
        final TextView progressTextView = (TextView) view.findViewById(R.id.cancellation_progresstext_textview);

        final List<TextView> blackTextViewList = new ArrayList<>();
        blackTextViewList.add(titleTextView);
        blackTextViewList.add(pickupLabel);
        blackTextViewList.add(deliveryLabel);
        // A Button is a TextView, so it takes the same typeface call.
        blackTextViewList.add(acknowledgeButton);
        blackTextViewList.add(pickupDateTextView);
        blackTextViewList.add(deliveryDateTextView);
        blackTextViewList.add(errorMessageTextView);
        blackTextViewList.add(progressTextView);
        UIUtils.setTypefaceToTextViews(getContext(), blackTextViewList, UIUtils.getBlackTypeface(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super on every start, so the pending load is read again each time the
        // screen becomes visible.
        presenter.onStart();
    }

    @Override
    public void onTouch(final MotionEvent ev) {
        // Touches can come before onCreateView has created the presenter.
        if (null != presenter) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the reply receiver and clears the presenter's view and context. This
        // presenter must not be called afterwards.
        presenter.onDestroy();
    }
}
