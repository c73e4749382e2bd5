/*
 * Runs the driver account flows (login, code validation, logout, password reset and change, phone
 * change) by sending each request through the injected DriversServiceInterface and handling the
 * reply in an anonymous DriversServiceDelegate. Success callbacks record the result, mostly in the
 * AppSession built at construction (token, names, phone parts, status), and every flow then sends
 * a local broadcast whose action names the flow and whose ERROR_CODE extra is 0 on success or a
 * mapped error code. An error that maps to TokenExpired logs the session out before that
 * broadcast. The remaining methods read or set session values or compare the session status, and
 * the phone-change getters read values kept by postPhoneChange, so they need it to have run first.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.lowlevelservices.DriverChangePasswordBody;
import com.dalsato.mobilelogistics.lowlevelservices.DriverChangePhoneBody;
import com.dalsato.mobilelogistics.lowlevelservices.DriversServiceDelegate;
import com.dalsato.mobilelogistics.lowlevelservices.DriversServiceInterface;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

/**
 * One instance serves all four interfaces, and members declared by more than one of them
 * (getToken, getPhoneNumber, isLoginValidated, isPasswordChanged and others) share a single body
 * here.
 */
public final class AuthenticationManager implements LoginInterface, SessionInterface, PasswordResetInterface, PhoneChangeInterface {

    private static final String TAG = "AuthenticationManager";

    /**
     * Every network request goes through this service, and its outcome comes back only through the
     * delegate passed with the request.
     */
    private final DriversServiceInterface driversServiceInterface;

    /**
     * All token, profile, phone, Firebase and status reads and writes go through this one
     * AppSession, so the flows see each other's results.
     */
    private AppSession session;
    private final Context context;

    /**
     * Last parsed server replies; of these only confirmPasswordResetResponse is read outside its
     * own callback, by getTemporaryPassword.
     */
    private LoginResponse loginResponse;
    private PasswordResetResponse passwordResetResponse;
    private ConfirmPasswordResetResponse confirmPasswordResetResponse;
    /**
     * Null until postPhoneChange runs, and postConfirmChangePhone and the phone-change getters
     * dereference it.
     */
    private DriverPhoneChangeValues driverPhoneChangeValues;

    /**
     * Extra key under which receivers of the broadcasts read the int outcome, 0 for success.
     */
    private static String ERROR_CODE_KEY = "ERROR_CODE";

    public AuthenticationManager(final Context context, DriversServiceInterface driversServiceManager) {
        this.context = context;
        this.driversServiceInterface = driversServiceManager;

        // The session is created from the context once, here, and is never reassigned afterwards.
        this.session = new AppSession(this.context);

        // Logs only whether a token is present, never its value.
        Log.d("Session Token", session.getSessionToken() != null ? "set" : "not set");
        driverPhoneChangeValues = null;
    }

