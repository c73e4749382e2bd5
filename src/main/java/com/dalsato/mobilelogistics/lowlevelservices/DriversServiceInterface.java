/*
 * Contract for the driver account calls. Each call takes a DriversServiceDelegate for its outcome,
 * and the calls made with a session also take the dalsatoToken.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

public interface DriversServiceInterface {

    void driversRegister(@NonNull DriverRegistrationBody driverRegistrationBodyParameters, DriversServiceDelegate Listener);

    void driversLogin(@NonNull String phone, @NonNull String password, DriversServiceDelegate Listener);

    void driversLogout(@NonNull String dalsatoToken, DriversServiceDelegate Listener);

    void driversValidateToken(@NonNull String dalsatoToken, @NonNull String tfaToken, DriversServiceDelegate Listener);

    void driversResetPassword(@NonNull String phone, DriversServiceDelegate Listener);

    /**
     * Pairs with driversResetPassword: it sends the same phone together with a tfaToken.
     */
    void driversConfirmPasswordReset(@NonNull String phone, @NonNull String tfaToken, DriversServiceDelegate Listener);

    void driversChangePassword(@NonNull String dalsatoToken, @NonNull DriverChangePasswordBody bodyParameters, DriversServiceDelegate Listener);

    void submitFeedback(@NonNull String dalsatoToken, @NonNull String title, @NonNull String comments, DriversServiceDelegate Listener);

    /**
     * First step of a phone change; driversConfirmPhoneChange completes it by also sending the tfa
     * token.
     */
    void driversRequestPhoneChange(@NonNull String dalsatoToken,@NonNull DriverChangePhoneBody bodyParameters, DriversServiceDelegate Listener);

    void driversConfirmPhoneChange(@NonNull String dalsatoToken, @NonNull DriverChangePhoneBody bodyParameters, DriversServiceDelegate Listener);
}
