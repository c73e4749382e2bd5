package com.dalsato.mobilelogistics.userinterface.changepassword;

/**
 * Bundles together user inputs for password change from initial login.
 */
public final class ChangePasswordFormValues {
    /**
     * Fields are filled from the edit texts, so an empty field is an empty string, not null.
     */
    public String currentPassword;
    public String newPassword;
    public String verifyNewPassword;
}