    @Override
    public void requestLoginDriver(final DriverLoginValues loginValues) {

        // The server receives the country number joined to the cleaned number, e.g. "52" and a
        // number that cleans to "12345" give "5212345".
        String phone = loginValues.phoneCountryNumber + FormattingUtils.cleanPhoneNumber(loginValues.phoneNumber);

        this.driversServiceInterface.driversLogin(phone, loginValues.password, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(String data) {
                AuthenticationManager.this.loginResponse = new com.google.gson.Gson().fromJson(data, LoginResponse.class);

                // Reports the login attempt to Answers analytics; the error callback does the same
                // with success false.
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("driversLogin")
                        .putSuccess(true));

                // Later requests send this token, and getTfaCode returns the stored code.
                session.setSessionToken(loginResponse.sessionToken);
                session.setTfaCode(loginResponse.tfaCode);

                session.setFirstName(loginResponse.firstName);
                session.setLastName(loginResponse.lastName);
                // The phone parts are stored separately and uncleaned, so later flows rebuild the
                // combined phone from them and the UI can show them as entered.
                session.setPhoneNumber(loginValues.phoneNumber);
                session.setCountryNumber(loginValues.phoneCountryNumber);
                session.setCountryCodeKey(loginValues.phoneCountryCodeKey);
                // Copies the application's current Firebase token into the session at each
                // successful login.
                session.setFirebaseToken(MobileLogisticsApplication.instance.getFireBaseToken());
                session.setFirstName(loginResponse.firstName);

                Log.d(TAG, "Session token received");

                // a login after a confirmed reset completes it; any other login waits for its validation code
                if (session.getStatus() == AppSession.Status.PASSWORD_RESET_COMPLETED || session.getStatus() == AppSession.Status.PASSWORD_RESET_CONFIRMED ) {
                    session.setStatusLoggedIn();

                } else {
                    session.setStatusLoggedIn();
                }

                // 0 tells LoginDriver receivers the login succeeded.
                AuthenticationManager.this.sendBroadcast("LoginDriver", 0);
            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                // Login, logout, validation and both phone-change calls all map HTTP codes with
                // getDriverLoginError.
                int notificationError = Errors.getDriverLoginError(httpCode);

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("driversLogin")
                        .putSuccess(false));


                // Logging out before the broadcast means receivers already see a logged-out
                // session.
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("LoginDriver", notificationError);
            }
        });

    }

    @Override
    public void postLogoutDriver() {

        // Sends the current session token; the local session is cleared only on success or on a
        // TokenExpired error, so other errors leave it logged in.
        this.driversServiceInterface.driversLogout(session.getSessionToken(), new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(String data) {

                session.setSessionLogout();

                AuthenticationManager.this.sendBroadcast("LogoutDriver", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int notificationError = Errors.getDriverLoginError(httpCode);

                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }

                AuthenticationManager.this.sendBroadcast("LogoutDriver", notificationError);
            }
        });
    }

    @Override
    public void postValidationCode(String code) {

        // Removes only space characters, e.g. "12 34" becomes "1234"; tabs or other whitespace
        // stay, unlike in postConfirmChangePhone.
        String codeStripped = code.replace(" ", "");

        // Validation uses the token stored by the preceding successful login.
        this.driversServiceInterface.driversValidateToken(session.getSessionToken(), codeStripped, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(final String data) {
                // On success the session moves to its validated-code status before receivers are
                // told.
                session.setStatusValidationCodeOk();
                AuthenticationManager.this.sendBroadcast("ValidationCode", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int notificationError = Errors.getDriverLoginError(httpCode);
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("ValidationCode", notificationError);
            }
        });

    }

    @Override
    public void requestPasswordReset(final DriverLoginValues loginValues) {

        // The phone is built the same way as in requestLoginDriver.
        String phone = loginValues.phoneCountryNumber + FormattingUtils.cleanPhoneNumber(loginValues.phoneNumber);

        this.driversServiceInterface.driversResetPassword(phone, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(String data) {

                AuthenticationManager.this.passwordResetResponse = new com.google.gson.Gson().fromJson(data, PasswordResetResponse.class);

                // The phone parts are stored here so postConfirmPasswordReset can rebuild the
                // phone from the session without the caller passing it again.
                AuthenticationManager.this.session.setStatusPasswordReset();
                session.setPhoneNumber(loginValues.phoneNumber);
                session.setCountryNumber(loginValues.phoneCountryNumber);
                session.setCountryCodeKey(loginValues.phoneCountryCodeKey);

                // The reset reply's tfaCode overwrites any code stored by an earlier login.
                session.setTfaCode(AuthenticationManager.this.passwordResetResponse.tfaCode);

                AuthenticationManager.this.sendBroadcast("ResetPasswordRequest", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                // Reset requests use their own error mapping, getDriverPasswordResetError.
                int notificationError = Errors.getDriverPasswordResetError(httpCode);
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("ResetPasswordRequest", notificationError);
            }

        });

    }

    @Override
    public void postConfirmPasswordReset(String code) {

        String codeStripped = code.replace(" ", "");
        // Rebuilds the phone from the session, which holds the parts saved by requestPasswordReset
        // or by the last login.
        String phone = session.getCountryNumber() + FormattingUtils.cleanPhoneNumber(session.getPhoneNumber());

        this.driversServiceInterface.driversConfirmPasswordReset(phone, codeStripped, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(final String data) {

                // Kept so getTemporaryPassword can return its newPassword.
                AuthenticationManager.this.confirmPasswordResetResponse = new com.google.gson.Gson().fromJson(data, ConfirmPasswordResetResponse.class);

                AuthenticationManager.this.session.setStatusPasswordResetConfirmed();

                AuthenticationManager.this.sendBroadcast("ResetPasswordConfirm", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                // Confirming a reset and changing the password share
                // getDriverChangePasswordErrors.
                int notificationError = Errors.getDriverChangePasswordErrors(httpCode);
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("ResetPasswordConfirm", notificationError);
            }
        });
    }

    @Override
    public void postChangePassword(DriverChangePasswordValues changePasswordValues) {

        DriverChangePasswordBody driverChangePasswordBody = new DriverChangePasswordBody();
        // The phone comes from the session, so a login or reset request must have stored it first.
        driverChangePasswordBody.phone = session.getCountryNumber() + FormattingUtils.cleanPhoneNumber(session.getPhoneNumber());
        driverChangePasswordBody.oldPassword = changePasswordValues.currentPassword;
        driverChangePasswordBody.newPassword = changePasswordValues.newPassword;

        this.driversServiceInterface.driversChangePassword(session.getSessionToken(), driverChangePasswordBody, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(final String data) {

                AuthenticationManager.this.session.setStatusPasswordChanged();

                AuthenticationManager.this.sendBroadcast("ChangePassword", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int notificationError = Errors.getDriverChangePasswordErrors(httpCode);
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("ChangePassword", notificationError);
            }
        });
    }

    @Override
    public void postPhoneChange(final DriverPhoneChangeValues driverPhoneChangeValues) {
        // The values are kept before the request is sent, so the getters and
        // postConfirmChangePhone see them even if the request fails.
        this.driverPhoneChangeValues = driverPhoneChangeValues;

        DriverChangePhoneBody driverChangePhoneBody = new DriverChangePhoneBody();
        driverChangePhoneBody.newPhone = driverPhoneChangeValues.newPhoneCountryNumber + FormattingUtils.cleanPhoneNumber(driverPhoneChangeValues.newPhoneNumber);
        driverChangePhoneBody.oldPhone = driverPhoneChangeValues.currentPhoneCountryNumber + FormattingUtils.cleanPhoneNumber(driverPhoneChangeValues.currentPhoneNumber);

        this.driversServiceInterface.driversRequestPhoneChange(session.getSessionToken(), driverChangePhoneBody, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(final String data) {

                PhoneChangeResponse phoneChangeResponse = new com.google.gson.Gson().fromJson(data, PhoneChangeResponse.class);

                Log.d(TAG, "tfaToken received");

                // Writes into the captured parameter, which is the same object the field holds
                // unless another postPhoneChange replaced it before this reply arrived.
                driverPhoneChangeValues.tfaCode = phoneChangeResponse.tfaCode;

                AuthenticationManager.this.sendBroadcast("ChangePhoneRequest", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int notificationError = Errors.getDriverLoginError(httpCode);
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("ChangePhoneRequest", notificationError);
            }
        });
    }

    @Override
    public void postConfirmChangePhone(String code) {
        // Needs postPhoneChange to have run on this instance, since the field starts null; the
        // same old and new phones are sent again with the code.
        DriverChangePhoneBody driverChangePhoneBody = new DriverChangePhoneBody();
        driverChangePhoneBody.newPhone = driverPhoneChangeValues.newPhoneCountryNumber + FormattingUtils.cleanPhoneNumber(driverPhoneChangeValues.newPhoneNumber);
        driverChangePhoneBody.oldPhone = driverPhoneChangeValues.currentPhoneCountryNumber + FormattingUtils.cleanPhoneNumber(driverPhoneChangeValues.currentPhoneNumber);

        // Removes every whitespace run, e.g. "12 34\t5" becomes "12345".
        String codeStripped = code.replaceAll("\\s+", "");
        driverChangePhoneBody.tfaToken = codeStripped;

        this.driversServiceInterface.driversConfirmPhoneChange(session.getSessionToken(), driverChangePhoneBody, new DriversServiceDelegate() {

            @Override
            public void notifyRequestDriversSuccess(final String data) {

                // A confirmed phone change ends the session before the broadcast, so receivers see
                // it logged out.
                logout();

                AuthenticationManager.this.sendBroadcast("ChangePhoneConfirm", 0);

            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int notificationError = Errors.getDriverLoginError(httpCode);
                if (notificationError == ErrorCodes.TokenExpired) {
                    logout();
                }
                AuthenticationManager.this.sendBroadcast("ChangePhoneConfirm", notificationError);
            }
        });
    }

    /**
     * Sends an Intent whose action is the flow identifier, such as "LoginDriver", to receivers in
     * this app registered with LocalBroadcastManager for that action; errorCode 0 means success,
     * any other value is a mapped error code.
     */
    private void sendBroadcast(final String notificationsIdentifier, final int errorCode) {

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, errorCode);
        lbm.sendBroadcast(intent);

    }

    @Override
    public String getToken() {
        return session.getSessionToken();
    }

    @Override
    public String getPhoneNumber() {
        return session.getPhoneNumber();
    }

    @Override
    public String getCountryCodeKey() {
        return session.getCountryCodeKey();
    }


    @Override
    public String getCountryNumber() {
        return session.getCountryNumber();
    }

    /**
     * Null until a reset confirmation has succeeded on this instance.
     */
    @Override
    public String getTemporaryPassword() {
        if (null != confirmPasswordResetResponse)
            return confirmPasswordResetResponse.newPassword;
        return null;
    }


    @Override
    public String getFirebaseToken() {
        return session.getFirebaseToken();
    }

    @Override
    public void resetFirebaseToken(String token) {
        session.setFirebaseToken(token);
    }

    @Override
    public String getDriverFirstName() {
        return session.getFirstName();
    }

    @Override
    public void setDeviceRegistered() {
        session.setNotificationRegistered();
    }

    @Override
    public void setDeviceDeRegistered() {
        session.setNotificationDeRegistered();
    }

    @Override
    public void setUploadingDocumentsStarted(long loadNumber) {
        session.setUploadingDocumentsStarted(loadNumber);
    }

    @Override
    public void setUploadingDocumentsFinished() {
        session.setUploadingDocumentsFinished();
    }

    @Override
    public boolean isUploadingProblemPhotos() {
        return session.isUploadingProblemPhotos();
    }

    @Override
    public void setUploadingProblemPhotosStarted() {
        session.setUploadingProblemPhotosStarted();
    }

    @Override
    public void setUploadingProblemPhotosFinished() {
        session.setUploadingProblemPhotosFinished();
    }

    @Override
    public int getCriticalAlertId() {
        return session.getCriticalAlertId();
    }

    @Override
    public void setCriticalAlertId(int criticalAlertId) {
        session.setCriticalAlertId(criticalAlertId);
    }

    @Override
    public boolean isUploadingDocuments() {
        return session.isUploadingDocuments();
    }

    @Override
    public long uploadingDocumentsLoadId() {
        return session.getUploadingDocumentsLoadId();
    }

    @Override
    public boolean isRegisteredToPushNotifications() {
        return session.isNotificationRegistered();
    }

    @Override
    public String getDriverLastName() {
        return session.getLastName();
    }

    /**
     * Clears the session locally only; postLogoutDriver is the method that calls the server.
     */
    @Override
    public void logout() {
        session.setSessionLogout();
    }

    @Override
    public String getTfaCode() {
        return session.getTfaCode();
    }

    /**
     * Each status check is true for exactly one AppSession.Status value.
     */
    @Override
    public boolean isLoginNotValidated() {
        return session.getStatus() == AppSession.Status.LOGIN_NOT_VALIDATED;
    }

    @Override
    public boolean isLoginValidated() {
        return session.getStatus() == AppSession.Status.LOGIN_VALIDATED;
    }

    @Override
    public boolean isResetPassword() {
        return session.getStatus() == AppSession.Status.PASSWORD_RESET;
    }

    @Override
    public boolean isResetPasswordConfirmed() {
        return session.getStatus() == AppSession.Status.PASSWORD_RESET_CONFIRMED;
    }

    @Override
    public boolean isResetPasswordCompleted() {
        return session.getStatus() == AppSession.Status.PASSWORD_RESET_COMPLETED;
    }

    @Override
    public boolean isPasswordChanged() {
        return session.getStatus() == AppSession.Status.PASSWORD_CHANGED;
    }

    @Override
    public boolean isNotLogged() {
        return session.getStatus() == AppSession.Status.NOT_LOGGED;
    }

    /**
     * These getters need postPhoneChange to have run, since the kept values start null.
     */
    @Override
    public String getNewPhoneNumber() {
        return driverPhoneChangeValues.newPhoneNumber;
    }

    @Override
    public String getNewPhoneCountryNumber() {
        return driverPhoneChangeValues.newPhoneCountryNumber;
    }

    @Override
    public String getOldPhoneNumber() {
        return driverPhoneChangeValues.currentPhoneNumber;
    }

    @Override
    public String getOldPhoneCountryNumber() {
        return driverPhoneChangeValues.currentPhoneCountryNumber;
    }

    @Override
    public String getPhoneChangeValidationCode() {
        // Null until the phone-change request succeeds and stores the server's code.
        return driverPhoneChangeValues.tfaCode;
    }
}
