/*
 * Presenter for the phone-change intro. Next and back only send navigation notifications with the
 * stored context, and onDestroy clears the view reference while keeping the context.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;

import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

public class ChangePhoneIntroPresenter implements ChangePhoneIntroContract.Presenter {

    Context context;
    private ChangePhoneIntroContract.View changePhoneIntroView;

    public ChangePhoneIntroPresenter(Context context, ChangePhoneIntroContract.View changePhoneIntroView) {
        this.changePhoneIntroView = changePhoneIntroView;
        this.context = context;
    }

    @Override
    public void onStart() {
    }


    public void next() {
        // Next opens the change-number form, and back returns to settings.
        HomeNavigationNotifications.gotoChangePhoneNumber(context);
    }

    public void back() {
        HomeNavigationNotifications.gotoSettings(context);
    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void onDestroy() {
        changePhoneIntroView = null;
    }
}
