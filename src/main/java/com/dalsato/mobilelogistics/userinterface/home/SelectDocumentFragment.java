/*
 * Lets the driver choose a document type for the current load before taking a photo. The spinner
 * is filled from DocumentTypeValues, and the take-photo button is enabled only while the selected
 * value has a non-zero type. A tap passes the selected value to the presenter, which prepares the
 * document and calls goToTakePhoto. That call starts TakePhotoActivity and finishes the host
 * activity. The presenter is created in onCreateView, fills the subtitle with load details in
 * onStart, and also handles back navigation.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.DocumentTypeValue;
import com.dalsato.mobilelogistics.userinterface.common.DocumentTypeValues;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.takephoto.TakePhotoActivity;

import java.util.List;

public class SelectDocumentFragment extends Fragment implements SelectDocumentContract.View {
    private static final String PREVIOUS_SCREEN_KEY = "SCREEN_ID";
    private static final String PREVIOUS_SCREEN_SELECT_DOCUMENT = "SELECT_DOCUMENT";

    private Typeface bookTypeface;
    private Typeface blackTypeface;

    // The view for the fragment.
    private TextView subtitleTextView;
    /**
     * Enabled or disabled only by updateTakePhotoButton, from the current spinner selection.
     */
    private Button takePhotoButton;
    private Spinner documentTypeSpinner;
    /**
     * Holds the list from DocumentTypeValues, which supplies the DocumentTypeValue objects the
     * spinner returns as selected items.
     */
    private SelectDocumentTypeSpinnerAdapter documentTypeAdapter;

    // The presenter.
    private SelectDocumentContract.Presenter presenter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static SelectDocumentFragment newInstance() {
        return new SelectDocumentFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Created here rather than in onCreate, so onStart and onDestroyView always find a
        // presenter made for the current view.
        presenter = new SelectDocumentPresenter(getContext(), this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.selectdocument_fragment, container, false);

        // Initialize all the UI.
        initializeUI(view);

        return view;
    }

    /**
     * Initialize the UI.
     */
    private void initializeUI(View view) {

        takePhotoButton = (Button) view.findViewById(R.id.selectdocument_takephoto_button);
        takePhotoButton.setTypeface(blackTypeface);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty spinner has no selected item, and then a tap does nothing.
                if (documentTypeSpinner.getSelectedItem() != null) {
                    // The presenter is notified of the pressing of the take photo button.
                    DocumentTypeValue currentValue = (DocumentTypeValue) documentTypeSpinner.getSelectedItem();

                    presenter.takePhoto(currentValue);
                }
            }
        });

        TextView titleTextView = (TextView) view.findViewById(R.id.selectdocument_title_textiew);
        titleTextView.setTypeface(bookTypeface);

        subtitleTextView = (TextView) view.findViewById(R.id.selectdocument_subtitle_textiew);
        subtitleTextView.setTypeface(bookTypeface);

        TextView instructionsTitleText = (TextView) view.findViewById(R.id.selectdocument_instructions_textiew);
        instructionsTitleText.setTypeface(bookTypeface);

        TextView instructionsText = (TextView) view.findViewById(R.id.selectdocument_instructionstext_textiew);
        instructionsText.setTypeface(bookTypeface);

        ImageView backButton = (ImageView) view.findViewById(R.id.selectdocument_back_button_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presenter.back();
            }
        });

        // This runs last because updateTakePhotoButton, called during spinner setup, needs
        // takePhotoButton to be assigned already.
        initializeSpinner(view);

    }

    private void initializeSpinner(View view){
        // Populate document types
        DocumentTypeValues documentTypeValues = new DocumentTypeValues();
        List<DocumentTypeValue> values = documentTypeValues.getDocumentTypeValues();

        documentTypeAdapter = new SelectDocumentTypeSpinnerAdapter(getContext(), values);

        documentTypeSpinner = (Spinner) view.findViewById(R.id.selectdocument_documenttype_spinner);
        documentTypeSpinner.setAdapter(documentTypeAdapter);
        // Both a new selection and the loss of a selection recompute the button state.
        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateTakePhotoButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updateTakePhotoButton();
            }

        });
        // Sets the button state before any selection callback fires. For example, if the first
        // listed value has type 0, the button starts disabled.
        updateTakePhotoButton();
    }

    private void updateTakePhotoButton() {
         // The same type-0 check guards the click handler, so the presenter only receives a real
         // document type.
         if (documentTypeSpinner.getSelectedItem() != null) {
             DocumentTypeValue currentValue = (DocumentTypeValue) documentTypeSpinner.getSelectedItem();
             // Type 0 means no document type chosen.
             takePhotoButton.setEnabled(currentValue.getType() != 0);
         } else {
             takePhotoButton.setEnabled(false);
         }
    }
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter's onStart fills the subtitle, so it must run after onCreateView has
        // assigned subtitleTextView.
        presenter.onStart();
    }

    // *************************************************************************
    // SelectDocumentFragment Implementation of SelectDocumentContract.View
    // *************************************************************************


    @Override
    public void showLoadData(String loadDetailData) {
        subtitleTextView.setText(loadDetailData);
    }

    @Override
    public void goToTakePhoto() {
        // The camera screen opens as a new activity with FLAG_ACTIVITY_BROUGHT_TO_FRONT added to
        // the intent.
        Intent activityChangeIntent = new Intent(getActivity(),TakePhotoActivity.class);
        activityChangeIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        getActivity().startActivity(activityChangeIntent);
        // Finishing the host activity removes it from the back stack once the camera screen has
        // been started.
        getActivity().finish();
    }
}
