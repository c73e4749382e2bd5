/*
 * Pairs the view and presenter interfaces for the decline screen. The fragment implements View and
 * forwards user events (back, submit, reason selection) to the Presenter. The presenter drives the
 * view's loading, error, other-reason visibility and navigation in return.
 */
package com.dalsato.mobilelogistics.userinterface.declineload;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

import java.util.ArrayList;

public class DeclineLoadContract {

    interface View extends BaseView {

        void goBack();

        void goToHomeScreen();

        void goToLogin();

        void showErrorMessage(@NonNull String errorMessage);

        void hideErrorMessage();

        void hideLoading();

        void showOtherText();

        void hideOtherText();

        /**
         * Supplies the reasons shown in the spinner; submit reads the id of the item selected from
         * this list.
         */
        void showDeclineReasons(@NonNull ArrayList<SettingsDeclineReason> declineReasonList);

        void showLoading();
    }

    interface Presenter extends BasePresenter {

        void back();

        void submit(@NonNull DeclineFormValue formValues);

        /**
         * Receives the spinner index of the chosen reason, not the reason's id.
         */
        void reasonSelected(long position);

    }

}
