/*
 * Builds the full set of high-level managers from one ServiceManagersFacade and holds them for the
 * life of the facade. The constructor creates them in dependency order. Authentication comes
 * first, since notifications, loads, location tracking, settings, the uploader and discounts take
 * it. Models and loads follow, and location and geofence tracking take loads. Storage is created
 * before the uploader, documents and problem-photo managers that take it. Loads, the uploader,
 * location tracking and geofence tracking each call a register method right after construction.
 * The getters return the shared instances, most typed as interfaces, and the authentication
 * manager alone backs four of them.
 */
package com.dalsato.mobilelogistics.highlevelmanagers;

import android.content.Context;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.AuthenticationManager;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.LoginInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PasswordResetInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.PhoneChangeInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.discounts.DiscountsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.discounts.DiscountsManager;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsManager;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsUploaderManager;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.DriverInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.DriverManager;
import com.dalsato.mobilelogistics.highlevelmanagers.driver.RegistrationInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofencesTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofencesTrackingManager;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsManager;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingManager;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelManager;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsManager;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhotoManager;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsManager;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.StorageInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.StorageManager;
import com.dalsato.mobilelogistics.lowlevelservices.ServiceManagersFacade;

public final class ManagersFacade {

    /**
     * One object that serves login, session, password reset and phone change; it is also passed
     * into six of the other managers.
     */
    private final AuthenticationManager authManager;
    /**
     * Passed into the location tracking, geofence tracking and documents managers, so it must
     * exist before any of them.
     */
    private final LoadsManager loadsManager;
    private final LocationTrackingManager locationTrackingManager;
    private final GeofencesTrackingManager geofenceTrackingManager;
    private final DriverManager driverManager;
    /**
     * No getter exposes it; it is only passed into the loads and settings managers.
     */
    private final ModelManager modelManager;
    private final SettingsManager settingsManager;
    private final NotificationsManager notificationsManager;
    private final DocumentsManager documentsManager;
    /**
     * Passed into the documents manager, so it is created before that manager.
     */
    private final DocumentsUploaderManager uploaderManager;
    private final ProblemPhotoManager problemPhotoManager;
    /**
     * Has no dependencies of its own, but the uploader, documents and problem-photo managers all
     * take it.
     */
    private final StorageManager storageManager;
    private final DiscountsManager discountsManager;

    /**
     * Constructor of the entire managers implementation
     */
    public ManagersFacade(Context context, ServiceManagersFacade serviceManagerFacade) {
        //Authentication
        this.authManager = new AuthenticationManager(context, serviceManagerFacade.getDriversServiceManager());
        // Takes authManager, so it must come after the authentication manager created above.
        this.notificationsManager = new NotificationsManager(context, authManager, serviceManagerFacade.getNotificationsServiceManager());
        this.modelManager = new ModelManager(context);
        // Created after authentication, notifications and models, all three of which it receives
        // as constructor arguments.
        this.loadsManager = new LoadsManager(context, authManager, notificationsManager, modelManager, serviceManagerFacade.getLoadServiceManager());
        // Registered right after construction, before the managers that receive loadsManager are
        // built.
        loadsManager.registerForOfflineDataSynch();
        // Takes both loadsManager and the load service manager, so it must follow the loads
        // manager.
        this.locationTrackingManager = new LocationTrackingManager(context, authManager, loadsManager, serviceManagerFacade.getLoadServiceManager(), serviceManagerFacade.getLocationProvider());
        // Registered immediately after construction, in the same way as loads.
        locationTrackingManager.registerLocationTrackingReceiver();
        // Depends on loadsManager and on the geofence and geocoding services, but not on
        // authentication.
        this.geofenceTrackingManager = new GeofencesTrackingManager(context, loadsManager, serviceManagerFacade.getGeofencesProvider(), serviceManagerFacade.getGeocodingServiceManager());
        geofenceTrackingManager.registerGeofenceTrackingReceiver();
        // Uses the same accessor for the drivers service manager as authentication, but takes no
        // other high-level manager.
        this.driverManager = new DriverManager(context, serviceManagerFacade.getDriversServiceManager());
        // Takes locationTrackingManager and modelManager, so it has to follow both of them.
        this.settingsManager = new SettingsManager(context, authManager, serviceManagerFacade.getSettingsServiceManager(), locationTrackingManager, modelManager, serviceManagerFacade.getServicesEnvironments());
        // Created before the three managers on the following lines that receive it.
        this.storageManager = new StorageManager(context);
        // Needs both authManager and storageManager; it is registered immediately afterwards, as
        // loads is.
        this.uploaderManager = new DocumentsUploaderManager(context, authManager, serviceManagerFacade.getDocumentsServiceManager(), storageManager);
        uploaderManager.registerForOfflineDataSynch();
        // Takes loads, storage and the uploader, so it follows all three.
        this.documentsManager = new DocumentsManager(context, loadsManager, storageManager, uploaderManager);
        this.problemPhotoManager = new ProblemPhotoManager(context, storageManager);
        this.discountsManager = new DiscountsManager(context, authManager, serviceManagerFacade.getDiscountsServiceManager());
    }

    //Convenience getters
    public LoginInterface getLoginManager() {
        return authManager;
    }

    public SessionInterface getSessionManager() {
        return authManager;
    }

    /**
     * RegistrationInterface callers and DriverInterface callers share this one driver manager
     * instance.
     */
    public RegistrationInterface getRegistrationManager() {
        return driverManager;
    }

    public PasswordResetInterface getResetPasswordManager() {
        return authManager;
    }

    public PhoneChangeInterface getPhoneChangeInterface() {
        return authManager;
    }

    public DriverInterface getDriverManager() {
        return driverManager;
    }

    public DiscountsInterface getDiscountsManager() {
        return discountsManager;
    }

    public LoadsInterface getLoadManager() {
        return loadsManager;
    }

    public SettingsInterface getSettingsManager() {
        return settingsManager;
    }

    public NotificationsInterface getNotificationsManager() {
        return notificationsManager;
    }

    public LocationTrackingInterface getLocationTrackingManager() {
        return locationTrackingManager;
    }

    public GeofencesTrackingInterface getGeofencesTrackingManager() {
        return geofenceTrackingManager;
    }

    public DocumentsInterface getDocumentsManager() {
        return documentsManager;
    }

    public StorageInterface getStorageManager() {
        return storageManager;
    }

    /**
     * Returns the concrete manager type, unlike most getters here, which return interfaces.
     */
    public DocumentsUploaderManager getDocumentsUploaderManager() {
        return uploaderManager;
    }

    /**
     * Also returns the concrete type; the application getter upcasts it to ProblemPhotoInterface.
     */
    public ProblemPhotoManager getProblemPhotoManager() {
        return problemPhotoManager;
    }
}
