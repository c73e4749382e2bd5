/*
 * Shows the finish-load confirmation screen. On view creation it builds a ConfirmationPresenter,
 * styles each label with the book or black typeface and wires the complete button to the
 * presenter. When the fragment starts, the presenter pushes the trip subtitle and the pickup,
 * drop-off, miles and document counts back through the show methods. Completing swaps the content
 * for a progress layout until the presenter hides it again. Destroying the view tells the
 * presenter to release its references, so the presenter is used only between onCreateView and
 * onDestroyView.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

/**
 * Fragment show the Confirmation view.
 */

public class ConfirmationFragment extends Fragment implements ConfirmationContract.View {

  /**
   * Created anew on each onCreateView, so a recreated view always gets a fresh presenter bound to
   * it.
   */
  private ConfirmationContract.Presenter presenter;

  private LinearLayout confirmationLayout;
  private RelativeLayout progressBarLayout;

  private TextView subtitleTextView;
  private TextView pickupNumberTextView;
  private TextView dropoffNumberTextView;
  private TextView milesNumberTextView;
  private TextView documentsNumberTextView;

  /**
   * Loaded once per view creation and shared by every label; both must be set before initializeUI,
   * which reads them.
   */
  private Typeface bookTypeface;
  private Typeface blackTypeface;

  /**
   * Takes no arguments; the presenter reads the active load itself instead of receiving it through
   * a bundle.
   */
  public static ConfirmationFragment newInstance() {
    return new ConfirmationFragment();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Runs after the superclass call so the presenter can unregister its receiver and drop its
    // context and view references once the views are gone.
    presenter.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Built before onStart runs, since onStart calls presenter.onStart and would otherwise hit a
    // null presenter.
    presenter = new ConfirmationPresenter(getContext(), this);

    bookTypeface = UIUtils.getBookTypeface(getContext());
    blackTypeface = UIUtils.getBlackTypeface(getContext());

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.confirmation_fragment, container, false);

    initializeUI(view);

    return view;
  }

  private void initializeUI(View view) {
    // These two layouts are toggled as a pair by showLoading and hideLoading, so exactly one of
    // them is visible at a time.
    confirmationLayout = (LinearLayout) view.findViewById(R.id.confirmation_layout);
    progressBarLayout = (RelativeLayout) view.findViewById(R.id.confirmation_progressbar_layout);

    // A tap on the complete button starts the load-finish request through the presenter.
    Button completeButton = (Button) view.findViewById(R.id.confirmation_complete_button);
    completeButton.setTypeface(blackTypeface);
    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.complete();
      }
    });

    TextView titleTextView = (TextView) view.findViewById(R.id.confirmation_title_textiew);
    titleTextView.setTypeface(bookTypeface);

    subtitleTextView = (TextView) view.findViewById(R.id.confirmation_subtitle_textiew);
    subtitleTextView.setTypeface(bookTypeface);

    TextView tripSummaryTextView = (TextView) view.findViewById(R.id.confirmation_summary_textiew);
    tripSummaryTextView.setTypeface(bookTypeface);

    TextView bottomTextView = (TextView) view.findViewById(R.id.confirmation_text_textiew);
    bottomTextView.setTypeface(bookTypeface);

    //number fields
    pickupNumberTextView = (TextView) view.findViewById(R.id.confirmation_pickup_number_textview);
    // The four count fields are kept as fields because the show methods fill them later; they use
    // the black typeface in bold to stand out from the book-typeface captions.
    pickupNumberTextView.setTypeface(blackTypeface, Typeface.BOLD);

    dropoffNumberTextView = (TextView) view.findViewById(R.id.confirmation_dropoff_number_textview);
    dropoffNumberTextView.setTypeface(blackTypeface, Typeface.BOLD);

    milesNumberTextView = (TextView) view.findViewById(R.id.confirmation_miles_number_textview);
    milesNumberTextView.setTypeface(blackTypeface, Typeface.BOLD);

    documentsNumberTextView = (TextView) view.findViewById(R.id.confirmation_documents_number_textview);
    documentsNumberTextView.setTypeface(blackTypeface, Typeface.BOLD);

    //text fields
    TextView pickupTextTextView = (TextView) view.findViewById(R.id.confirmation_pickup_text_textview);
    pickupTextTextView.setTypeface(bookTypeface);

    TextView dropoffTextTextView = (TextView) view.findViewById(R.id.confirmation_dropoff_text_textview);
    dropoffTextTextView.setTypeface(bookTypeface);

    TextView milesTextTextView = (TextView) view.findViewById(R.id.confirmation_miles_text_textview);
    milesTextTextView.setTypeface(bookTypeface);

    TextView documentsTextTextView = (TextView) view.findViewById(R.id.confirmation_documents_text_textview);
    documentsTextTextView.setTypeface(bookTypeface);

  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Called after super.onStart so the views exist when the presenter fills them with load and
    // document data.
    presenter.onStart();
  }

  @Override
  public void showLoadData(String loadDetailData, String loadMilesData) {
    // The subtitle holds the formatted load id with its first and last cities, and the miles field
    // holds the load distance as text.
    subtitleTextView.setText(loadDetailData);
    milesNumberTextView.setText(loadMilesData);
  }

  @Override
  public void showLoadEventsData(String pickupsText, String dropoffsText) {
    // Receives counts already turned into strings by the presenter, for example "3" and "2".
    pickupNumberTextView.setText(pickupsText);
    dropoffNumberTextView.setText(dropoffsText);
  }

  @Override
  public void showDocumentsData(String documentsNumber) {
    // Shows the total number of document pages, not the number of documents.
    documentsNumberTextView.setText(documentsNumber);
  }

  @Override
  public void showMilesData(String miles) {

  }

  @Override
  public void showLoading() {
    // Hides the whole confirmation content while the finish request is pending, which also keeps
    // the complete button from being tapped again.
    confirmationLayout.setVisibility(View.GONE);
    progressBarLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideLoading() {
    // Called by the presenter when the request fails, so the user can retry.
    confirmationLayout.setVisibility(View.VISIBLE);
    progressBarLayout.setVisibility(View.GONE);
  }
}
