package com.dalsato.mobilelogistics.userinterface.cancelation;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Contract for business logic necessary for the cancellation screen
 */
public class CancellationContract {
    /**
     * Interface to be implemented by business logic
     */
    interface Presenter extends BasePresenter {
        /**
         * Start posting the cancellation acknowledgement
         */
        void acknowledge();
    }

    /**
     * Interface for view updates
     */
    interface View extends BaseView {
        /**
         * Updates the UI with the cancelled load data
         *
         * @param cancelledLoadValues The cancelled load data that will be displayed to the user
         */
        void showCancellationData(@NonNull CancelledLoadValues cancelledLoadValues);

        /**
         * Updates the UI with an error message
         *
         * @param message The error message that we will display as is
         */
        void showErrorMessage(@NonNull String message);

        /**
         * Updates the UI with the loading state
         */
        void showLoading();

        /**
         * Hides the error message when user acknowledges it
         */
        void hideErrorMessage();

        /**
         * Creates and starts the login activity due to securitytoken error from server
         */
        void goToLogin();

        /**
         * Returns user to the application's home screen after the cancellation acknowledgement
         */
        void goToHomeScreen();
    }
}
