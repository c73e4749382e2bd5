/*
 * Session-side view of AuthenticationManager, which forwards most members to its AppSession:
 * token, phone and driver names, Firebase token and push registration flag, upload flags for
 * documents and problem photos, the critical alert id and local logout. getTemporaryPassword
 * instead reads the last reset confirmation.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public interface SessionInterface {
    String getToken();
    String getPhoneNumber();

    String getCountryNumber();

    String getTemporaryPassword();

    void resetFirebaseToken(String token);

    String getDriverFirstName();

    String getFirebaseToken();

    void setDeviceRegistered();
    void setDeviceDeRegistered();

    void setUploadingDocumentsStarted(long loadNumber);
    void setUploadingDocumentsFinished();
    boolean isUploadingDocuments();
    boolean isUploadingProblemPhotos();
    void setUploadingProblemPhotosStarted();
    void setUploadingProblemPhotosFinished();
    int getCriticalAlertId();
    void setCriticalAlertId(int criticalAlertId);


    long uploadingDocumentsLoadId();

    boolean isRegisteredToPushNotifications();

    String getDriverLastName();

    /**
     * Clears only the local session; no server call is made.
     */
    void logout();

    String getTfaCode();

    String getCountryCodeKey();
}
