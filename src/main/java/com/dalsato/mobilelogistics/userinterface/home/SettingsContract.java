/*
 * Defines the contract between the settings screen and its presenter: the presenter receives menu
 * actions such as change password, logout and the hidden-information request, and answers through
 * view methods that show values, loading state or hidden details.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class SettingsContract
{
    interface View extends BaseView
    {
        void showSettingsValues(SettingsValues settingsValues);

        void showLoading();

        void hideLoading();

        void showHiddenInformation(@NonNull HiddenInformationValues hiddenInformationValues);

        void goToSubmitFeedback();

        void gotToChangePhoneNumber();
    }

    interface Presenter extends BasePresenter
    {
        void changePassword();

        void changePhoneNumber();

        void hiddenInformation();

        void submitFeedback();

        void logout();
    }
}
