/*
 * Implements the transfer screen's view, which shows a load that has been handed over, lets the
 * driver open its addresses in a map app and lets the driver acknowledge the transfer.
 * onCreateView builds a presenter bound to this fragment and finds the widgets. onStart asks the
 * presenter to load the pending load, and the presenter then pushes results back through the show
 * and goTo methods. Two panels take turns on screen: the content layout, which also holds the
 * error banner, and a loading panel. A touch anywhere, routed from the host activity, dismisses
 * the banner. onDestroyView tells the presenter to release its references.
 */
package com.dalsato.mobilelogistics.userinterface.transfer;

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
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer screen. Looks very similar to the New Load Assignment screen with different presentation logic
 */
public class TransferFragment extends Fragment implements TransferContract.View, BaseActivity.OnTouchListener {

    /**
     * Created anew in every onCreateView and released in onDestroyView. It is null until the first
     * view is built, which is why onTouch checks it.
     */
    private TransferContract.Presenter presenter;

    /**
     * Shows the same title as titleTextView but inside the loading panel, so the title stays
     * visible while the content layout is hidden.
     */
    private TextView titleProgressTextView;
    private TextView titleTextView;
    private TextView assignedByTextView;
    private TextView pickupDateTextView;
    private TextView deliveryDateTextView;
    /**
     * Declared as TextView but used as clickable, underlined address links. Their current text is
     * what gets sent to the map.
     */
    private TextView deliveryAddressButton;
    private TextView pickupAddressButton;
    private TextView errorMessageTextView;
    private TextView explanationTextView;

    /**
     * transferLayout and loadingProgress are shown one at a time: showLoading shows only the
     * progress panel, and showTransferData or showErrorMessage switch back to the content.
     */
    private RelativeLayout transferLayout;
    private RelativeLayout loadingProgress;

    /**
     * Default constructor
     */
    public TransferFragment() {
        // Required empty constructor
    }

    /**
     * Returns the transfer fragment instance
     *
     * @return the transfer fragment
     */
    public static TransferFragment newInstance() {
        return new TransferFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made on every view creation and captures this fragment and the
        // current context. onStart and the click handlers depend on it being set here.
        presenter = new TransferPresenter(getContext(), this);

        final View view = inflater.inflate(R.layout.transfer_fragment, container, false);

        // Must run before the view is returned, since every show method dereferences the fields it
        // assigns.
        initializeUI(view);

        return view;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }


    @Override
    public void showErrorMessage(final String message) {
        // Hides the spinner and restores the content, so an error that follows showLoading during
        // acknowledgement is visible above the transfer data.
        loadingProgress.setVisibility(View.GONE);
        transferLayout.setVisibility(View.VISIBLE);

        errorMessageTextView.setVisibility(View.VISIBLE);
        errorMessageTextView.setText(message);
    }

    @Override
    public void hideErrorMessage() {
        errorMessageTextView.setVisibility(View.GONE);
    }


