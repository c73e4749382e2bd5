/*
 * Receives load call outcomes: body text on success, an HTTP code on error.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public interface LoadsServiceDelegate {

    void notifyRequestLoadsSuccess(String responseBody);
    void notifyRequestLoadsError(int errorHttp);
}
