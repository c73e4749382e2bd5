package com.dalsato.mobilelogistics.lowlevelservices;

/***
 * Handles result from a request to DALSATO Settings Services.
 */
public interface SettingsServiceDelegate {

    void notifyRequestSettingsSuccess(String response);

    /**
     * Receives the HTTP status, or -2 when the request failed before any response.
     */
    void notifyRequestSettingsError(int error);
}
