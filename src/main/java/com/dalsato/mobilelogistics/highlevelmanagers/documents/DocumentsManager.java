/*
 * Keeps the in-memory documents of a load, plus one current document that page edits, photo saves
 * and deletions act on, and mirrors each change in the photo files through the storage interface.
 * The list is rebuilt either from the active load's folders on disk or from the load's recorded
 * document rows, and a copy of it goes to the uploader. currentDoc is set by
 * addDocumentToCurrentLoad or by a successful hasDocumentTypeCreated, and it is cleared when that
 * document is removed. Methods that use it without a null check need one of those calls first.
 * Storage addresses each page file by load id, type and page number, and page file names are the
 * page number plus ".jpg".
 */
package com.dalsato.mobilelogistics.highlevelmanagers.documents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadDocument;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.PhotoDocumentStorageValue;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.StorageInterface;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DocumentsManager implements DocumentsInterface
{
    private static final String JPEG_EXTENSION = ".jpg";
    private final Context context;
    private final DocumentsUploaderInterface uploaderInterface;
    private final List<Document> documents;
    private final LoadsInterface loadsInterface;
    private final StorageInterface storage;
    private Document currentDoc;
    /**
     * Extra key under which sendBroadcast stores the int result code, which is 0 on success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    @UiThread
    public DocumentsManager(@NonNull Context context,
                            @NonNull LoadsInterface loadsInterface,
                            @NonNull StorageInterface storageInterface,
                            @NonNull DocumentsUploaderInterface uploaderInterface)
    {
        this.context = context;
        this.loadsInterface = loadsInterface;
        this.storage = storageInterface;
        this.uploaderInterface = uploaderInterface;
        this.documents = new ArrayList<>(0);
    }

    @UiThread
    private List<Document> createDocumentFromStorage()
    {
        List<Document> returnDocuments = new ArrayList<>(0);
        // Builds documents only for the active load; with no active load, or no folder for it, the
        // result is empty.
        if (loadsInterface.hasActiveLoad())
        {
            long activeLoadId = loadsInterface.getActiveLoad().id;
            if (storage.hasLoadIdFolder(activeLoadId))
            {
                ArrayList<Integer> docTypes = storage.getDocumentTypesFolderForLoadId(activeLoadId);
                for (Integer doc : docTypes)
                {
                    Document newDoc = new Document();
                    newDoc.setLoadId(activeLoadId);
                    newDoc.setDocumentType(doc);
                    ArrayList<String> pages = storage.getPagesFilesNamesOfDocument(activeLoadId, doc);
                    for (String page : pages)
                    {
                        // The page number is parsed from the file name, so "3.jpg" becomes page 3;
                        // a name that is not a number followed by ".jpg" makes parseInt throw.
                        Page newPage = new Page(Integer.parseInt(page.replace(JPEG_EXTENSION, "")), page);
                        newDoc.addPage(newPage);
                        newPage.path = storage.getPageFilePath(activeLoadId, doc, page);
                    }
                    returnDocuments.add(newDoc);
                }
            }
        }
        return returnDocuments;
    }

    @Override
    @UiThread
    public void updateDocumentsFromStorage()
    {
        documents.clear();
        documents.addAll(createDocumentFromStorage());
    }

    @Override
    @UiThread
    public boolean hasDocumentTypeCreated(@Document.DocumentType int documentType)
    {
        boolean documentFound = false;
        // Searches the current load, not the active one read from storage, and on a match also
        // makes that document current, so this check also selects the document that the page
        // methods then act on.
        long loadId = loadsInterface.getCurrentLoad().id;
        for (Document d : documents)
        {
            if (d.getLoadId() == loadId && d.getDocumentType() == documentType)
            {
                currentDoc = d;
                documentFound = true;
                break;
            }
        }
        return documentFound;
    }

    @Override
    @UiThread
    public boolean hasAnyDocument()
    {
        return documents.size() > 0;
    }

    @Override
    public boolean hasAnyDocumentForLoadId(long id)
    {
        // Looks only at the first document, so the result follows whichever load's list was last
        // loaded; an empty list gives false.
        return documents.size() > 0 && documents.get(0).getLoadId() == id;
    }

    @Override
    @UiThread
    public void addDocumentToCurrentLoad(@Document.DocumentType int documentType)
    {
        Document newDoc = new Document();
        newDoc.setLoadId(loadsInterface.getCurrentLoad().id);
        newDoc.setDocumentType(documentType);
        documents.add(newDoc);
        currentDoc = newDoc;
    }

    @Override
    @UiThread
    public void addPageToCurrentDocument()
    {
        currentDoc.addPage();
    }

    @Override
    @UiThread
    public void removeAllDocuments()
    {
        documents.clear();
    }

    @Override
    @UiThread
    public void uploadDocuments()
    {
        // Each call gets its own copy of the list, and the documents are recorded on the current
        // load before uploading starts.
        uploaderInterface.setDocumentsToUpload(loadsInterface.getCurrentLoad().id,
                                                     getDocuments());
        loadsInterface.addLoadDocuments(loadsInterface.getCurrentLoad().id, getDocuments());
        uploaderInterface.startUploadingDocuments();
    }

    @Override
    @UiThread
    public void uploadDocumentsForTransferedLoad(long transferredLoadId)
    {
        // Unlike uploadDocuments, this records the documents on no load; it only stages them under
        // the given id and starts uploading.
        uploaderInterface.setDocumentsToUpload(transferredLoadId, getDocuments());
        uploaderInterface.startUploadingDocuments();
    }

    @Override
    @UiThread
    public void removeCurrentDocumentFromDocuments()
    {
        Iterator<Document> it = documents.iterator();
        while (it.hasNext())
        {
            Document document = it.next();
            // Matches on load id and type, the same fields that Document.equals compares; the
            // type's whole storage folder is deleted before the document leaves the list, and
            // currentDoc is cleared even when nothing matched.
            if (document.getLoadId() == currentDoc.getLoadId() && document.getDocumentType() == currentDoc.getDocumentType())
            {
                PhotoDocumentStorageValue photovalues = new PhotoDocumentStorageValue();
                photovalues.loadId = currentDoc.getLoadId();
                photovalues.documentType = currentDoc.getDocumentType();
                storage.deleteFolder(photovalues);
                it.remove();
                break;
            }
        }
        currentDoc = null;
    }

    @Override
    @UiThread
    public void removeCurrentDocumentCurrentPage()
    {
        PhotoDocumentStorageValue photovalues = new PhotoDocumentStorageValue();
        photovalues.loadId = currentDoc.getLoadId();
        photovalues.documentType = currentDoc.getDocumentType();
        // The highest page number is read before the page is removed, so the deleted file belongs
        // to the page that removeCurrentPage then drops.
        photovalues.pageNumber = currentDoc.totalPages();
        storage.deleteFile(photovalues);
        currentDoc.removeCurrentPage();
        if (currentDoc.totalPages() == 0)
        {
            // A document left with no pages is removed together with its folder, which also clears
            // currentDoc.
            removeCurrentDocumentFromDocuments();
        }
    }

    @Override
    @UiThread
    public void removeCurrentDocumentPage(int pageNumber)
    {
        // The order matters: the file is deleted under its old number, the later pages are
        // renumbered in memory, and their files are then renamed to match. Removing page 2 of
        // three deletes the file for page 2, and page 3 becomes page 2 still named "3.jpg" until
        // reorderPhotosInStorage renames it.
        deletePhoto(pageNumber);
        currentDoc.removePageInDocument(pageNumber);
        reorderPhotosInStorage(pageNumber);
        if (currentDoc.totalPages() == 0)
        {
            removeCurrentDocumentFromDocuments();
        }
    }

    @UiThread
    private void reorderPhotosInStorage(int startPageNum)
    {
        for (int index = startPageNum - 1; index < currentDoc.totalPages(); index++)
        {
            Page page = currentDoc.getPage(index);
            // Only pages whose number no longer matches the number in their file name are renamed;
            // page 2 named "3.jpg" is renamed by storage to page 2, takes the returned path and
            // becomes "2.jpg".
            if (page != null && page.pageNum != Integer.parseInt(page.fileName.replace(JPEG_EXTENSION, "")))
            {
                PhotoDocumentStorageValue photoValue = new PhotoDocumentStorageValue();
                photoValue.loadId = currentDoc.getLoadId();
                photoValue.documentType = currentDoc.getDocumentType();
                photoValue.pageNumber = page.pageNum;
                page.path = storage.renameDocument(photoValue, page.fileName);
                page.fileName = page.pageNum + JPEG_EXTENSION;
            }
        }
    }

    @UiThread
    @Override
    public int getCurrentDocumentType()
    {
        return currentDoc != null ? currentDoc.getDocumentType() : Document.DocumentType.MISCELLANEOUS_OTHER;
    }

    @UiThread
    @Override
    public int getCurrentDocumentTypePageCount()
    {
        return currentDoc.totalPages();
    }

    @UiThread
    @Override
    public ArrayList<Document> getDocuments()
    {
        ArrayList<Document> list = new ArrayList<>();
        list.addAll(documents);
        return list;
    }

    @Override
    @UiThread
    public ArrayList<Document> getDocumentsForCompletedLoad(long loadId)
    {
        // Groups the load's recorded rows into one document per load id and mapped type, with one
        // page per row in row order; two rows of the same type with pages "1" and "2" give a
        // single document of two pages.
        ArrayList<Document> list = new ArrayList<>();
        ArrayList<LoadDocument> loadDocumentArraylist = loadsInterface.getLoadDocuments(loadId);
        for (LoadDocument ld : loadDocumentArraylist)
        {
            int foundInIndex = existDocumentInList(list, ld);
            if (foundInIndex == -1)
            {
                Document doc = new Document();
                doc.setLoadId(ld.loadId);
                doc.setDocumentType(MappingUtils.getDocumentTypeInt(context, ld.documentType));
                // The row's page string serves as both the page number, through parseInt, and the
                // file name; no path is set, so hasPagesWithFile is false for these documents.
                Page page = new Page(Integer.parseInt(ld.page), ld.page);
                doc.addPage(page);
                list.add(doc);
            }
            else
            {
                Page page = new Page(Integer.parseInt(ld.page), ld.page);
                Document doc = list.get(foundInIndex);
                doc.addPage(page);
            }
        }
        return list;
    }

    @Override
    @UiThread
    public void updateDocumentsFromLoad(long loadId)
    {
        documents.clear();
        documents.addAll(getDocumentsForCompletedLoad(loadId));
    }

    private int existDocumentInList(ArrayList<Document> list, LoadDocument ld)
    {
        int response = -1;
        for (int i = 0; i < list.size(); i++)
        {
            Document d = list.get(i);
            if (d.getLoadId() == ld.loadId &&
                d.getDocumentType() == MappingUtils.getDocumentTypeInt(context, ld.documentType))
            {
                response = i;
                break;
            }
        }
        return response;
    }

    @Override
    @UiThread
    public ArrayList<Page> getDocumentPages()
    {
        ArrayList<Page> returnPageArray = new ArrayList<>(0);
        // Returns an empty list when no document is current or it has no pages, and otherwise a
        // copy of its pages.
        if (currentDoc != null && currentDoc.hasPages())
        {
            returnPageArray = currentDoc.getPages();
        }
        return returnPageArray;
    }

    @Override
    public int getDocumentsPagesCount()
    {
        int totalDocuments = 0;
        for (Document d : documents)
        {
            totalDocuments += d.totalPages();
        }
        return totalDocuments;
    }

    @Override
    @WorkerThread
    public void saveDocumentPhotoFile(@NonNull final byte[] bytes)
    {
        final PhotoDocumentStorageValue photoValues = new PhotoDocumentStorageValue();
        photoValues.loadId = currentDoc.getLoadId();
        photoValues.documentType = currentDoc.getDocumentType();
        // The file is saved under the current page count, so the page must already be added to the
        // current document; the thread then sets the path of that page, taken here, so a page or
        // document added or removed meanwhile does not change which page receives it.
        photoValues.pageNumber = currentDoc.totalPages();
        photoValues.docBitmapBytes = bytes;
        final Page page = currentDoc.getPage(photoValues.pageNumber - 1);
        // The file is written on a new thread, and the result comes back as a broadcast rather
        // than a return value: code 0 with the page's path set on success, or
        // UnableToSavePagePhotoToFile when storage returns no file.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                File dstFile = storage.saveDocumentToStorage(photoValues);
                if (dstFile != null)
                {
                    page.path = dstFile;
                    sendBroadcast("DocumentPagePhotoSaved", 0);
                }
                else
                {
                    sendBroadcast("DocumentPagePhotoSaved", ErrorCodes.UnableToSavePagePhotoToFile);
                }
            }
        });
        t.start();
    }

    private void sendBroadcast(String notificationsIdentifier, int error)
    {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    @UiThread
    public void addPageToCurrentDocument(int pageNumber, File photoPath)
    {
        // Only sets the file path of a page that was already added; pageNumber is 1-based, and a
        // number outside the page range makes setPath throw.
        currentDoc.setPath(pageNumber, photoPath);
    }

    @Override
    @UiThread
    public void deleteLastPhoto()
    {
        PhotoDocumentStorageValue photoValues = new PhotoDocumentStorageValue();
        photoValues.loadId = currentDoc.getLoadId();
        photoValues.documentType = currentDoc.getDocumentType();
        // Deletes the file of the highest-numbered page but leaves that page in the document,
        // unlike removeCurrentDocumentCurrentPage.
        photoValues.pageNumber = currentDoc.totalPages();
        storage.deleteFile(photoValues);
    }

    @Override
    @UiThread
    public void deletePhoto(int pageNum)
    {
        PhotoDocumentStorageValue photoValues = new PhotoDocumentStorageValue();
        photoValues.loadId = currentDoc.getLoadId();
        photoValues.documentType = currentDoc.getDocumentType();
        photoValues.pageNumber = pageNum;
        storage.deleteFile(photoValues);
    }

    @Override
    @UiThread
    public Bitmap getCurrentDocPagePhoto()
    {
        PhotoDocumentStorageValue photoValues = new PhotoDocumentStorageValue();
        photoValues.loadId = currentDoc.getLoadId();
        photoValues.documentType = currentDoc.getDocumentType();
        // Reads the bitmap of the highest-numbered page, the one that addPage() appended most
        // recently.
        photoValues.pageNumber = currentDoc.totalPages();
        return storage.getDocumentBitmapFromStorage(photoValues);
    }

    @Override
    public void removeAllNoActiveDocumentsFromStorage()
    {
        long activeLoadId = 0;
        long currentLoadId = 0;
        if (loadsInterface.getActiveLoad() != null)
        {
            activeLoadId = loadsInterface.getActiveLoad().id;
        }
        if (loadsInterface.getCurrentLoad() != null)
        {
            currentLoadId = loadsInterface.getCurrentLoad().id;
        }
        // A missing load leaves its id at 0; when both ids are 0, storage is not called.
        if (activeLoadId != 0 || currentLoadId != 0)
        {
            storage.deleteNoActiveOrCurrentLoadIdFolder(activeLoadId, currentLoadId);
        }
    }
}
