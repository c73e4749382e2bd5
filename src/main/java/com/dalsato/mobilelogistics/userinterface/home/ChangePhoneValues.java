/*
 * Holds the current and new country id and number, plus verificationNumber.
 */
package com.dalsato.mobilelogistics.userinterface.home;

public class ChangePhoneValues {
    public String currentPhoneCountryId;
    public String currentPhoneNumber;
    public String newPhoneCountryId;
    public String newPhoneNumber;

    public String verificationNumber;
}
