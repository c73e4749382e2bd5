/*
 * Pairs the two roles of the forgot-password screen: the fragment implements View and forwards
 * clicks to Presenter, which validates input, starts the reset and calls back into View for
 * navigation, errors, keyboard and loading state.
 */
package com.dalsato.mobilelogistics.userinterface.forgotpassword;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ForgotPasswordContract {

    interface View extends BaseView {

        void goToLogin();

        void goToValidationCode();

        void goBack();

        void showValidationError(@NonNull String errorMessage);

        void showErrorMessage(@NonNull String errorMessage);

        void hideValidationError();

        void hideSoftKeyboard();

        void showLoading();
    }

    /**
     * acknowledgeError, onStart and onDestroy, which the fragment and presenter use, are not
     * declared here and so come from BasePresenter.
     */
    interface Presenter extends BasePresenter {

        void login();

        void resetPassword(@NonNull ForgotPasswordFormValues forgotPasswordFormValues);

        void back();
    }
}
