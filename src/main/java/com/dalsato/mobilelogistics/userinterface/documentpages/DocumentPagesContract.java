/*
 * Declares both sides of the document pages screen. The view shows a title, a subtitle and a grid
 * of page thumbnails, and can move to the documents summary or to taking a new photo. The
 * presenter handles adding, finishing and deleting pages.
 */
package com.dalsato.mobilelogistics.userinterface.documentpages;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.highlevelmanagers.documents.Page;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

import java.util.ArrayList;

/**
 * Interface for communication between the View and the Presenter in the Model-View-Presenter pattern.
 */
public class DocumentPagesContract {
    interface View extends BaseView {
        void showLoadData(@NonNull String documentTitle, @NonNull String loadDetailData);

        void showDocumentPagesThumbnails(@NonNull ArrayList<Page> pagesNumberValues);

        void goToDocumentsSummary();

        void goTakeNewPhoto();

        /**
         * Updates the adapter that showDocumentPagesThumbnails creates, so that method must run
         * first.
         */
        void refreshDocumentPagesThumbnails(@NonNull ArrayList<Page> pagesNumberValues);
    }

    interface Presenter extends BasePresenter {
        void addPage();

        void done();

        /**
         * Receives the number a Page reports through getPageNum, not its position in the grid.
         */
        void deletePage(int pageNumber);
    }
}
