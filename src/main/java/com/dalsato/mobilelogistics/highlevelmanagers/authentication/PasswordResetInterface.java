/*
 * Password view: request a reset by phone, confirm it with the received code, read the temporary
 * password, then change it, checking progress through the status methods.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public interface PasswordResetInterface {

    void requestPasswordReset(final DriverLoginValues resetValues);
    boolean isLoginValidated();
    boolean isNotLogged();
    void postConfirmPasswordReset(String code);
    String getTemporaryPassword();

    boolean isPasswordChanged();
    void postChangePassword(DriverChangePasswordValues changePasswordValues);
}
