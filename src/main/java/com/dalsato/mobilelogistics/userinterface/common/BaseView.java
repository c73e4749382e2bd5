/*
 * Lets a presenter ask its view whether it is active.
 */
package com.dalsato.mobilelogistics.userinterface.common;

public interface BaseView {
    boolean isActive();
}
