package com.dalsato.mobilelogistics.userinterface.resetpassword;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public class ResetPasswordContract {

    /**
     * The view side needs only to report whether it is attached and to open login.
     */
    interface View extends BaseView {

        boolean isActive();

        void goToLogin();
    }

    /**
     * Login is the only user action on this screen.
     */
    interface Presenter extends BasePresenter {

        void login();
    }
}
