/*
 * Drives the problem-photo review screen from the application-wide problem photo and load
 * managers. onStart arms a one-shot flag and shows the current problem photo. use navigates to the
 * report screen at most once per start, and retake replaces the current photo before going back.
 */
package com.dalsato.mobilelogistics.userinterface.viewproblemphoto;

import android.content.Context;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhotoInterface;

class ViewProblemPhotoPresenter implements ViewProblemPhotoContract.Presenter {
    private static final String TAG = "ViewProblemPhotoPresenter";
    private LoadsInterface loads;
    private ProblemPhotoInterface photos;

    private ViewProblemPhotoContract.View viewProblemPhotoView;

    private Context context;

    /**
     * Package-private and false by default, so use() does nothing until onStart has set it to
     * true.
     */
    boolean firstClick;

    ViewProblemPhotoPresenter(Context context, ViewProblemPhotoContract.View photoView) {
        viewProblemPhotoView = photoView;
        this.context = context;

        loads = MobileLogisticsApplication.instance.getLoadInterface();
        photos = MobileLogisticsApplication.instance.getProblemPhotoInterface();
    }

    @Override
    public void retake() {
        // The current photo is removed before a new camera entry is added for the active load's
        // id, and the view then returns to the previous screen.
        photos.removeCurrentPhoto();
        photos.addPhotoFromCamera(loads.getActiveLoad().id);
        viewProblemPhotoView.goBackToRetakePhoto();
    }

    @Override
    public void use() {
        // Guard against issues associated with multiple repeated clicks on the "use" button
        if(firstClick) {
            firstClick = false;
            viewProblemPhotoView.goToReportProblem();
        }
    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void onStart() {
        // Guard against multiple repeated clicks on the "use" button
        firstClick = true;
        viewProblemPhotoView.showPhoto(photos.getCurrentProblemPhoto());
    }

    @Override
    public void onDestroy() {
        // Drops the view reference set in the constructor; the fragment calls this from
        // onDestroyView.
        viewProblemPhotoView = null;
    }
}
