/*
 * Plain holder for the phone entry that the fragment collects and the presenter copies into a
 * reset request.
 */
package com.dalsato.mobilelogistics.userinterface.forgotpassword;

final class ForgotPasswordFormValues {
    public String phoneNumber;
    public String phoneCountryCodeKey;
    public String phoneCountryPrefix;
}
