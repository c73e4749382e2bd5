/*
 * Copies a registration form's values, field by field, into the object that DriverManager reads to
 * build its request.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.driver;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.registration.DriverRegistrationFormValues;

public final class DriverRegistrationValues {
    /**
     * The prefix, birthday and MC number fields are package-private, so only code in this package,
     * such as DriverManager, can read them.
     */
    String phoneCountryPrefix;
    public String phoneCountryCodeKey;
    public String phoneNumber;
    String birthDay;
    String mcNumber;
    public String firstName;
    public String lastName;
    public String password;

    public DriverRegistrationValues(@NonNull DriverRegistrationFormValues formValues) {
        firstName = formValues.firstName;
        lastName = formValues.lastName;
        phoneCountryPrefix = formValues.phoneCountryPrefix;
        phoneCountryCodeKey = formValues.phoneCountryCodeKey;
        phoneNumber = formValues.phoneNumber;
        birthDay = formValues.birthDay;
        mcNumber = formValues.mcNumber;
        password = formValues.password;
    }
}
