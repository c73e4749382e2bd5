/*
 * Declares back and next for the phone-change intro presenter, with a view that adds nothing to
 * BaseView.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ChangePhoneIntroContract {

    interface Presenter extends BasePresenter {
        void back();
        void next();
    }


    interface View extends BaseView {

    }
}
