/*
 * Declares the Discounts screen's two halves: the presenter receives calls, info requests, form
 * submission and category picks, and the view shows categories, dialing, the form, the loading
 * state and success.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

/**
 * Defines the contracts between the view and presenter in the Discounts screen
 */
class DiscountsContract {

  interface Presenter extends BasePresenter {
    void callDiscounts();

    void moreInfo();

    /**
     * Takes the collected form fields for checking before they are sent.
     */
    void validateAndSubmit(@NonNull DiscountsFormValues discountsFormValues);

    void categorySelected(@NonNull String category);
  }

  interface View extends BaseView {

    void showFuel();

    void showTires();

    void showServices();

    void showOverview();

    /**
     * The presenter supplies the number to dial.
     */
    void goCallDiscounts(@NonNull String phoneNumber);

    void showMoreInfo();

    void hideSoftKeyboard();

    void showLoading();

    void hideLoading();

    void showDiscountsFormValues(@NonNull DiscountsFormValues values);

    void showSuccessDialog();
  }
}
