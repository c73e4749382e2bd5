/*
 * Callback pair carrying a discounts request's response text or an integer error code.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public interface DiscountsServiceDelegate {
    void notifyRequestDiscountsSuccess(String Response);
    void notifyRequestDiscountsError(int ErrorCode);
}
