/*
 * Two-step phone change: postPhoneChange sends the request and keeps the values,
 * postConfirmChangePhone sends the code, and the getters read the kept values.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public interface PhoneChangeInterface {
    void postPhoneChange(DriverPhoneChangeValues driverPhoneChangeValues);

    void postConfirmChangePhone(String code);

    String getNewPhoneNumber();

    String getNewPhoneCountryNumber();

    String getOldPhoneNumber();

    String getOldPhoneCountryNumber();

    String getPhoneChangeValidationCode();
}
