/*
 * Feeds the photo-review screen with data from the application-wide load and document managers,
 * and maps its button actions to document-store changes followed by navigation. onStart first
 * builds the subtitle from the current load. Then, if any document exists, it sends the document
 * type title, the subtitle and the current page photo to the view. onDestroy drops the view
 * reference.
 */
package com.dalsato.mobilelogistics.userinterface.viewphoto;

import android.content.Context;
import android.util.Log;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.PhotoDocumentStorageValue;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;

class ViewPhotoPresenter implements ViewPhotoContract.Presenter {
    private static final String TAG = "ViewPhotoPresenter";
    /**
     * Both managers come from the MobileLogisticsApplication singleton, so state such as the
     * current document is shared with other screens.
     */
    private LoadsInterface loads;
    private DocumentsInterface documents;

    private ViewPhotoContract.View viewPhotoView;
    /**
     * Filled by formatCurrentLoadData and kept between calls; it stays null until a current load
     * has been seen.
     */
    private String subtitleData;

    private Context context;

    ViewPhotoPresenter(Context context, ViewPhotoContract.View photoView) {
        viewPhotoView = photoView;
        this.context = context;

        loads = MobileLogisticsApplication.instance.getLoadInterface();
        documents = MobileLogisticsApplication.instance.getDocumentsInterface();
    }

    @Override
    public void addPage() {
        // Adds a page to the current document before sending the user off to take its photo.
        documents.addPageToCurrentDocument();
        viewPhotoView.goTakeNewPhoto();
    }

    @Override
    public void retake() {
        // Removes the photo just reviewed, so the retaken one replaces it instead of adding a
        // page.
        documents.deleteLastPhoto();
        viewPhotoView.goBackToRetakePhoto();
    }

    @Override
    public void done() {
        viewPhotoView.goToDocumentPages();
    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void onStart() {
        // Must run before showLoadData below, which reads subtitleData.
        formatCurrentLoadData();

        if (documents.hasAnyDocument()) {
            // Maps the current document type to display text through MappingUtils, using the
            // context for resources.
            String title =
                    MappingUtils.getDocumentTypeString(context, documents.getCurrentDocumentType());

            viewPhotoView.showLoadData(title, subtitleData);

            // This metadata is filled but not passed anywhere.
            PhotoDocumentStorageValue metaInfo = new PhotoDocumentStorageValue();
            metaInfo.loadId = loads.getCurrentLoad() != null ? loads.getCurrentLoad().id : 0;
            metaInfo.documentType = documents.getCurrentDocumentType();
            metaInfo.pageNumber = documents.getCurrentDocumentTypePageCount();

            viewPhotoView.showPhoto(documents.getCurrentDocPagePhoto());
        } else {
            Log.e(TAG, "No documents in manager.");
        }
    }

    @Override
    public void onDestroy() {
        viewPhotoView = null;
    }

    private void formatCurrentLoadData() {
        Load currentLoad = loads.getCurrentLoad();

        if (currentLoad != null) {
            LoadEvent firstEvent = currentLoad.getFirstEvent();
            LoadEvent lastEvent = currentLoad.getLastEvent();
            // Formats the subtitle resource with getMgLoadId() and the cities of the first and
            // last events, in that order.
            subtitleData = context.getResources().getString(R.string.uploaddocuments_subtitle, currentLoad.getMgLoadId(),
                    firstEvent.address.city, lastEvent.address.city);
        }
    }
}
