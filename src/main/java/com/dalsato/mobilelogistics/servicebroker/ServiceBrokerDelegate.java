/*
 * Receives SendRequest's outcome: the body on 2xx, else an error code.
 */
package com.dalsato.mobilelogistics.servicebroker;

public interface ServiceBrokerDelegate {
    public void notifyRequestSuccess(String json);
    public void notifyRequestError(int errorCode);
}
