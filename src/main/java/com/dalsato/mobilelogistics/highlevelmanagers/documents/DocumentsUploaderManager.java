/*
 * Uploads the photo pages of a load's documents one page per request, chaining the requests
 * through local broadcasts. startUploadingDocuments posts the first page of the document at the
 * head of an in-memory queue. The service delegate then deletes or drops that page and broadcasts
 * a result, and the matching receiver unregisters itself and calls the start method again until
 * the queue is empty. A second chain, started by startUploadingPendingDocuments, rebuilds
 * documents from the page files still on disk for the load id the session recorded and uploads
 * them the same way. The session is told when uploading starts and finishes, so wasUploading can
 * report a run that was cut short, and a separate receiver deletes stored files once offline
 * requests are synchronized.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.documents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.PhotoDocumentStorageValue;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.StorageInterface;
import com.dalsato.mobilelogistics.lowlevelservices.DocumentBody;
import com.dalsato.mobilelogistics.lowlevelservices.DocumentsServiceDelegate;
import com.dalsato.mobilelogistics.lowlevelservices.DocumentsServiceInterface;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DocumentsUploaderManager implements DocumentsUploaderInterface {

    private final Context context;

    private final SessionInterface sessionInterface;
    private final DocumentsServiceInterface documentsServiceInterface;
    private final StorageInterface storage;
    /**
     * Queue of the normal chain: the head is the document being posted, and a document leaves the
     * queue once its last page is uploaded or dropped.
     */
    private List<Document> documentsToUpload;

    /**
     * Documents rebuilt from storage for the pending chain; it is cleared and refilled on each
     * startUploadingPendingDocuments call.
     */
    private final List<Document> pendingDocumentsToUpload;

    private BroadcastReceiver documentUploaderReceiver;
    private BroadcastReceiver documentPendingUploaderReceiver;
    private BroadcastReceiver offlineDocumentsSynchReceiver;



    private static final String JPEG_EXTENSION = ".jpg";
    private static final SimpleDateFormat DateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Extra name shared by sendBroadcast and both upload receivers to carry the result code, where
     * 0 means success.
     */
    private static String ERROR_CODE_KEY = "ERROR_CODE";
    private final String JSON_STRING = "JSON";
    private final String URL_STRING = "URL";
    private static final String PATH_STRING = "PATH";

    /**
     * Load id of the run in progress, handed to the session and used to delete its storage folder;
     * 0 means no run.
     */
    private long currentLoadId;
    private Document currentDoc;

    static {
        DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public DocumentsUploaderManager(@NonNull Context context,
                                    @NonNull SessionInterface sessionInterface,
                                    @NonNull DocumentsServiceInterface documentServiceManager,
                                    @NonNull StorageInterface storageInterface) {

        this.context = context;
        this.sessionInterface = sessionInterface;
        this.documentsServiceInterface = documentServiceManager;
        this.storage = storageInterface;
        this.documentsToUpload = new ArrayList<>(0);
        pendingDocumentsToUpload = new ArrayList<>(0);
        // Drives the normal chain: each result broadcast from postDocumentUpload either posts the
        // next page or ends the chain.
        documentUploaderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering on every result matters because startUploadingDocuments registers
                // this receiver again before each post; leaving it registered would add a second
                // registration.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A broadcast without the extra reads as 0 and so counts as success.
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                // Offline is handled like success because the delegate has already dropped the
                // page from the queue while keeping its file, so the chain moves on to the next
                // page. Any other code ends the chain with the receiver unregistered.
                if (errorCode == 0 || errorCode == ErrorCodes.Offline) {
                    startUploadingDocuments();
                } else if (errorCode == ErrorCodes.TokenExpired) {
                    DocumentsUploaderManager.this.sessionInterface.logout();
                }
            }

        };

        // Same result handling as the normal receiver, but it drives the pending chain through
        // continueUploadingPendingDocuments.
        documentPendingUploaderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                if (errorCode == 0 || errorCode == ErrorCodes.Offline) {
                    continueUploadingPendingDocuments();
                } else {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    if (errorCode == ErrorCodes.TokenExpired) {
                        DocumentsUploaderManager.this.sessionInterface.logout();
                    }
                }
            }

        };

        // Reacts to the action registered in registerForOfflineDataSynch by deleting the stored
        // file named in the PATH extra.
        offlineDocumentsSynchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // the action identifies which offline request was synchronized
                String serviceType = intent.getAction();
                intent.getStringExtra(JSON_STRING);
                intent.getStringExtra(URL_STRING);
                String path = intent.getStringExtra(PATH_STRING);
                switch (serviceType){
                    case "180":
                        storageInterface.deleteFile(path);
                        break;
                }
            }

        };
    }

    /**
     * Replaces the queue with copies of the given documents that keep only pages with a valid
     * file. For example, a document with page 1 holding a file and page 2 without one is queued
     * with page 1 only, and a document with no page holding a file is not queued. The Page objects
     * themselves are shared, not copied.
     */
    @Override
    public void setDocumentsToUpload(long loadId, @NonNull ArrayList<Document> documents)
    {
        currentLoadId = loadId;
        documentsToUpload.clear();
        for (Document doc : documents) {
            if (doc.hasPagesWithFile()) {
                Document newDoc = new Document();
                newDoc.setDocumentType(doc.getDocumentType());
                newDoc.setLoadId(doc.getLoadId());
                for (Page newPage : doc.getPages()) {
                    if (newPage.hasValidFile()) {
                        newDoc.addPage(newPage);
                    }
                }
                documentsToUpload.add(newDoc);
            }
        }
    }

    /**
     * Each call uploads at most one page; the chain goes on only through the result broadcast, so
     * calling this again while a request is in flight would post the same page twice.
     */
    @Override
    public void startUploadingDocuments() {
        // Only the head is checked, so a head document without any page holding a file ends the
        // run even if later documents remain.
        if (documentsToUpload.size() > 0 && documentsToUpload.get(0).hasPagesWithFile()) {
            currentDoc = documentsToUpload.get(0);

            //getting the first page
            Page currentPage = currentDoc.getFirstPageWithFile();

            sessionInterface.setUploadingDocumentsStarted(currentLoadId);

            // Registered before the post so the result broadcast of this request has a receiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(documentUploaderReceiver, new IntentFilter("UploadLoadDocuments"));
            postDocumentUpload(currentDoc,currentPage);
        } else {
            sessionInterface.setUploadingDocumentsFinished();
            currentLoadId = 0L;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(documentUploaderReceiver);
            // Announces the end of the normal chain, with error code 0, to whoever listens for
            // that action.
            sendBroadcast("UploadLoadDocumentsFinished", 0);
        }
    }


    @Override
    public boolean wasUploading() {
        return sessionInterface.isUploadingDocuments();

    }

    /**
     * Resumes an interrupted run: the load id comes from the session, since currentLoadId is not
     * kept across instances.
     */
    @Override
    public void startUploadingPendingDocuments() {
        currentLoadId = sessionInterface.uploadingDocumentsLoadId();
        pendingDocumentsToUpload.clear();
        createPendingDocumentsFromStorage(currentLoadId);
        continueUploadingPendingDocuments();
    }

    /**
     * Each call posts the first page with a file of the first pending document. Successful pages
     * are deleted from disk and removed from their document, so once a document has no page with a
     * file, the next call drops it and moves on.
     */
    private void continueUploadingPendingDocuments(){
        if (pendingDocumentsToUpload.size() > 0) {
            Document pendingDoc = pendingDocumentsToUpload.get(0);
            if (pendingDoc.hasPagesWithFile()) {

                //getting the first page
                Page pendingPage = pendingDoc.getFirstPageWithFile();

                sessionInterface.setUploadingDocumentsStarted(currentLoadId);

                LocalBroadcastManager.getInstance(context).registerReceiver(documentPendingUploaderReceiver, new IntentFilter("UploadPendingDocuments"));
                postPendingDocumentUpdates(pendingDoc, pendingPage);
            } else {
                // A pending document with no page holding a file is removed without posting, and
                // the chain goes on with the next one.
                removeDocumentFromDocuments(pendingDoc, pendingDocumentsToUpload);
                continueUploadingPendingDocuments();
            }
        } else {
            // With the pending list empty, the stored folder of the load is deleted and the
            // session is marked finished.
            storage.deleteLoadIdFolder(currentLoadId);
            sessionInterface.setUploadingDocumentsFinished();
            currentLoadId = 0L;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(documentPendingUploaderReceiver);
        }
    }

    private void createPendingDocumentsFromStorage(long currentLoadId) {
        // The load id folder of the upload that was under way, if it is still stored.
        List<Integer> pendingLoadIdsToUpload = storage.getRootLoadIdsFolders(currentLoadId, currentLoadId);
        for (Integer folder : pendingLoadIdsToUpload) {
            ArrayList<Integer> docTypes = storage.getDocumentTypesFolderForLoadId(folder.intValue());
            for (Integer doc : docTypes) {
                Document newDoc = new Document();
                newDoc.setLoadId(folder.intValue());
                newDoc.setDocumentType(doc);
                ArrayList<String> pages = storage.getPagesFilesNamesOfDocument(folder.intValue(), doc);
                for (String  page : pages) {
                    // The page number comes from the file name, so "3.jpg" gives page 3; a name
                    // that is not digits followed by the extension makes Integer.parseInt throw
                    // NumberFormatException.
                    Page newPage = new Page(Integer.parseInt(page.replace(JPEG_EXTENSION, "")), page);
                    newDoc.addPage(newPage);
                    newPage.path = storage.getPageFilePath(folder.intValue(), doc, page);
                }
                pendingDocumentsToUpload.add(newDoc);
            }

        }
    }


    @Override
    public void removeStoredDocuments(long activeLoadId, long currentLoadId)
    {
        // Storage keeps only the folders of the active and current load ids.
        storage.deleteNoActiveOrCurrentLoadIdFolder(activeLoadId, currentLoadId);
    }

    @Override
    public void registerForOfflineDataSynch() {
        LocalBroadcastManager.getInstance(context).registerReceiver(offlineDocumentsSynchReceiver, new IntentFilter("180"));
    }

    /**
     * Builds the request body for one page, stamps it with the current UTC time, and sends it with
     * the session token. Each outcome of the delegate ends in a broadcast, except token expiry,
     * which logs out directly.
     */
    private void postDocumentUpload(Document doc, Page page){
        long loadId = doc.getLoadId();
        DocumentBody documentBody = new DocumentBody();
        documentBody.docType = MappingUtils.getDocumentTypeForUpload(context, doc.getDocumentType());
        documentBody.page = String.valueOf(page.getPageNum());
        documentBody.fileName = page.fileName;
        documentBody.path = page.path;
        Date now = new Date();
        // The time is formatted in UTC, as the pattern's 'Z' says. This shared static
        // SimpleDateFormat is not synchronized, so callers must stay on one thread.
        String postDate = DateFormat.format(now);
        documentsServiceInterface.loadUploadDocument(sessionInterface.getToken(),loadId, postDate, documentBody, new DocumentsServiceDelegate() {

            @Override
            public void notifyRequestDocumentsSuccess(String rawLoads) {
                // On success the page file is deleted and the page removed; if that was the last
                // page, the document's folder goes too.
                removeCurrentPageFromStorage(doc, page);
                if (!doc.hasPages()) {
                    removeCurrentDocumentFromDocumentsStorage(doc);
                }
                sendBroadcast("UploadLoadDocuments", 0);
            }

            @Override
            public void notifyRequestDocumentsError(int httpCode) {
                // The HTTP code is mapped to an app error code before choosing a branch.
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.Offline) {
                    // While offline, the page leaves only the in-memory queue; its file stays on
                    // disk, so a later pending run can upload it.
                    removeCurrentPageFromCollection(doc, page);
                    if (!doc.hasPages()) {
                        removeCurrentDocumentFromDocumentsCollection(doc);
                    }
                    sendBroadcast("UploadLoadDocuments", ErrorCodes.Offline);
                } else if (error == ErrorCodes.TokenExpired) {
                    // No broadcast is sent here, so the receiver stays registered and the chain
                    // stops.
                    sessionInterface.logout();
                } else {
                    // Other errors are broadcast, and the receiver then ends the chain without
                    // touching the page, which stays at the head of the queue.
                    sendBroadcast("UploadLoadDocuments", error);
                }
            }
        });
    }

    /**
     * Same request as postDocumentUpload, but results go to the pending receiver, and the emptied
     * document stays in the pending list until continueUploadingPendingDocuments drops it.
     */
    private void postPendingDocumentUpdates(Document doc, Page page){
        long loadId = doc.getLoadId();
        DocumentBody documentBody = new DocumentBody();
        documentBody.docType = MappingUtils.getDocumentTypeForUpload(context, doc.getDocumentType());
        documentBody.page = String.valueOf(page.getPageNum());
        documentBody.fileName = page.fileName;
        documentBody.path = page.path;
        Date now = new Date();
        String postDate = DateFormat.format(now);
        documentsServiceInterface.loadUploadDocument(sessionInterface.getToken(),loadId, postDate,documentBody, new DocumentsServiceDelegate() {


            @Override
            public void notifyRequestDocumentsSuccess(String rawLoads) {
                removeCurrentPageFromStorage(doc, page);
                sendBroadcast("UploadPendingDocuments", 0);
            }

            @Override
            public void notifyRequestDocumentsError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.Offline) {
                    removeCurrentPageFromCollection(doc, page);
                    sendBroadcast("UploadPendingDocuments", ErrorCodes.Offline);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                } else {
                    sendBroadcast("UploadPendingDocuments", error);
                }
            }
        });
    }




    /**
     * Sends a local broadcast whose action is the given identifier and whose extra holds the error
     * code; the receivers above listen for these actions.
     */
    public void sendBroadcast(String notificationsIdentifier, int error){
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY,error);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * This removes the document from the upload queue and deletes its photo folder. When that
     * empties the queue, the whole load folder is deleted, the load id is reset to 0 and the
     * session is marked finished; a pending document, not in the queue, leaves that to the end of
     * the pending chain. currentDoc is cleared in every case.
     */
    private void removeCurrentDocumentFromDocumentsStorage(Document doc)
    {
        Iterator<Document> it = documentsToUpload.iterator();
        boolean found = false;
        Document nextDoc;
        while (it.hasNext() && !found) {
            nextDoc = it.next();
            found = doc.equals(nextDoc);
        }
        if (found) {
            PhotoDocumentStorageValue photovalues = new PhotoDocumentStorageValue();
            photovalues.loadId = doc.getLoadId();
            photovalues.documentType = doc.getDocumentType();
            storage.deleteFolder(photovalues);
            it.remove();
        }
        if (found && documentsToUpload.size() == 0) {
            storage.deleteLoadIdFolder(currentLoadId);
            currentLoadId = 0L;
            sessionInterface.setUploadingDocumentsFinished();
        }
        currentDoc = null;
    }

    /**
     * Removes the first queued document equal to doc without touching storage, so its remaining
     * files stay on disk. The run is marked finished whenever the queue is empty, even if doc was
     * not found.
     */
    private void removeCurrentDocumentFromDocumentsCollection(Document doc)
    {
        Iterator<Document> it = documentsToUpload.iterator();
        boolean found = false;
        Document nextDoc;
        while (it.hasNext() && !found) {
            nextDoc = it.next();
            found = doc.equals(nextDoc);
        }
        if (found) {
            PhotoDocumentStorageValue photovalues = new PhotoDocumentStorageValue();
            photovalues.loadId = doc.getLoadId();
            photovalues.documentType = doc.getDocumentType();
            it.remove();
        }
        if (documentsToUpload.size() == 0) {
            currentLoadId = 0L;
            sessionInterface.setUploadingDocumentsFinished();
        }
        currentDoc = null;
    }

    /**
     * Removes the first element of docs equal to doc, if any, without deleting anything from
     * storage.
     */
    private void removeDocumentFromDocuments(Document doc, List<Document> docs)
    {
        Iterator<Document> it = docs.iterator();
        boolean found = false;
        Document nextDoc;
        while (it.hasNext() && !found) {
            nextDoc = it.next();
            found = doc.equals(nextDoc);
        }
        if (found) {
            PhotoDocumentStorageValue photovalues = new PhotoDocumentStorageValue();
            photovalues.loadId = doc.getLoadId();
            photovalues.documentType = doc.getDocumentType();
            it.remove();
        }
    }

    /**
     * Drops the page by number from the in-memory document only, then drops the document from the
     * queue once it has no pages.
     */
    private void removeCurrentPageFromCollection(Document doc, Page page)
    {
        doc.removePage(page.pageNum);
        if (doc.totalPages() == 0) {
            removeCurrentDocumentFromDocumentsCollection(doc);
        }
    }

    /**
     * The file is deleted before the page is removed, since the page holds its path; the document
     * is removed once no pages remain.
     */
    private void removeCurrentPageFromStorage(Document doc, Page page)
    {
        storage.deleteFile(page.path);
        doc.removePage(page.pageNum);
        if (doc.totalPages() == 0) {
            removeCurrentDocumentFromDocumentsStorage(doc);
        }
    }


}
