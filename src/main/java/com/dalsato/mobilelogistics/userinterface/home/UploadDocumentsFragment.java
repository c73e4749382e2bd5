/*
 * Shows the upload-documents prompt: it creates an UploadDocumentsPresenter with each new view,
 * styles the texts and buttons with shared typefaces, and routes the add, no-document and back
 * taps to it. Each time the fragment starts it calls the presenter's onStart, which pushes the
 * load subtitle and the back button's visibility back into this view.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

public class UploadDocumentsFragment extends Fragment implements UploadDocumentsContract.View {

    private UploadDocumentsContract.Presenter presenter;

    private TextView subtitleTextView;

    private ImageView backButton;

    private Typeface bookTypeface;
    private Typeface blackTypeface;

    public UploadDocumentsFragment() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the presenter's life along with the view; a new presenter is made when the view is
        // rebuilt.
        presenter.onDestroy();
    }

    public static UploadDocumentsFragment newInstance() {

        return new UploadDocumentsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The presenter's constructor selects the current load, so it has to exist before onStart
        // asks it for load data.
        presenter = new UploadDocumentsPresenter(getContext(), this);

        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View root = inflater.inflate(R.layout.uploaddocuments_fragment, container, false);

        initializeUI(root);

        return root;
    }

    private void initializeUI(View root) {

        Button addDocumentButton = (Button) root.findViewById(R.id.uploaddocuments_adddocument_button);
        addDocumentButton.setTypeface(blackTypeface);
        addDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addDocument();
            }
        });

        Button noDocumentButton = (Button) root.findViewById(R.id.uploaddocuments_nodocument_button);
        noDocumentButton.setTypeface(blackTypeface);
        noDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.noDocument();
            }
        });

        TextView titleTextView = (TextView) root.findViewById(R.id.uploaddocuments_title_textiew);
        titleTextView.setTypeface(bookTypeface);

        // Kept as a field because showLoadData later writes the load text into it.
        subtitleTextView = (TextView) root.findViewById(R.id.uploaddocuments_subtitle_textiew);
        subtitleTextView.setTypeface(bookTypeface);


        TextView firstTextView = (TextView) root.findViewById(R.id.uploaddocuments_firsttext_textiew);
        firstTextView.setTypeface(bookTypeface);

        TextView secondTextView = (TextView) root.findViewById(R.id.uploaddocuments_secondtext_textiew);
        secondTextView.setTypeface(bookTypeface);

        TextView documentsTextView = (TextView) root.findViewById(R.id.uploaddocuments_documents_textiew);
        documentsTextView.setTypeface(bookTypeface);

        TextView tapTextView = (TextView) root.findViewById(R.id.uploaddocuments_tap_textiew);
        tapTextView.setTypeface(bookTypeface);

        // The presenter shows the back button only while not all steps are complete:
        backButton = (ImageView) root.findViewById(R.id.uploaddocuments_back_button_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.back();
            }
        });

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onCreateView in the fragment lifecycle, so subtitleTextView and backButton
        // are already set when the presenter calls back into them.
        presenter.onStart();
    }

    @Override
    public void showLoadData(String loadData) {

        // Replaces the subtitle with the string the presenter has already formatted.
        subtitleTextView.setText(loadData);

    }


    @Override
    public void hideBackButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so nearby views keep
        // their positions when it hides.
        backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }
}
