package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

import java.util.ArrayList;

/**
 * This specifies the contract between the views and the presenter.
 */
public class DocumentsSummaryContract {
    /**
     * This is the interface that all user interface classes for the upload
     *   documents workflow use
     *   to communicate with the presenter and display results.
     */
    interface View extends BaseView {
        /**
         * User interface displays the active Load data as a subtitle to the header.
         *
         * @param loadData - contains the data to display.
         */
        void showLoadData(String loadData);

        /**
         * User Interface displays the send button with the given text.
         * The text displayed depends on whether all workflow steps are complete or not.
         *
         * @param buttonText - text string to display on the button
         */
        void showButtonText(String buttonText);

        /**
         * User interface displays all documents data.
         *
         */
        void showDocumentsData();

        /**
         * This displays documents in a user readable form on a list within the view.
         * @param documentsList - contains the documents to display.
         */
        void showDocuments(ArrayList<Document> documentsList);

        /**
         * Change UI navigation to start upload document page flow.
         * @param documentType - the document type of the affected document.
         */
        void goToAddPages(int documentType);
    }

    /**
     * Interface that documents summary presenters implement to present documents
     *   summary data to  users.
     */
    interface Presenter extends BasePresenter {
        /**
         * Handle user request to send the documents.
         *
         */
        void sendToDALSATO();

        /**
         * Handle user request to add more pages to a specific document.
         *
         * @param documentType - identifies the document type for the document affected.
         */
        void addPage(int documentType);

        /**
         * Handle user request to add a document to the Load.
         */
        void addDocument();
    }
}
