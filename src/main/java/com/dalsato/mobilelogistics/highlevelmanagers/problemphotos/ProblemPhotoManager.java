/*
 * Keeps the photos of a problem report as an in-memory list of entries whose files live in
 * StorageInterface, plus the report's comments and two completion flags. A camera photo takes two
 * calls: addPhotoFromCamera creates a timestamp-named entry and makes it current, then
 * saveProblemPhotoFile writes its bytes on a new thread. The save then broadcasts
 * "ProblemsPhotoSaved" with 0 on success or 6000 when storage returns no path. A gallery photo is
 * copied into storage at once under a fresh timestamp name. Removal deletes the file before
 * dropping the entry.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.problemphotos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.highlevelmanagers.storage.StorageInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ProblemPhotoManager implements ProblemPhotoInterface {

    /**
     * Names have one-second resolution, so two photos added in the same second share a file name,
     * and removePhoto then removes only the first of them.
     */
    private static final String PHOTO_FILE_NAME_FORMAT = "yyyyMMdd_HHmmss";
    private static final String JPEG_EXTENSION = ".jpg";
    private static final String ERROR_CODE_KEY = "ERROR_CODE";

    private final Context context;
    private StorageInterface storage;
    private List<ProblemPhoto> photos;
    /**
     * The last added photo; it is null until the first add and is not cleared when that photo is
     * removed, yet removeCurrentPhoto, saveProblemPhotoFile and getCurrentProblemPhoto all
     * dereference it.
     */
    private ProblemPhoto currentPhoto;
    private String comments;
    private boolean completedAssignment;
    private boolean completedAssignmentSelected;

    public ProblemPhotoManager(@NonNull final Context context,
                               @NonNull final StorageInterface storageInterface) {
        this.context = context;
        this.storage = storageInterface;
        this.photos = new ArrayList<>(0);
        this.comments = null;
        this.completedAssignmentSelected = false;
        this.completedAssignment = false;
    }

    /**
     * Builds one entry per file the storage folder lists, each tagged with the given loadId and
     * named after its file; returns an empty list when the folder holds no photos.
     */
    private List<ProblemPhoto> createPhotosFromStorage(final long loadId) {
        List<ProblemPhoto> problemPhotos = new ArrayList<>(0);

        if (storage.hasPhotosInStorageFolder()) {
            final ArrayList<File> photoFiles = storage.getProblemPhotoFiles();
            for (final File photoFile : photoFiles) {
                final ProblemPhoto newPhoto = new ProblemPhoto(loadId, photoFile.getName());
                newPhoto.setPath(photoFile);
                problemPhotos.add(newPhoto);
            }
        }

        return problemPhotos;
    }

    @Override
    public void updatePhotosFromStorage(final long loadId) {
        // Replaces the list outright, so entries that have no file yet, such as a camera photo not
        // yet saved, are dropped.
        photos = createPhotosFromStorage(loadId);
    }

    @Override
    public void addPhotoFromCamera(final long loadId) {
        final SimpleDateFormat format = new SimpleDateFormat(PHOTO_FILE_NAME_FORMAT, Locale.getDefault());
        final Date now = new Date();
        final String fileName = format.format(now) + JPEG_EXTENSION;
        currentPhoto = new ProblemPhoto(loadId, fileName);
        // The entry is listed before any file exists; its path stays unset until
        // saveProblemPhotoFile or a gallery copy supplies one.
        photos.add(currentPhoto);
    }

    @Override
    public void addPhotoFromGallery(final long loadId, @NonNull final String currentPath) {
        addPhotoFromCamera(loadId);
        currentPhoto.setPath(storage.copyReportProblemPhoto(currentPhoto.getFilename(), currentPath));
    }

    @Override
    public void removePhoto(@NonNull final String photoFileName) {
        // Stops at the first name match, deleting its file before removing the entry; an unknown
        // name leaves the list untouched.
        for (Iterator<ProblemPhoto> it = photos.iterator(); it.hasNext(); ) {
            ProblemPhoto photo = it.next();
            if (photo.getFilename().equals(photoFileName)) {
                storage.deleteFile(photo.getPath());
                it.remove();
                break;
            }
        }
    }

    @Override
    public ArrayList<ProblemPhoto> getPhotos() {
        // Returns a copy of the list so callers cannot add or remove entries, though the
        // ProblemPhoto objects themselves are shared.
        final ArrayList<ProblemPhoto> returnPhotoArray = new ArrayList<>(0);
        returnPhotoArray.addAll(photos);
        return returnPhotoArray;
    }

    @Override
    public void saveProblemPhotoFile(@NonNull final byte[] bytes) {
        // Runs on a new thread; the photo is taken here, so one added before the save ends does
        // not change which photo is saved.
        final ProblemPhoto photo = currentPhoto;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                photo.setPath(storage.saveProblemPhotoToStorage(photo.getFilename(), bytes));
                // A null path from storage marks a failed write and is reported as code 6000.
                if (photo.getPath() != null) {
                    sendBroadcast("ProblemsPhotoSaved", 0);
                } else {
                    sendBroadcast("ProblemsPhotoSaved", 6000);
                }
            }
        });
        t.start();
    }

    @Override
    public Bitmap getCurrentProblemPhoto() {
        return storage.getProblemPhotoBitmapFromStorage(currentPhoto.getPath());
    }

    private void sendBroadcast(@NonNull final String notificationsIdentifier, int error) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void removeCurrentPhoto() {
        removePhoto(currentPhoto.getFilename());
    }

    @Override
    public boolean hasAnyPhoto() {
        return photos.size() > 0;
    }

    @Override
    public void removeAllPhotos() {
        // Deletes each file before clearing the list; the form values and currentPhoto are left as
        // they are.
        for (ProblemPhoto photo : photos) {
            storage.deleteFile(photo.getPath());
        }
        photos.clear();
    }

    @Override
    public boolean isCompletedAssignmentSelected() {
        return completedAssignmentSelected;
    }

    @Override
    public void setCompletedAssignmentSelected(boolean completedAssignmentSelected) {
        this.completedAssignmentSelected = completedAssignmentSelected;
    }

    @Override
    public boolean isCompletedAssignment() {
        return completedAssignment;
    }

    @Override
    public void setCompletedAssignment(boolean completedAssignment) {
        this.completedAssignment = completedAssignment;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public void setComments(@NonNull String comments) {
        this.comments = comments;
    }

    @Override
    public void resetFormValues() {
        // Clears only the form fields; the photo list and its files are kept.
        this.comments = null;
        this.completedAssignment = false;
        this.completedAssignmentSelected = false;
    }

}
