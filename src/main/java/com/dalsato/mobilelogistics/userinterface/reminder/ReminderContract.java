package com.dalsato.mobilelogistics.userinterface.reminder;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/*---------------------------------------------------------------------------
 *
 * Contract is the MVP contract for the reminder screen.
 *
 *---------------------------------------------------------------------------
 */

public class ReminderContract
{
    /**
     * Callbacks the presenter uses to drive the reminder screen and its navigation.
     */
    interface View extends BaseView
    {
        void showErrorMessage(@NonNull String message);

        void hideErrorMessage();

        void goToHomeScreen();

        void goToLogin();

        void goToLoadTransfer();

        void goToNewLoadAssignment();

        void goToCancellation();

        void showLoading();

        /**
         * The dialog's result comes back through onDialogPositiveClick or onDialogNegativeClick.
         */
        void showAllowPushDialog();
    }

    /**
     * Actions the reminder screen forwards to its presenter.
     */
    interface Presenter extends BasePresenter
    {
        void reminderContinue();

        /**
         * Called when the user declines notifications in the dialog, or comes back from Settings.
         */
        void continueAfterDialog();
    }
}
