package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.documentpages.DocumentPagesActivity;

import java.util.ArrayList;

/**
 * A fragment to handle user interaction for displaying the documents summary of a load or loads.
 * Presents the Active load data (ID, source and destination city) and a
 *   list of all documents associated with the Load.
 * Each document may be selected to allow for accessing additional pages to be photographed
 *   and added as part of the documents information.
 * The send button exists to initiate trying to upload the data.
 * The 'add document' button exists to initiate taking a group of photos to include as a
 *   new document.
 */
public class DocumentsSummaryFragment extends Fragment implements
        DocumentsSummaryContract.View {
    //region Private Attributes
    // --------------------------------------------------------------------------------------------
    private DocumentsSummaryContract.Presenter presenter;

    /**
     * Kept as a field so that showLoadData can update it after the view is created.
     */
    private TextView subtitleTextView;
    private Button sendToDALSATOButton;

    private RecyclerView documentsRecyclerView;
    /**
     * Vertical list layout, built against the hosting activity.
     */
    private RecyclerView.LayoutManager documentsSummaryRecyclerLayout;
    private DocumentsSummaryAdapter documentsSummaryAdapter;

    private Typeface bookTypeface;
    private Typeface blackTypeface;

    //endregion
    // --------------------------------------------------------------------------------------------
    //region Public Methods
    /**
     * Create a new instance of DocumentsSummaryFragment
     *
     * @return A new instance of fragment DocumentsSummaryFragment.
     */
    public static DocumentsSummaryFragment newInstance() {
        return new DocumentsSummaryFragment();
    }

    //endregion
    // --------------------------------------------------------------------------------------------
    //region View Implementation
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter is created in onCreateView, so it is released with the view and not with
        // the fragment.
        presenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new presenter is made each time the view is recreated. It gets the fragment as its
        // view, so presenter callbacks reach the current views.
        presenter = new DocumentsSummaryPresenter(getContext(), this);

        // Typefaces are loaded before initializeUI runs, because every text field there applies
        // them.
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.documentssummary_fragment,
                container, false);

        initializeUI(view);

        return view;
    }

    /**
     * Looks up each widget and gives it its typeface and click handler. This must run before
     * onStart, which leads the presenter to call showLoadData, showButtonText and showDocuments on
     * these fields.
     */
    private void initializeUI(View view) {
        // Set up and assign most text fields to the correct typeface resources.
        TextView titleTextView = (TextView) view.findViewById(
                R.id.documentssummary_title_textiew);
        // Body text uses the book face, and buttons and row titles use the black face.
        titleTextView.setTypeface(bookTypeface);

        subtitleTextView = (TextView) view.findViewById(
                R.id.documentssummary_subtitle_textiew);
        subtitleTextView.setTypeface(bookTypeface);

        TextView documentsTextView = (TextView) view.findViewById(
                R.id.documentssummary_documents_textiew);
        documentsTextView.setTypeface(bookTypeface);

        Button addDocumentButton = (Button) view.findViewById(
                R.id.documentssummary_adddocument_button);
        addDocumentButton.setTypeface(blackTypeface);
        addDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addDocument();
            }
        });

        sendToDALSATOButton = (Button) view.findViewById(
                R.id.documentssummary_sendtobnsfl_button);
        sendToDALSATOButton.setTypeface(blackTypeface);
        sendToDALSATOButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.sendToDALSATO();
            }
        });

        // Bottom line instruction text.
        TextView bottomTextView = (TextView) view.findViewById(
                R.id.documentssummary_bottom_textiew);
        bottomTextView.setTypeface(bookTypeface);

        // Runs last, so that the presenter field is already set when it is passed to the adapter.
        initializeRecyclerView(view);
    }

    private void initializeRecyclerView(View view) {
        // Initialize the RecyclerView.
        documentsRecyclerView = (RecyclerView) view.findViewById(
                R.id.documentssummary_recycler_view);

        // Set up how the recyclerView lays out data.
        documentsSummaryRecyclerLayout = new LinearLayoutManager(getActivity());

        // Set up the user interface connector for the screen.
        documentsSummaryAdapter = new DocumentsSummaryAdapter(getActivity());
        // Passes in the same presenter the buttons use, so that row clicks go through addPage.
        documentsSummaryAdapter.setPresenter(presenter);

        // Connect the view, layout, and UI adapter.
        documentsRecyclerView.setLayoutManager(documentsSummaryRecyclerLayout);
        documentsRecyclerView.setAdapter(documentsSummaryAdapter);
    }

    /**
     * Always reports that it is inactive, whatever the fragment's actual state.
     */
    @Override
    public boolean isActive() {
        // Minimal implementation.
        return false;
    }

    //endregion
    // --------------------------------------------------------------------------------------------
    //region Fragment Overrides
    @Override
    public void onStart() {
        super.onStart();

        presenter.onStart();
    }

    @Override
    public void showLoadData(String loadDetailData) {
        subtitleTextView.setText(loadDetailData);
    }

    @Override
    public void showButtonText(String buttonText) {
        sendToDALSATOButton.setText(buttonText);
    }

    /**
     * Intentionally empty. The list contents come in through showDocuments.
     */
    @Override
    public void showDocumentsData() {

    }

    @Override
    public void showDocuments(ArrayList<Document> documents) {
        documentsSummaryAdapter.newData(documents);
    }

    /**
     * The document type is not put on the intent, so the next activity is started without it.
     * Finishing the host activity takes it off the back stack.
     */
    @Override
    public void goToAddPages(int documentsType) {
        Intent activityChangeIntent;
        activityChangeIntent = new Intent(getActivity(), DocumentPagesActivity.class);

        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    //endregion
}
