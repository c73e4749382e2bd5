/*
 * Starts the app process: it records itself in a static field, starts crash reporting and
 * analytics, initializes Realm, then builds the low-level ServiceManagersFacade and passes it to
 * the high-level ManagersFacade. Each manager getter forwards to that facade, so callers reach
 * every manager through the application object instead of building their own. Once the managers
 * exist, the current Firebase instance token, if there is one, is handed to the login manager and
 * kept for later reads. The getters depend on onCreate having run, because managersFacade is null
 * until then.
 */
package com.dalsato.mobilelogistics;

import android.app.Application;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.ManagersFacade;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.LoginInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PasswordResetInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PhoneChangeInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.discounts.DiscountsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsUploaderInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.DriverInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.RegistrationInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofencesTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhotoInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.StorageInterface;
import com.dalsato.mobilelogistics.lowlevelservices.ServiceManagersFacade;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public final class MobileLogisticsApplication extends Application {

    /**
     * Set at the start of onCreate, so reading it before the platform has created the application
     * yields null.
     */
    public static MobileLogisticsApplication instance;

    /**
     * Built once in onCreate and never replaced, so every getter below returns the same manager
     * instances for the life of the process.
     */
    private ManagersFacade managersFacade;

    /**
     * Read once in onCreate and not refreshed here; stays null if Firebase had no token at
     * startup.
     */
    private String fireBaseToken;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static reference is already set while the libraries and managers
        // below are initialized.
        instance = this;
        Fabric.with(instance, new Crashlytics());                    // Starting Fabric Crashlytics and Answers
        Fabric.with(instance, new Answers());
        // Comes before the facades are built, so anything they do with Realm during construction
        // finds the library initialized.
        Realm.init(this);                                            // Initializing Realm library

        // The low-level services are created first because the high-level facade takes them as a
        // constructor argument.
        ServiceManagersFacade serviceManagerFacade = new ServiceManagersFacade(instance);
        managersFacade = new ManagersFacade(instance, serviceManagerFacade);     // Initializing high level managers

        // Read only after the managers exist, because a non-null token is passed to the login
        // manager straight away.
        fireBaseToken = FirebaseInstanceId.getInstance().getToken();
        // With a null token, for example when Firebase has not issued one yet, both the reset and
        // the log line are skipped.
        if (fireBaseToken != null) {
            LoginInterface login = getLoginInterface();
            login.resetFirebaseToken(fireBaseToken);
            Log.d("FIREBASE_TOKEN", fireBaseToken);
        }
    }

    /**
     * Returns the same authentication object that also serves sessions, password reset and phone
     * change, as ManagersFacade shows.
     */
    public LoginInterface getLoginInterface() {
        return managersFacade.getLoginManager();
    }
    public SessionInterface getSessionInterface() {
        return managersFacade.getSessionManager();
    }
    /**
     * Registration is served by the driver manager, the same object getDriverInterface returns.
     */
    public RegistrationInterface getRegistrationInterface() {
        return managersFacade.getRegistrationManager();
    }
    public DriverInterface getDriverInterface() {
        return managersFacade.getDriverManager();
    }
    public PasswordResetInterface getResetPasswordInterface() {
        return managersFacade.getResetPasswordManager();
    }
    public PhoneChangeInterface getPhoneChangeInterface() {
        return managersFacade.getPhoneChangeInterface();
    }
    public LoadsInterface getLoadInterface() {
        return managersFacade.getLoadManager();
    }

    public LocationTrackingInterface getLocationTrackingInterface() {
        return managersFacade.getLocationTrackingManager();
    }
    public GeofencesTrackingInterface getGeofencesTrackingInterface() {
        return managersFacade.getGeofencesTrackingManager();
    }

    public DocumentsInterface getDocumentsInterface() {
        return managersFacade.getDocumentsManager();
    }
    public ProblemPhotoInterface getProblemPhotoInterface() {
        return managersFacade.getProblemPhotoManager();
    }
    public DocumentsUploaderInterface getDocumentsUploaderInterface() {
        return managersFacade.getDocumentsUploaderManager();
    }
    public StorageInterface getStorageInterface() {
        return managersFacade.getStorageManager();
    }

    public SettingsInterface getSettingsInterface() {
        return managersFacade.getSettingsManager();
    }
    public NotificationsInterface getNotificationsInterface() {
        return managersFacade.getNotificationsManager();
    }

    public DiscountsInterface getDiscountsInterface() {
        return managersFacade.getDiscountsManager();
    }

    /**
     * Returns null when no token was available at startup; it does not ask Firebase again.
     */
    public String getFireBaseToken() {
        return fireBaseToken;
    }
}
