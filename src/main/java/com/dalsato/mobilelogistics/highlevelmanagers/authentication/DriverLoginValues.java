/*
 * Caller-filled input for login and reset requests, which join phoneCountryNumber with the cleaned
 * phoneNumber.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class DriverLoginValues {
    public String phoneCountryNumber;
    public String phoneCountryCodeKey;
    public String phoneNumber;
    public String password;
}
