package com.dalsato.mobilelogistics.userinterface.newloadassignment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import com.dalsato.mobilelogistics.userinterface.declineload.DeclineLoadActivity;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * New Load Assignment screen: shows the pending load with its pickup and delivery, and lets the
 * driver accept or decline it
 */
public class NewLoadAssignmentFragment extends Fragment implements NewLoadAssignmentContract.View, BaseActivity.OnTouchListener {

    /**
     * Created in onCreateView, so it is null until the view exists; onTouch guards against that.
     */
    private NewLoadAssignmentContract.Presenter presenter;

    private TextView titleTextView;
    private TextView assignedByTextView;
    private TextView pickupDateTextView;
    private TextView deliveryDateTextView;
    private TextView deliveryAddressButton;
    private TextView pickupAddressButton;
    private TextView errorMessageTextView;

    private RelativeLayout newLoadAssignmentLayout;
    private RelativeLayout loadingProgress;

    /**
     * Default constructor
     */
    public NewLoadAssignmentFragment() {
        // Required empty constructor
    }

    /**
     * Returns the new load assignment fragment instance
     *
     * @return the new load assignment fragment
     */
    public static NewLoadAssignmentFragment newInstance() {
        // Takes no arguments; nothing is passed in through the fragment's arguments.
        return new NewLoadAssignmentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for every view, because onDestroyView ends the previous one.
        presenter = new NewLoadAssignmentPresenter(getContext(), this);

        final View view = inflater.inflate(R.layout.newloadassignment_fragment, container, false);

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
        // arrives during an acceptance.
        loadingProgress.setVisibility(View.GONE);
        newLoadAssignmentLayout.setVisibility(View.VISIBLE);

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
        // Finished so back from the login screen does not return here.
        getActivity().finish();
    }

    @Override
    public void showNewLoadAssignmentData(@NonNull final NewLoadAssignmentValues newLoadAssignmentValues) {
        // Showing the data also ends the loading state.
        loadingProgress.setVisibility(View.GONE);
        newLoadAssignmentLayout.setVisibility(View.VISIBLE);

        titleTextView.setText(newLoadAssignmentValues.title);
        assignedByTextView.setText(newLoadAssignmentValues.assignedBy);
        pickupDateTextView.setText(newLoadAssignmentValues.pickupDate);
        pickupAddressButton.setText(newLoadAssignmentValues.pickupAddress);
        deliveryDateTextView.setText(newLoadAssignmentValues.deliveryDate);
        deliveryAddressButton.setText(newLoadAssignmentValues.deliveryAddress);
    }

    @Override
    public void goToHomeScreen() {
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent);
        // Finished so back from the home screen does not return here.
        getActivity().finish();
    }

    @Override
    public void goToDeclineLoad() {
        // This screen stays below the decline screen, whose back button returns here.
        Intent activityChangeIntent = new Intent(getActivity(), DeclineLoadActivity.class);
        getActivity().startActivity(activityChangeIntent);
    }

    @Override
    public void showLoading() {
        // The loading state lasts until an error, the data or a navigation call replaces it.
        newLoadAssignmentLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the views, wires the clicks and sets fonts. Every view method relies on the fields
     * set here.
     */
    private void initializeUI(View view) {
        newLoadAssignmentLayout = (RelativeLayout) view.findViewById(R.id.newloadassignment_layout);
        loadingProgress = (RelativeLayout) view.findViewById(R.id.newloadassignment_progressbar_layout);

        errorMessageTextView = (TextView) view.findViewById(R.id.nla_error_banner_textview);
        titleTextView = (TextView) view.findViewById(R.id.newloadassignment_title_textview);
        assignedByTextView = (TextView) view.findViewById(R.id.newloadassignment_assignedby_textview);
        pickupDateTextView = (TextView) view.findViewById(R.id.newloadassignment_pickupdate_textview);
        deliveryDateTextView = (TextView) view.findViewById(R.id.newloadassignment_deliverydate_textview);

        pickupAddressButton = (TextView) view.findViewById(R.id.newloadassignment_pickup_button);
        // Underlined to mark the address as tappable.
        pickupAddressButton.setPaintFlags(pickupAddressButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        pickupAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Passes the text as shown, so the presenter gets the formatted address from
                // showNewLoadAssignmentData, or the layout text if no data has arrived.
                presenter.destinationAddress(pickupAddressButton.getText().toString());
            }
        });

        deliveryAddressButton = (TextView) view.findViewById(R.id.newloadassignment_delivery_button);
        // Same underline and click handling as the pickup address.
        deliveryAddressButton.setPaintFlags(deliveryAddressButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deliveryAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.destinationAddress(deliveryAddressButton.getText().toString());
            }
        });

        final Button acceptButton = (Button) view.findViewById(R.id.newloadassignment_accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Accept posts through the presenter, while decline only opens the decline screen.
                presenter.accept();
            }
        });

        final Button declineButton = (Button) view.findViewById(R.id.newloadassignment_decline_button);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.decline();
            }
        });

        // Addresses get the book typeface; the labels, values, buttons, error and progress text
        // below get the black one.
        final List<TextView> bookTextViewList = new ArrayList<>();
        bookTextViewList.add(pickupAddressButton);
        bookTextViewList.add(deliveryAddressButton);
        UIUtils.setTypefaceToTextViews(getContext(), bookTextViewList, UIUtils.getBookTypeface(getContext()));

        final TextView assignedByLabel = (TextView) view.findViewById(R.id.newloadassignment_assignedby_label);
        final TextView pickupLabel = (TextView) view.findViewById(R.id.newloadassignment_pickup_label);
        final TextView deliveryLabel = (TextView) view.findViewById(R.id.newloadassignment_delivery_label);
        final TextView progressTextView = (TextView) view.findViewById(R.id.newloadassignment_progresstext_textview);

        final List<TextView> blackTextViewList = new ArrayList<>();
        blackTextViewList.add(titleTextView);
        blackTextViewList.add(assignedByLabel);
        blackTextViewList.add(pickupLabel);
        blackTextViewList.add(deliveryLabel);
        // Buttons are TextViews, so they take the same typeface call.
        blackTextViewList.add(acceptButton);
        blackTextViewList.add(declineButton);
        blackTextViewList.add(assignedByTextView);
        blackTextViewList.add(pickupDateTextView);
        blackTextViewList.add(deliveryDateTextView);
        blackTextViewList.add(errorMessageTextView);
        blackTextViewList.add(progressTextView);
        UIUtils.setTypefaceToTextViews(getContext(), blackTextViewList, UIUtils.getBlackTypeface(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super on every start of the fragment, including the return from the decline
        // screen.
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
        // Ends the presenter with the view. It must not be called afterwards.
        presenter.onDestroy();
    }

    @Override
    public void showMap(@NonNull final String addressString) {
        // The string is parsed as is, so it must already be a URI that some app can view.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressString));
        // Started from the fragment without finishing the activity, so back returns to this
        // screen.
        startActivity(intent);
    }
}
