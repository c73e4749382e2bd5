/*
 * Links the upload-documents screen's three actions (add a document, continue without one, or go
 * back) to the view calls that show load text and toggle the back button.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class UploadDocumentsContract {

    interface Presenter extends BasePresenter {

        void addDocument();

        void noDocument();

        void back();
    }

    interface View extends BaseView {

        void showLoadData(String loadData);

        void hideBackButton();

        void showBackButton();
    }
}
