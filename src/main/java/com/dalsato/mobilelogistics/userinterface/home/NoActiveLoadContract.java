/*
 * Defines what the no-active-load screen and its presenter exchange: three navigation actions one
 * way, and the driver name and assignment badge count the other.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class NoActiveLoadContract {

    interface Presenter extends BasePresenter {
        void assignments();

        void discounts();

        void settings();
    }

    interface View extends BaseView {

        void setDriverName(String driverFullName);

        void setBadgeCount(int size);
    }

}
