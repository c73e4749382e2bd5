package com.dalsato.mobilelogistics.highlevelmanagers.driver;

import android.support.annotation.NonNull;

/*
*  RegistrationInterface :
*  It provides a set of registration public interface methods
*  Screen specific method : register the driver and confirm the registration code
*
*/
public interface RegistrationInterface {
    /**
     * The outcome is sent as a "RegistrationRegister" local broadcast.
     */
    void postRegisterDriver(@NonNull final DriverRegistrationValues driverRegistrationValues);
    /**
     * Spaces in the code are ignored; the outcome is sent as "RegistrationCode".
     */
    void postRegistrationCode(String formattedTfaCode);
    String getRegistrationCode();
}
