/*
 * Holds the phone plus the old and new passwords for a password change.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class DriverChangePasswordBody {
    public String phone;
    public String oldPassword;
    public String newPassword;
}
