/*
 * Defines what the document-type screen and its presenter exchange: photo and back actions one
 * way, and the load subtitle and a jump to the camera the other.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;
import com.dalsato.mobilelogistics.userinterface.common.DocumentTypeValue;

public class SelectDocumentContract {

    interface Presenter extends BasePresenter {
        void takePhoto(DocumentTypeValue documentType);
        void back();

    }

    interface View extends BaseView {
        void goToTakePhoto();
        void showLoadData(String loadDetailData);
    }
}
