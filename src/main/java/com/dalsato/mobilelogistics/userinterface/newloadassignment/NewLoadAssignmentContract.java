package com.dalsato.mobilelogistics.userinterface.newloadassignment;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Contract for business logic necessary for the new load assignment screen
 */
public class NewLoadAssignmentContract {
    /**
     * Interface to be implemented by business logic
     */
    interface Presenter extends BasePresenter {
        /**
         * Start posting the acceptance of the pending load
         */
        void accept();

        /**
         * Open the decline screen for the pending load
         */
        void decline();

        /**
         * Create and start the navigation application
         *
         * @param addressString The address information that will be used to populate the map
         */
        void destinationAddress(String addressString);
    }

    /**
     * Interface for view updates
     */
    interface View extends BaseView {
        /**
         * Updates the UI with the new assignment data
         *
         * @param newLoadAssignmentValues The new assignment data that will be displayed to the user
         */
        void showNewLoadAssignmentData(@NonNull NewLoadAssignmentValues newLoadAssignmentValues);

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
         * Returns user to the application's home screen after the load was accepted
         */
        void goToHomeScreen();

        /**
         * Starts the decline load screen
         */
        void goToDeclineLoad();

        /**
         * Start the external application with the address information to drive navigation
         *
         * @param addressString The address information passed to the navigation application
         */
        void showMap(@NonNull String addressString);
    }
}
