/*
 * Implements the document pages view as a support fragment. Each time the view is created, it
 * builds a new presenter and the fonts, and wires the add-page and done buttons to that presenter.
 * From onStart the presenter fills in the title, the subtitle and the thumbnail grid. The
 * thumbnail adapter is replaced on every showDocumentPagesThumbnails call and updated in place on
 * refresh. Both navigation methods start another activity and finish the host, so Back does not
 * return to this screen.
 */
package com.dalsato.mobilelogistics.userinterface.documentpages;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Page;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.takephoto.TakePhotoActivity;

import java.util.ArrayList;

public class DocumentPagesFragment extends Fragment implements DocumentPagesContract.View {
    private DocumentPagesContract.Presenter presenter;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private GridView pagesThumbnailsGridview;
    private Typeface bookTypeface;
    private Typeface blackTypeface;
    private DocumentsPagesThumbnailAdapter pagesThumbnailAdapter;

    public static DocumentPagesFragment newInstance() {
        return new DocumentPagesFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter drop its reference to this view; onCreateView builds a new presenter
        // if the view is created again.
        presenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made before the layout is built because the click listeners and onStart read this field.
        presenter = new DocumentPagesPresenter(getContext(), this);

        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());
        View view = inflater.inflate(R.layout.documentpages_fragment, container, false);
        initializeUI(view);

        return view;
    }

    private void initializeUI(View view) {
        Button addPage = (Button) view.findViewById(R.id.documentpages_addpage_button);
        addPage.setTypeface(blackTypeface);
        addPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addPage();
            }
        });
        Button doneButton = (Button) view.findViewById(R.id.documentpages_done_button);
        doneButton.setTypeface(blackTypeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.done();
            }
        });
        titleTextView = (TextView) view.findViewById(R.id.documentpages_title_textiew);
        titleTextView.setTypeface(bookTypeface);
        subtitleTextView = (TextView) view.findViewById(R.id.documentpages_subtitle_textiew);
        subtitleTextView.setTypeface(bookTypeface);
        pagesThumbnailsGridview = (GridView) view.findViewById(R.id.documentpages_thumbnails_gridview);
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the text views and grid the presenter fills are already
        // found.
        presenter.onStart();
    }

    @Override
    public void showLoadData(@NonNull String documentTitle, @NonNull String loadDetailData) {
        titleTextView.setText(documentTitle);
        subtitleTextView.setText(loadDetailData);
    }

    @Override
    public void showDocumentPagesThumbnails(@NonNull ArrayList<Page> pagesNumberValues) {
        // The adapter is given the presenter so that its delete icons can report pages back.
        pagesThumbnailAdapter = new DocumentsPagesThumbnailAdapter(getContext(), pagesNumberValues);
        pagesThumbnailAdapter.setPresenter(presenter);
        pagesThumbnailsGridview.setAdapter(pagesThumbnailAdapter);
    }

    @Override
    public void refreshDocumentPagesThumbnails(@NonNull ArrayList<Page> pagesNumberValues){
        // Throws if the grid was never filled, because the adapter is created only by
        // showDocumentPagesThumbnails.
        pagesThumbnailAdapter.newData(pagesNumberValues);
    }

    @Override
    public void goToDocumentsSummary() {
        // Finishing the host activity removes this screen from the back stack.
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goTakeNewPhoto() {
        Intent activityChangeIntent = new Intent(getActivity(), TakePhotoActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }
}
