/*
 * Mutable holder for the phone, password and country values that prefill the sign-in dialog.
 */
package com.dalsato.mobilelogistics.userinterface.login;

final class LoginFormValues {

    public String phoneNumber;
    public String password;
    public String phoneCountryCodeKey;
    public String phoneCountryNumber;
}
