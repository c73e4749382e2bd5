/*
 * Declares the contract between the change-password screen and its presenter: the view offers
 * loading, keyboard and back-navigation hooks, and the presenter receives back presses and the
 * submitted form values.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.changepassword.ChangePasswordFormValues;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class SettingsChangePasswordContract
{
    interface View extends BaseView
    {
        void showLoading();

        void hideLoading();

        void goBack();

        void hideSoftKeyboard();
    }

    interface Presenter extends BasePresenter
    {
        void back();

        void done(@NonNull ChangePasswordFormValues changePasswordFormValues);
    }
}
