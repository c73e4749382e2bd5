/*
 * Login-side view of AuthenticationManager: requests whose outcome arrives there as local
 * broadcasts rather than return values, plus session getters and status checks. Several members
 * are also declared by SessionInterface or PasswordResetInterface.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public interface LoginInterface {

    void requestLoginDriver(final DriverLoginValues loginValues);

    void postLogoutDriver();

    void postValidationCode(String code);

    String getFirebaseToken();

    void resetFirebaseToken(String token);

    String getToken();

    String getPhoneNumber();

    String getDriverFirstName();

    String getDriverLastName();

    boolean isLoginNotValidated();

    boolean isLoginValidated();

    boolean isResetPassword();

    boolean isResetPasswordConfirmed();

    boolean isResetPasswordCompleted();

    boolean isPasswordChanged();
}
