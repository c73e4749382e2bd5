/*
 * Declares the document operations used by the app: building a load's documents from storage or
 * from its recorded rows, choosing a current document and editing its pages, saving and deleting
 * page photos, and handing the documents to an uploader. Most methods are marked for the UI
 * thread, while saveDocumentPhotoFile is marked for a worker thread.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.documents;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;

public interface DocumentsInterface
{
    @UiThread
    void updateDocumentsFromStorage();

    /**
     * In DocumentsManager a true result also makes the found document the current one.
     */
    @UiThread
    boolean hasDocumentTypeCreated(@Document.DocumentType int documentType);

    @UiThread
    boolean hasAnyDocument();

    @UiThread
    boolean hasAnyDocumentForLoadId(long loadId);

    @UiThread
    void addDocumentToCurrentLoad(@Document.DocumentType int documentType);

    @UiThread
    void addPageToCurrentDocument();

    @UiThread
    void addPageToCurrentDocument(int pageNumber, File photoPath);

    @UiThread
    void removeAllDocuments();

    @UiThread
    void uploadDocuments();

    @UiThread
    void uploadDocumentsForTransferedLoad(long transferredLoadId);

    @UiThread
    void removeCurrentDocumentFromDocuments();

    @UiThread
    void removeCurrentDocumentCurrentPage();

    @UiThread
    void removeCurrentDocumentPage(int pageNumber);

    @UiThread
    @Document.DocumentType
    int getCurrentDocumentType();

    @UiThread
    int getCurrentDocumentTypePageCount();

    @UiThread
    ArrayList<Document> getDocuments();

    @UiThread
    ArrayList<Document> getDocumentsForCompletedLoad(long loadId);

    void updateDocumentsFromLoad(long loadId);

    @UiThread
    ArrayList<Page> getDocumentPages();

    @UiThread
    int getDocumentsPagesCount();

    /**
     * Takes the photo's encoded bytes, not a path; DocumentsManager writes them under the current
     * document's last page number.
     */
    @WorkerThread
    void saveDocumentPhotoFile(@NonNull byte[] picturePath);

    @UiThread
    void deleteLastPhoto();

    @UiThread
    void deletePhoto(int pageNum);

    @UiThread
    Bitmap getCurrentDocPagePhoto();

    void removeAllNoActiveDocumentsFromStorage();
}
