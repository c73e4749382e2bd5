/*
 * Defines the view and presenter interfaces for reviewing a problem photo. The presenter handles
 * retake and use and answers through the view's showPhoto and its two navigation methods.
 */
package com.dalsato.mobilelogistics.userinterface.viewproblemphoto;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ViewProblemPhotoContract {

    interface View extends BaseView {
        void showPhoto(@NonNull Bitmap photo);
        void goBackToRetakePhoto();
        void goToReportProblem();
    }

    interface Presenter extends BasePresenter {
        void retake();
        void use();
    }

}
