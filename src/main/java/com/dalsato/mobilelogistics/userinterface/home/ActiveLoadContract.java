/*
 * Pairs the two sides of the active-load screen. The presenter drives the view through loading,
 * step, time, dialog and map calls. The view passes user actions back through the presenter
 * methods. The date and time strings travel as display text.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ActiveLoadContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void hideCurrentTime();

        /**
         * timeinMillis is the instant that the date and time strings describe; the view keeps it
         * as the starting point for its date and time pickers.
         */
        void showCurrentTitleTime(@NonNull String title, @NonNull String date, @NonNull String time, @NonNull long timeinMillis);

        void showCurrentTime(@NonNull String date, @NonNull String time, @NonNull long timeinMillis);

        void showCompleteStepDialog(@NonNull String title, @NonNull String text );

        void showStep(@NonNull ActiveLoadStep loadStep);

        void showMap(@NonNull String addressString);

        void showSwitchDialog();

        void onDialogPositiveClick(@NonNull DialogFragment dialog);
    }

    interface Presenter extends BasePresenter {

        /**
         * Takes the arrival/departure text as it is shown, in the form date, a space, then time.
         */
        void loadStepApplied(String currentTime);

        void destinationAddress(@NonNull String addressString);

        void loadStepPresent();

        void validateSelectedTime(String arrivalDepartureTime);

        void switchActiveLoad();

        void activeLoadStart();
    }


}
