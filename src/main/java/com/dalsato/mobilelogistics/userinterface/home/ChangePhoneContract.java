/*
 * Declares the presenter and view methods for the change-phone screen: navigation back, validating
 * and confirming the entered numbers, and the loading, keyboard and confirmation-dialog hooks.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ChangePhoneContract {

    interface Presenter extends BasePresenter {
        void back();
        /**
         * Both methods take the form values gathered by the view.
         */
        void validate(ChangePhoneValues changePhoneValues);
        void confirm(ChangePhoneValues changePhoneValues);
    }


    interface View extends BaseView {
        void showLoading();
        void hideLoading();

        void hideSoftKeyboard();

        void showDialog();
    }
}
