/*
 * DiscountsManager implements this contract and reports results by local broadcast instead of a
 * return value.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.discounts;

import android.support.annotation.NonNull;

public interface DiscountsInterface {
    void postRequestInformation(@NonNull DiscountsInformationValues discountsInformationValues);
}
