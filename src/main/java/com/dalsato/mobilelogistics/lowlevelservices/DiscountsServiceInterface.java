/*
 * Contract for a discounts information request that takes a token, a timestamp, the carrier
 * details and a ServiceBrokerDelegate for the result.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;

public interface DiscountsServiceInterface {


    void discountsRequestInfo(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp,
                              @NonNull DiscountsInformationBody InformationBody, ServiceBrokerDelegate Delegate);

}
