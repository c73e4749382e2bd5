package com.dalsato.mobilelogistics.highlevelmanagers.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

public interface StorageInterface {
    //Photo Document
    File saveDocumentToStorage(PhotoDocumentStorageValue photoDocumentToSave);

    /**
     * Problem photos are keyed by handling unit, not by load id and document type.
     */
    File saveProblemPhotoToStorage(String documentHandlingUnit, byte[] docBitmapBytes);

    /**
     * Lists the load id folders at the storage root; the two limits bound which ids are returned.
     */
    ArrayList<Integer> getRootLoadIdsFolders(long loadIdLimitA, long loadIdLimitB);

    boolean hasLoadIdFolder(long loadId);

    /**
     * Removes load id folders except the two given ids.
     */
    void deleteNoActiveOrCurrentLoadIdFolder(long activeLoadId, long preActiveLoadId);

    ArrayList<Integer> getDocumentTypesFolderForLoadId(long loadId);

    File getPageFilePath(long loadId, Integer documentType, String pageFileName);

    Bitmap getDocumentBitmapFromStorage(PhotoDocumentStorageValue photoDocumentToRetrieve);

    Bitmap getProblemPhotoBitmapFromStorage(File photoFile);

    void deleteFolder(PhotoDocumentStorageValue photoDocumentToDelete);

    void deleteLoadIdFolder(long loadId);

    void deleteFile(PhotoDocumentStorageValue photoDocumentToDelete);

    void deleteFile(File fileToDelete);

    void deleteFile(String fileName);

    /**
     * Returns the renamed file, since the stored name depends on newDocNoValue.
     */
    File renameDocument(PhotoDocumentStorageValue photoDocumentToBeRenamed, String newDocNoValue);

    boolean hasPhotosInStorageFolder();

    ArrayList<File> getProblemPhotoFiles();

    File copyReportProblemPhoto(String documentHandlingUnit, String fileName);

    ArrayList<String> getPagesFilesNamesOfDocument(long containerId, int documentType);
}
