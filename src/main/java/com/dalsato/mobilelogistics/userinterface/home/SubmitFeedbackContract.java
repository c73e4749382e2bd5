/*
 * Pairs the feedback screen's two user actions, sending a subject with comments and going back,
 * with the view calls the presenter uses to navigate, dismiss the keyboard and toggle loading.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class SubmitFeedbackContract {

    interface Presenter extends BasePresenter {

        void send(String subject, String comments);
        void back();

    }

    interface View extends BaseView {

        void goBack();

        void hideSoftKeyboard();

        void showLoading();

        void hideLoading();


    }
}
