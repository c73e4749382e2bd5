package com.dalsato.mobilelogistics.lowlevelservices;

/***
 * Handles result from a request to DALSATO Notifications Services.
 */
public interface NotificationsServiceDelegate {

    void notifyRequestNotificationsSuccess(String response);

    /**
     * Receives an error code as an int.
     */
    void notifyRequestNotificationsError(int error);
}
