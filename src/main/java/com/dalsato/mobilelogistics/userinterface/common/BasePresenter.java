/*
 * Lifecycle and error-acknowledgement calls that each screen presenter implements.
 */
package com.dalsato.mobilelogistics.userinterface.common;

public interface BasePresenter {
    void onStart();
    void onDestroy();
    void acknowledgeError();
}
