/*
 * Keeps the driver's login session and upload progress in memory and mirrors each change to the
 * app's default SharedPreferences, so the state survives a process restart. The constructor
 * reloads every value from preferences. Missing keys default to empty strings, false, zero, and a
 * status of NOT_LOGGED. Each setter updates its field first and then queues the preference write
 * with apply(). Status moves between the Status constants through named transition methods, two of
 * which branch on the current status. setSessionLogout clears the credential and driver fields and
 * the status, but leaves the upload flags, the upload load id and the critical alert id in place.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppSession {
    private static final String SESSION_TOKEN = "sessionToken";
    private static final String SESSION_PHONE_NUMBER = "phoneNumber";
    private static final String SESSION_COUNTRY_CODE_KEY = "countryCodeKey";
    private static final String SESSION_COUNTRY_NUMBER = "countryNumber";
    private static final String SESSION_TFACODE = "tfaCode";
    /**
     * Stored as a string holding the decimal status rather than as an int; the constructor parses
     * it back.
     */
    private static final String SESSION_STATUS = "status";
    private static final String SESSION_FCM_TOKEN = "firebaseToken";          //Firebase notifications
    private static final String SESSION_DRIVER_FIRSTNAME = "driverFirstName";
    private static final String SESSION_DRIVER_LASTNAME = "driverLastName";
    private static final String SESSION_NOTIFICATION_REGISTERED = "notificationRegistered";
    private static final String SESSION_UPLOADING_DOCUMENTS = "uploadingDocuments";
    private static final String SESSION_UPLOADING_DOCUMENTS_LOAD_ID = "uploadingDocumentsLoadId";
    private static final String SESSION_UPLOADING_PROBLEM_PHOTOS = "uploadingProblemPhotos";

    /**
     * The alert whose photos are being sent, kept so that they can be sent again after a restart.
     */
    private static final String SESSION_CRITICAL_ALERT_ID = "criticalAlertId";

    /**
     * The app-wide default preferences, so any AppSession built from any context reads and writes
     * the same keys.
     */
    private SharedPreferences sharedPreferences;
    private String sessionToken;
    private String phoneNumber;
    private String tfaCode;
    private String countryNumber;
    private String countryCodeKey;
    private String firebaseToken;
    private String firstName;
    private String lastName;
    private boolean notificationRegistered;
    private boolean uploadingDocuments;
    private boolean uploadingProblemPhotos;
    /**
     * Defaults to zero when never stored, and logout does not reset it.
     */
    private int criticalAlertId;
    /**
     * Holds one of the Status constants and is mirrored under SESSION_STATUS as text.
     */
    private int status;
    /**
     * Zero whenever no document upload is recorded, because setUploadingDocumentsFinished writes
     * zero back.
     */
    private long uploadingDocumentsLoadId;

    public AppSession(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // After a logout these keys are absent, so a new AppSession sees empty strings where the
        // logged-out instance held null.
        sessionToken = getStringSessionVariable(SESSION_TOKEN, "");
        tfaCode = getStringSessionVariable(SESSION_TFACODE, "");
        phoneNumber = getStringSessionVariable(SESSION_PHONE_NUMBER, "");
        countryCodeKey = getStringSessionVariable(SESSION_COUNTRY_CODE_KEY, "");
        countryNumber = getStringSessionVariable(SESSION_COUNTRY_NUMBER, "");
        firebaseToken = getStringSessionVariable(SESSION_FCM_TOKEN, "");
        firstName = getStringSessionVariable(SESSION_DRIVER_FIRSTNAME, "");
        lastName = getStringSessionVariable(SESSION_DRIVER_LASTNAME, "");
        notificationRegistered = getBooleanSessionVariable(SESSION_NOTIFICATION_REGISTERED, false);
        uploadingDocuments = getBooleanSessionVariable(SESSION_UPLOADING_DOCUMENTS, false);
        uploadingDocumentsLoadId = getLongSessionVariable(SESSION_UPLOADING_DOCUMENTS_LOAD_ID, 0);
        uploadingProblemPhotos = getBooleanSessionVariable(SESSION_UPLOADING_PROBLEM_PHOTOS, false);
        criticalAlertId = getIntSessionVariable(SESSION_CRITICAL_ALERT_ID, 0);
        // A missing status key yields "0", which parses to NOT_LOGGED.
        this.status = Integer.parseInt(getStringSessionVariable(SESSION_STATUS, "0"));
    }

    // Getters and Setters

    String getCountryNumber() {
        return countryNumber;
    }

    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
        // The field changes at once, but apply() only queues the disk write, so the stored value
        // may lag briefly behind the field.
        storeSessionStringVariable(SESSION_COUNTRY_NUMBER, countryNumber);
    }

    String getCountryCodeKey() {
        return countryCodeKey;
    }

    public void setCountryCodeKey(String countryCodeKey) {
        this.countryCodeKey = countryCodeKey;
        storeSessionStringVariable(SESSION_COUNTRY_CODE_KEY, countryCodeKey);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        storeSessionStringVariable(SESSION_PHONE_NUMBER, phoneNumber);
    }

    public String getTfaCode() {
        return tfaCode;
    }

    public void setTfaCode(String tfaCode) {
        this.tfaCode = tfaCode;
        storeSessionStringVariable(SESSION_TFACODE, tfaCode);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        storeSessionStringVariable(SESSION_TOKEN, sessionToken);
    }

    String getFirebaseToken() {
        return firebaseToken;
    }

    void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
        storeSessionStringVariable(SESSION_FCM_TOKEN, firebaseToken);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        storeSessionStringVariable(SESSION_DRIVER_FIRSTNAME, firstName);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        storeSessionStringVariable(SESSION_DRIVER_LASTNAME, lastName);
    }

    boolean isNotificationRegistered() {
        return notificationRegistered;
    }

    /**
     * Takes no argument and only ever sets true; setNotificationDeRegistered or setSessionLogout
     * clears the flag.
     */
    void setNotificationRegistered() {
        this.notificationRegistered = true;
        storeSessionBooleanVariable(SESSION_NOTIFICATION_REGISTERED, true);
    }

    void setNotificationDeRegistered() {
        this.notificationRegistered = false;
        storeSessionBooleanVariable(SESSION_NOTIFICATION_REGISTERED, false);
    }

    /**
     * Stores the load id together with the flag, so the constructor can restore both after a
     * restart.
     */
    void setUploadingDocumentsStarted(long loadId) {
        this.uploadingDocuments = true;
        this.uploadingDocumentsLoadId = loadId;
        storeSessionBooleanVariable(SESSION_UPLOADING_DOCUMENTS, true);
        storeSessionLongVariable(SESSION_UPLOADING_DOCUMENTS_LOAD_ID, loadId);
    }

    /**
     * Writing load id zero together with false leaves no stale load id behind for the next start.
     */
    void setUploadingDocumentsFinished() {
        this.uploadingDocuments = false;
        this.uploadingDocumentsLoadId = 0;
        storeSessionBooleanVariable(SESSION_UPLOADING_DOCUMENTS, false);
        storeSessionLongVariable(SESSION_UPLOADING_DOCUMENTS_LOAD_ID, 0);
    }

    boolean isUploadingDocuments() {
        return uploadingDocuments;
    }

    boolean isUploadingProblemPhotos() {
        return uploadingProblemPhotos;
    }

    /**
     * Carries no id of its own; the alert being sent is stored separately through
     * setCriticalAlertId.
     */
    void setUploadingProblemPhotosStarted() {
        this.uploadingProblemPhotos = true;
        storeSessionBooleanVariable(SESSION_UPLOADING_PROBLEM_PHOTOS, true);
    }

    void setUploadingProblemPhotosFinished() {
        this.uploadingProblemPhotos = false;
        storeSessionBooleanVariable(SESSION_UPLOADING_PROBLEM_PHOTOS, false);
    }

    int getCriticalAlertId() {
        return criticalAlertId;
    }

    void setCriticalAlertId(int criticalAlertId) {
        this.criticalAlertId = criticalAlertId;
        storeSessionIntVariable(SESSION_CRITICAL_ALERT_ID, criticalAlertId);
    }

    // Statuses
    void setStatusLoggedIn() {
        // A login right after a confirmed password reset completes the reset instead of starting
        // an unvalidated login: status 5 becomes 6, and any other status becomes 1.
        if (status == AppSession.Status.PASSWORD_RESET_CONFIRMED) {
            setStatus(AppSession.Status.PASSWORD_RESET_COMPLETED);
        } else {
            setStatus(AppSession.Status.LOGIN_NOT_VALIDATED);
        }
    }
    void setStatusValidationCodeOk() {
        setStatus(AppSession.Status.LOGIN_VALIDATED);
    }
    /**
     * A successful registration code leaves the session in the same state as a fresh login,
     * LOGIN_NOT_VALIDATED (1).
     */
    public void setStatusRegistrationCodeOk() {
        setStatus(AppSession.Status.LOGIN_NOT_VALIDATED);
    }
    void setStatusPasswordReset() {
        setStatus(AppSession.Status.PASSWORD_RESET);
    }
    void setStatusPasswordResetConfirmed() {
        setStatus(AppSession.Status.PASSWORD_RESET_CONFIRMED);
    }
    void setStatusPasswordChanged() {
        // A password change while fully validated (status 2) logs the whole session out and ends
        // at NOT_LOGGED (0); from any other status it records PASSWORD_CHANGED (7).
        if (status == AppSession.Status.LOGIN_VALIDATED) {
            setSessionLogout();
        } else {
            setStatus(AppSession.Status.PASSWORD_CHANGED);
        }
    }
    public void setStatusRegistered() {
        setStatus(AppSession.Status.REGISTERED);
    }
    public void setStatusNotLogged() {
        setStatus(AppSession.Status.NOT_LOGGED);
    }
    public int getStatus() {
        return status;
    }
    /**
     * The IntDef annotation lets lint flag ints outside the Status constants; at runtime any int
     * is accepted.
     */
    private void setStatus(@AppSession.Status int status) {
        this.status = status;
        // The concatenation stores the number as text, for example 5 becomes "5", which matches
        // how the constructor reads it back.
        storeSessionStringVariable(SESSION_STATUS, "" + status);
    }

    // Shared preferences helpers
    private String getStringSessionVariable(String variable, String defaultValue) {
        return sharedPreferences.getString(variable, defaultValue);
    }

    private boolean getBooleanSessionVariable(String variable, boolean defaultValue) {
        return sharedPreferences.getBoolean(variable, defaultValue);
    }

    private int getIntSessionVariable(String variable, int defaultValue) {
        return sharedPreferences.getInt(variable, defaultValue);
    }
    private long getLongSessionVariable(String variable, long defaultValue) {
        return sharedPreferences.getLong(variable, defaultValue);
    }
    private void storeSessionStringVariable(String variable, String value) {
        // Each store opens its own editor and calls apply(), so writes are queued asynchronously
        // and no failure is reported back.
        sharedPreferences.edit().putString(variable, value).apply();
    }
    private void storeSessionBooleanVariable(String variable, boolean value) {
        sharedPreferences.edit().putBoolean(variable, value).apply();
    }
    /**
     * Public, unlike the other storage helpers, so callers outside the class can write an int
     * under any key.
     */
    public void storeSessionIntVariable(String variable, int value) {
        sharedPreferences.edit().putInt(variable, value).apply();
    }
    private void storeSessionLongVariable(String variable, long value) {
        sharedPreferences.edit().putLong(variable, value).apply();
    }

    void setSessionLogout() {
        // Fields become null, not the empty strings the constructor uses as defaults, so this
        // instance returns null until they are set again.
        sessionToken = null;
        tfaCode = null;
        phoneNumber = null;
        countryCodeKey = null;
        countryNumber = null;
        firebaseToken = null;
        firstName = null;
        lastName = null;
        notificationRegistered = false;
        // Status is reset in memory directly and its key removed, so the next load reads the
        // default "0", which is the same NOT_LOGGED.
        status = AppSession.Status.NOT_LOGGED;
        sharedPreferences.edit().remove(SESSION_STATUS).apply();
        sharedPreferences.edit().remove(SESSION_COUNTRY_NUMBER).apply();
        sharedPreferences.edit().remove(SESSION_COUNTRY_CODE_KEY).apply();
        sharedPreferences.edit().remove(SESSION_PHONE_NUMBER).apply();
        sharedPreferences.edit().remove(SESSION_TFACODE).apply();
        sharedPreferences.edit().remove(SESSION_TOKEN).apply();
        sharedPreferences.edit().remove(SESSION_FCM_TOKEN).apply();
        sharedPreferences.edit().remove(SESSION_DRIVER_FIRSTNAME).apply();
        sharedPreferences.edit().remove(SESSION_DRIVER_LASTNAME).apply();
        sharedPreferences.edit().remove(SESSION_DRIVER_LASTNAME).apply();
        sharedPreferences.edit().remove(SESSION_NOTIFICATION_REGISTERED).apply();
    }

    long getUploadingDocumentsLoadId() {
        return uploadingDocumentsLoadId;
    }

    /**
     * SOURCE retention keeps the annotation for lint checks only. Saved sessions hold these
     * numbers as text, so renumbering the constants would change how existing stored statuses are
     * read.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AppSession.Status.NOT_LOGGED, AppSession.Status.LOGIN_NOT_VALIDATED, AppSession.Status.LOGIN_VALIDATED, AppSession.Status.REGISTERED, AppSession.Status.PASSWORD_RESET, AppSession.Status.PASSWORD_RESET_CONFIRMED,
            AppSession.Status.PASSWORD_RESET_COMPLETED, AppSession.Status.PASSWORD_CHANGED})
    @interface Status {
        int NOT_LOGGED = 0;
        int LOGIN_NOT_VALIDATED = 1;
        int LOGIN_VALIDATED = 2;
        int REGISTERED = 3;
        int PASSWORD_RESET = 4;
        int PASSWORD_RESET_CONFIRMED = 5;
        int PASSWORD_RESET_COMPLETED = 6;
        int PASSWORD_CHANGED = 7;
    }
}
