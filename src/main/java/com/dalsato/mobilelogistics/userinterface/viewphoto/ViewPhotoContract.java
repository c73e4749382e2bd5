/*
 * Declares the interfaces that link the photo-review fragment and its presenter. The presenter
 * turns button actions into calls back on the view's show and navigation methods.
 */
package com.dalsato.mobilelogistics.userinterface.viewphoto;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ViewPhotoContract {

    /**
     * Implemented by ViewPhotoFragment, where each go method starts another activity and finishes
     * the current one.
     */
    interface View extends BaseView {
        void showPhoto(@NonNull Bitmap photo);
        void showLoadData(@NonNull String title, @NonNull String subtitle);
        void goBackToRetakePhoto();
        void goTakeNewPhoto();
        void goToDocumentPages();
    }

    interface Presenter extends BasePresenter {
        void addPage();
        void retake();
        void done();

    }

}
