/*
 * Pairs the registration code screen's view and presenter: the presenter receives the user's
 * submit, login and back actions and answers through the view's navigation, loading, keyboard and
 * error display calls.
 */
package com.dalsato.mobilelogistics.userinterface.registrationcode;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class RegistrationCodeContract
{
    interface View extends BaseView
    {
        void showValidationError(@NonNull String message);

        void showErrorMessage(String message);

        void hideValidationError();

        @Override
        boolean isActive();

        void goToLogin();

        void goToTutorial();

        void goBack();

        void hideSoftKeyboard();

        void showLoading();
    }

    interface Presenter extends BasePresenter
    {
        void submit(@NonNull String registrationCode);

        void login();

        void back();
    }
}
