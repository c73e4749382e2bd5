/*
 * Caller-filled passwords that postChangePassword copies into the request body.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class DriverChangePasswordValues {
    public String currentPassword;
    public String newPassword;
}
