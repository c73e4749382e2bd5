/*
 * Declares the uploader that DocumentsManager stages documents on: it calls setDocumentsToUpload
 * with a load id and a list copy, then startUploadingDocuments.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.documents;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public interface DocumentsUploaderInterface {

    boolean wasUploading();

    void setDocumentsToUpload(long loadId, @NonNull ArrayList<Document> documents);

    void startUploadingPendingDocuments();

    void startUploadingDocuments();

    void registerForOfflineDataSynch();

    void removeStoredDocuments(long activeLoadId, long currentLoadId);
}
