/*
 * Mutable holder for the registration form's raw text entries. The fragment fills it and the
 * presenter's register method validates it.
 */
package com.dalsato.mobilelogistics.userinterface.registration;

public final class DriverRegistrationFormValues {
  public String birthDay;
  public String firstName;
  public String lastName;
  public String mcNumber;
  public String password;
  public String passwordConfirmation;
  public String phoneCountryCodeKey;
  public String phoneCountryPrefix;
  public String phoneNumber;
}
