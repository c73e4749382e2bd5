/*
 * Pairs the camera screen's view with its presenter. The fragment calls the Presenter with
 * captured bytes, button presses and camera or permission failures. The Presenter answers through
 * View methods that show load data, flash state or an error, or move to another screen.
 */
package com.dalsato.mobilelogistics.userinterface.takephoto;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class TakePhotoContract {

    interface View extends BaseView {

        void showLoadData(@NonNull String documentTitle, @NonNull String loadDetailData);

        void goToViewPhoto();

        void goToSelectDocument();

        void goToDocumentPages();

        void showFlashEnabled();

        void showFlashDisabled();

        void showErrorMessage(@NonNull String errorMessage);

    }


    interface Presenter extends BasePresenter {

        void savePhoto(@NonNull byte[] imageData);

        void cameraError();

        void cancel();

        void flash();

        void cameraPermissionDenied();

        @Override
        void acknowledgeError();

    }
}
