package com.dalsato.mobilelogistics.userinterface.documentpages;

import android.content.Context;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;

/**
 * Listens to user actions from the UI ({@link DocumentPagesFragment}), retrieves the data, and updates
 * the UI as required.
 */
class DocumentPagesPresenter implements DocumentPagesContract.Presenter {
    private LoadsInterface loads;
    private Load currentLoad;
    private DocumentPagesContract.View documentPagesView;
    private Context context;
    private String subtitleData;
    private HomeNavigationState navigationState;

    private DocumentsInterface documents;

    DocumentPagesPresenter(Context context, DocumentPagesContract.View view) {
        this.documentPagesView = view;
        this.context = context;
        loads = MobileLogisticsApplication.instance.getLoadInterface();
        currentLoad = loads.getCurrentLoad();
        documents = MobileLogisticsApplication.instance.getDocumentsInterface();
        navigationState = new HomeNavigationState(context);
    }

    /**
     * The document for the current type is created on the first page only, then a page slot is
     * added before the camera opens.
     */
    @Override
    public void addPage() {
        //check if current document type is already created
        if (!documents.hasDocumentTypeCreated(documents.getCurrentDocumentType())) {
            documents.addDocumentToCurrentLoad(documents.getCurrentDocumentType());
        }
        documents.addPageToCurrentDocument();
        documentPagesView.goTakeNewPhoto();
    }

    // When the user is done with adding pages to a document.
    @Override
    public void done() {
        // Set this view to be in the navigation state
        if (documents.hasAnyDocument()) {
            // A document or page has been added/attached.
            navigationState.setDocumentSummaryScreen();
        } else {
            // Neither a document or page has been added/attached.
            navigationState.setUploadDocumentScreen();
        }

        navigationState.setHomeSelectedTab();

        // Saved before navigating because HomeActivity reads these preferences when it starts.
        navigationState.saveNavigationStatusPreferences();
        documentPagesView.goToDocumentsSummary();
    }

    @Override
    public void deletePage(int pageNumber) {
        //delete the page
        documents.removeCurrentDocumentPage(pageNumber);

        //refresh the gridview
        documentPagesView.refreshDocumentPagesThumbnails(documents.getDocumentPages());
    }

    @Override
    public void onStart() {
        // Re-read on every start so the subtitle follows the current load.
        currentLoad = loads.getCurrentLoad();

        // When no current load exists, subtitleData keeps its previous value, which is null on the
        // first start.
        if (currentLoad != null) {
            formatCurrentLoadData();
        }

        //get document titlestring
        String documentTitle = MappingUtils.getDocumentTypeString(context, documents.getCurrentDocumentType());
        //update documentpages summary info
        documentPagesView.showLoadData(documentTitle, subtitleData);
        //create the adapter for the gridview with pages for the current document
        documentPagesView.showDocumentPagesThumbnails(documents.getDocumentPages());
    }

    @Override
    public void acknowledgeError() {
    }

    @Override
    public void onDestroy() {
        // Clean up stuff
        documentPagesView = null;
    }

    /**
     * Assumes the load has a first and last event with addresses; the subtitle shows the load id
     * and both cities.
     */
    private void formatCurrentLoadData() {
        // Get the first event in the load
        LoadEvent firstEvent = currentLoad.getFirstEvent();
        // Get the last event in the load
        LoadEvent lastEvent = currentLoad.getLastEvent();
        // format the models data to display on the view
        subtitleData = context.getResources().getString(R.string.uploaddocuments_subtitle,
                currentLoad.getMgLoadId(), firstEvent.address.city, lastEvent.address.city);
    }




}
