/*
 * Declares file storage for document page photos and problem photos. Document pages are addressed
 * by a PhotoDocumentStorageValue or by load id, document type and page file name, while problem
 * photos use file names and File objects. Methods save byte arrays to files, list folder ids and
 * page file names, read files back as bitmaps, and rename, copy or delete files and folders.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

public interface StorageInterface {
    //Photo Document
    File saveDocumentToStorage(PhotoDocumentStorageValue photoDocumentToSave);

    /**
     * Problem photos are keyed by file name, not by load id and document type.
     */
    File saveProblemPhotoToStorage(String photoFileName, byte[] docBitmapBytes);

    ArrayList<Integer> getRootLoadIdsFolders(long loadIdLimitA, long loadIdLimitB);

    boolean hasLoadIdFolder(long loadId);

    void deleteNoActiveOrCurrentLoadIdFolder(long activeLoadId, long preActiveLoadId);

    ArrayList<Integer> getDocumentTypesFolderForLoadId(long loadId);

    File getPageFilePath(long loadId, Integer documentType, String pageFileName);

    Bitmap getDocumentBitmapFromStorage(PhotoDocumentStorageValue photoDocumentToRetrieve);

    Bitmap getProblemPhotoBitmapFromStorage(File photoFile);

    void deleteFolder(PhotoDocumentStorageValue photoDocumentToDelete);

    void deleteLoadIdFolder(long loadId);

    void deleteFile(PhotoDocumentStorageValue photoDocumentToDelete);

    /**
     * Three deleteFile overloads take a document value, a File or a file name, so callers can
     * delete a file with whichever of these they hold.
     */
    void deleteFile(File fileToDelete);

    void deleteFile(String fileName);

    /**
     * Returns the renamed file, since its new name comes from the page number.
     */
    File renameDocument(PhotoDocumentStorageValue photoDocumentToBeRenamed, String currentFileName);

    boolean hasPhotosInStorageFolder();

    ArrayList<File> getProblemPhotoFiles();

    File copyReportProblemPhoto(String photoFileName, String sourcePath);

    ArrayList<String> getPagesFilesNamesOfDocument(long loadId, int documentType);
}
