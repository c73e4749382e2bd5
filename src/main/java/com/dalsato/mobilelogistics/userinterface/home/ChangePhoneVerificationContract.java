/*
 * Declares the verification step's presenter and view. The fragment calls next with the typed
 * code, back and logout. The presenter drives loading, the keyboard, the new-number display and
 * the closing dialog.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ChangePhoneVerificationContract {
    interface Presenter extends BasePresenter
    {
        void back();
        void next(String tfaCode);
        void logout();
    }

    interface View extends BaseView
    {
        void goBack();
        void hideSoftKeyboard();
        void showLoading();
        void hideLoading();
        void showDialog(ChangePhoneValues changePhoneValues);
        void showNewPhoneNumber(ChangePhoneValues changePhoneValues);
    }
}