    @Override
    public void goToLogin() {
        // Finishing the host activity takes the transfer screen off the back stack, so pressing
        // back from login does not return here.
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void showTransferData(@NonNull final TransferredLoadValues transferredLoadValues) {
        loadingProgress.setVisibility(View.GONE);
        transferLayout.setVisibility(View.VISIBLE);

        // The values arrive already formatted by the presenter and are set as they are.
        assignedByTextView.setText(transferredLoadValues.assignedBy);
        pickupDateTextView.setText(transferredLoadValues.pickupDate);
        pickupAddressButton.setText(transferredLoadValues.pickupAddress);
        deliveryAddressButton.setText(transferredLoadValues.deliveryAddress);
        deliveryDateTextView.setText(transferredLoadValues.deliveryDate);
        titleTextView.setText(transferredLoadValues.title);
        // The title is written to both panels so it matches whichever one is visible.
        titleProgressTextView.setText(transferredLoadValues.title);
        explanationTextView.setText(transferredLoadValues.transferExplanation);
    }

    @Override
    public void goToHomeScreen() {
        // As with login, the host activity is finished so back does not reopen this screen after a
        // successful acknowledgement.
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToCallSupport(@NonNull final String tcPhone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);

        // A tel: URI with ACTION_DIAL opens the dialer prefilled with the number without placing
        // the call; for example, tcPhone 5551234 gives tel:5551234.
        callIntent.setData(Uri.parse("tel:" + tcPhone));

        // If no app can handle dialing, the request is dropped without any message.
        if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    @Override
    public void showLoading() {
        transferLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private void initializeUI(View view) {
        transferLayout = (RelativeLayout) view.findViewById(R.id.transfer_layout);
        loadingProgress = (RelativeLayout) view.findViewById(R.id.transfer_progressbar_layout);

        errorMessageTextView = (TextView) view.findViewById(R.id.nla_error_banner_textview);
        assignedByTextView = (TextView) view.findViewById(R.id.transfer_assignedby_textview);
        pickupDateTextView = (TextView) view.findViewById(R.id.transfer_pickupdate_textview);
        deliveryDateTextView = (TextView) view.findViewById(R.id.transfer_deliverydate_textview);

        pickupAddressButton = (TextView) view.findViewById(R.id.transfer_pickup_button);
        // OR-ing UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an underline, so the
        // address reads as a link.
        pickupAddressButton.setPaintFlags(pickupAddressButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Reads the label text at click time, so it sends whatever showTransferData last set, or
        // the view's earlier text if no data has arrived yet.
        pickupAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //When this button is clicked we'll start the map application
                presenter.destinationAddress(pickupAddressButton.getText().toString());
            }
        });

        deliveryAddressButton = (TextView) view.findViewById(R.id.transfer_delivery_button);
        deliveryAddressButton.setPaintFlags(deliveryAddressButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deliveryAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //When this button is clicked we'll start the map application
                presenter.destinationAddress(deliveryAddressButton.getText().toString());
            }
        });

        // Hands off to the presenter, which shows the loading panel and waits for a broadcast
        // reply.
        final Button acknowledgeButton = (Button) view.findViewById(R.id.transfer_acknowledge_button);
        acknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //When this button is clicked we start the acknowledge and post load logic
                presenter.acknowledge();
            }
        });

        explanationTextView = (TextView) view.findViewById(R.id.transfer_explanation_textview);

        // The two addresses get the book typeface, and every other text below, including the
        // button, gets the black typeface.
        final List<TextView> bookTextViewList = new ArrayList<>();
        bookTextViewList.add(pickupAddressButton);
        bookTextViewList.add(deliveryAddressButton);
        UIUtils.setTypefaceToTextViews(getContext(), bookTextViewList, UIUtils.getBookTypeface(getContext()));

        titleTextView = (TextView) view.findViewById(R.id.transfer_title_textview);
        titleProgressTextView = (TextView) view.findViewById(R.id.transfer_progressbartitle_textview);
        final TextView subTitle = (TextView) view.findViewById(R.id.transfer_subtitle_textview);
        final TextView assignedByLabel = (TextView) view.findViewById(R.id.transfer_assignedby_label);
        final TextView pickupLabel = (TextView) view.findViewById(R.id.transfer_pickup_label);
        final TextView deliveryLabel = (TextView) view.findViewById(R.id.transfer_delivery_label);
        final TextView progressTextView = (TextView) view.findViewById(R.id.transfer_progresstext_textview);

        final List<TextView> blackTextViewList = new ArrayList<>();
        blackTextViewList.add(titleTextView);
        blackTextViewList.add(titleProgressTextView);
        blackTextViewList.add(assignedByLabel);
        blackTextViewList.add(pickupLabel);
        blackTextViewList.add(deliveryLabel);
        blackTextViewList.add(subTitle);
        blackTextViewList.add(acknowledgeButton);
        blackTextViewList.add(explanationTextView);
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
        // Each start makes the presenter reload the pending load and refresh the screen.
        presenter.onStart();
    }

    @Override
    public void onTouch(final MotionEvent ev) {
        // The activity registers this listener in its onCreate, possibly before onCreateView has
        // created the presenter, so touches arriving then are ignored.
        if (null != presenter) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the presenter has dropped its view and context, and a new one is built if the
        // view is recreated.
        presenter.onDestroy();
    }

    @Override
    public void showMap(@NonNull final String addressString) {
        // There is no resolve check here: this relies on the presenter having already confirmed
        // that an app handles the same URI string.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressString));
        startActivity(intent);
    }
}
