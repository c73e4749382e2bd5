/*
 * Prepares a document for the current load and decides where back leads. takePhoto creates a
 * document of the chosen type only if none exists, then always adds a page before asking the view
 * to open the camera. Repeated photos of one type therefore become pages of a single document.
 * Back leads to the document summary for a completed load and to the upload screen otherwise.
 * onStart builds the subtitle from the load id and the cities of its first and last events.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.DocumentTypeValue;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

/**
 * Presenter for the Select Document feature.
 */
public class SelectDocumentPresenter implements SelectDocumentContract.Presenter {

    // The view for the presenter.
    private SelectDocumentContract.View selectDocumentView;

    Context context;

    private LoadsInterface loads;
    private DocumentsInterface documents;
    /**
     * Read once in the constructor, so a later change of the current load in LoadsInterface is not
     * seen by this presenter.
     */
    private final Load currentLoad;

    /**
     * The constructor of the presenter.
     *
     * @param selectDocumentView The view for the presenter.
     */
    public SelectDocumentPresenter(Context context, SelectDocumentContract.View selectDocumentView) {
        this.selectDocumentView = selectDocumentView;
        this.context = context;
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
        this.documents = MobileLogisticsApplication.instance.getDocumentsInterface();
        this.currentLoad = loads.getCurrentLoad();
    }

    @Override
    public void takePhoto(DocumentTypeValue documentType) {
        // Creating the document only when its type is missing avoids duplicates. The page added
        // next then goes to whichever document is current.
        if (!documents.hasDocumentTypeCreated(documentType.getType())) {
            documents.addDocumentToCurrentLoad(documentType.getType());
        }
        documents.addPageToCurrentDocument();

        selectDocumentView.goToTakePhoto();
    }

    @Override
    public void back() {
        // The completion state of the load captured at construction chooses the return screen.
        if(currentLoad.isCompleted()) {
            HomeNavigationNotifications.gotoDocumentSummary(context);
        } else {
            HomeNavigationNotifications.gotoUploadDocument(context);
        }
    }

    @Override
    public void onStart() {
        String loadData = formatCurrentLoadData();
        selectDocumentView.showLoadData(loadData);

    }

    private String formatCurrentLoadData() {
        LoadEvent firstEvent = currentLoad.getFirstEvent();
        LoadEvent lastEvent  = currentLoad.getLastEvent();
        // Fills the uploaddocuments_subtitle format string with three arguments: the load id, the
        // first event's city and the last event's city.
        return context.getResources().getString(R.string.uploaddocuments_subtitle, currentLoad.getMgLoadId(), firstEvent.address.city, lastEvent.address.city);
    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void onDestroy() {

    }
}
