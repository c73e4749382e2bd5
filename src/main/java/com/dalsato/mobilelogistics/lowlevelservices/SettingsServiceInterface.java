package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

/***
 * DALSATO Settings Service operations.
 */
public interface SettingsServiceInterface {

    void declineReasons(@NonNull String dalsatoToken, @NonNull SettingsServiceDelegate settingsServiceDelegate);

    void packagingTypes(@NonNull String dalsatoToken, @NonNull SettingsServiceDelegate settingsServiceDelegate);
}
