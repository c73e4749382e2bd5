/*
 * Input to postPhoneChange holding the current and new phone parts; AuthenticationManager keeps
 * the object and writes the server's tfaCode into it.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class DriverPhoneChangeValues {
    public String currentPhoneCountryNumber;
    public String currentPhoneCountryCodeKey;
    public String currentPhoneNumber;
    public String newPhoneCountryNumber;
    public String newPhoneCountryCodeKey;
    public String newPhoneNumber;

    /**
     * Filled in by AuthenticationManager after the change request succeeds, not by the caller.
     */
    public String tfaCode;
}
