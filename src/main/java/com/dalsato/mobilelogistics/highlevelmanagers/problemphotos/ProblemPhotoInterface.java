/*
 * Contract for the photos attached to a problem report for a load, which are added from the camera
 * or gallery and removed singly or all at once, and for the report's comments and two completion
 * flags. Saving photo bytes is marked for a worker thread, and reading the current photo as a
 * bitmap is marked for the UI thread.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.problemphotos;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;

public interface ProblemPhotoInterface {
    void updatePhotosFromStorage(long loadId);

    void addPhotoFromCamera(long loadId);

    void addPhotoFromGallery(long loadId, @NonNull String currentPath);

    void removePhoto(@NonNull String photoFileName);

    void removeCurrentPhoto();

    void removeAllPhotos();

    ArrayList<ProblemPhoto> getPhotos();

    boolean hasAnyPhoto();

    @WorkerThread
    void saveProblemPhotoFile(@NonNull byte[] bytes);

    @UiThread
    Bitmap getCurrentProblemPhoto();

    boolean isCompletedAssignmentSelected();

    void setCompletedAssignmentSelected(boolean completedAssignmentSelected);

    boolean isCompletedAssignment();

    void setCompletedAssignment(boolean completedAssignment);

    String getComments();

    void setComments(@NonNull String comments);

    void resetFormValues();
}
