package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

/**
 * Implement this to handle policies, transformations, and transitions among views related to
 *   user interaction with Load upload document(s) functionality.
 */
public class DocumentsSummaryPresenter implements DocumentsSummaryContract.Presenter {
    private DocumentsSummaryContract.View documentsSummaryView;

    private Context context;

    private LoadsInterface loads;
    private DocumentsInterface documents;

    /**
     * Read again on every onStart. sendToDALSATO depends on it having been set by an earlier
     * onStart.
     */
    private Load currentLoad;

    public DocumentsSummaryPresenter(Context context, DocumentsSummaryContract.View documentsSummaryView) {
        this.documentsSummaryView = documentsSummaryView;
        this.context = context;

        // The managers come from the application singleton, so every presenter instance shares the
        // same load and document state.
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
        this.documents = MobileLogisticsApplication.instance.getDocumentsInterface();
    }

    @Override
    public void acknowledgeError() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void sendToDALSATO() {
        // A completed load uploads and returns to its details. An incomplete load whose steps are
        // still open goes back to the workflow. Otherwise it uploads and shows the confirmation
        // screen.
        if (currentLoad.isCompleted()) {
            documents.uploadDocuments();
            HomeNavigationNotifications.gotoLoadDetails(context, currentLoad.id);
        } else if (!loads.getCurrentLoad().hasAllStepsCompleted()) {
            // Not all workflow steps are completed: go back to the workflow.
            HomeNavigationNotifications.gotoHomeStart(context);
        } else {
            documents.uploadDocuments();
            HomeNavigationNotifications.gotoConfirmation(context);
        }
    }

    /**
     * Send user to add pages to existing document.
     * @param documentType - identifies the document type for the document affected.
     */
    @Override
    public void addPage(int documentType) {
        // The result of this call is ignored, and navigation happens whatever it returns.
        documents.hasDocumentTypeCreated(documentType);
        documentsSummaryView.goToAddPages(documentType);
    }

    /**
     * Send user to add another document
     */
    @Override
    public void addDocument() {
        HomeNavigationNotifications.gotoSelectDocument(context);
    }

    @Override
    public void onStart() {
        String loadData;
        String buttonActionString;

        // This is overwritten straight away by formatCurrentLoadData, which also falls back to the
        // active load.
        currentLoad = loads.getCurrentLoad();

        loadData = formatCurrentLoadData();
        // Must come after formatCurrentLoadData, because it reads currentLoad, which may only have
        // been set by that fallback.
        buttonActionString = getActionButtonText();

        // Show the data on the subtitle text box
        this.documentsSummaryView.showLoadData(loadData);
        this.documentsSummaryView.showDocumentsData();
        this.documentsSummaryView.showButtonText(buttonActionString);
        this.documentsSummaryView.showDocuments(documents.getDocuments());
    }

    /**
     * Builds the subtitle from the load id and the cities of the first and last events. This
     * requires the load to have at least one event with an address.
     */
    private String formatCurrentLoadData() {
        currentLoad = loads.getCurrentLoad();
        // Fall back to the active load when no current load is set.
        if(currentLoad == null){
            // If there is no active load either, this throws a NullPointerException on its id.
            loads.setCurrentLoad(loads.getActiveLoad().id);
            currentLoad = loads.getCurrentLoad();
        }
        LoadEvent start = currentLoad.getFirstEvent();
        LoadEvent end = currentLoad.getLastEvent();
        return this.context.getResources().getString(
                R.string.uploaddocuments_subtitle,
                currentLoad.getMgLoadId(),
                start.address.city,
                end.address.city
        );
    }

    public String getActionButtonText() {
        String buttonAction = this.context.getResources().getString(
                R.string.documentssummary_send_to_dalsato);

        // The button text matches the branch sendToDALSATO will take: an incomplete load sends the
        // user back to the workflow.
        if (!currentLoad.hasAllStepsCompleted()) {
            buttonAction = this.context.getResources().getString(
                    R.string.documentssummary_back_to_workflow);
        }

        return buttonAction;
    }
}
