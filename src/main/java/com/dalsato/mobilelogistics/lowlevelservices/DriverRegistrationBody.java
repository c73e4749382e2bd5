/*
 * Mutable holder of the phone, password, names, date of birth and mcid for registering a driver.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class DriverRegistrationBody {
    public String phone;
    public String password;
    public String firstName;
    public String lastName;
    public String dob;
    public String mcid;
}
