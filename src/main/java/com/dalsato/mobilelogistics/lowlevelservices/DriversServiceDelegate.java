/*
 * Callback pair carrying a drivers request's response text or an integer error code.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public interface DriversServiceDelegate {
    void notifyRequestDriversSuccess(String Response);
    void notifyRequestDriversError(int ErrorCode);
}
