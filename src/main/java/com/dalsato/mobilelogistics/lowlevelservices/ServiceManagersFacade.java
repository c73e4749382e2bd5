package com.dalsato.mobilelogistics.lowlevelservices;

import android.content.Context;

import com.dalsato.mobilelogistics.servicebroker.ServiceBroker;

import okhttp3.OkHttpClient;

/**
 * Owns one instance of every service manager for the whole process, all built from one
 * OkHttpClient.Builder, one ServicesEnvironments and one ServiceBroker.
 */
public final class ServiceManagersFacade {

    private final ServicesEnvironments servicesEnvironments;
    private final DriversServiceManager driversServiceManager;
    private final NotificationsServiceManager notificationsServiceManager;
    private final LoadsServiceManager loadsServiceManager;
    private final LocationProvider locationProvider;
    private final GeofencesProvider geofencesProvider;
    private final GeocodingServiceManager geocodingServiceManager;
    private final SettingsServiceManager settingsServiceManager;
    private final DocumentsServiceManager documentsServiceManager;
    private final DiscountsServiceManager discountsServiceManager;

    public ServiceManagersFacade(Context context) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        this.servicesEnvironments = new ServicesEnvironments(context);
        ServiceBroker broker = new ServiceBroker(httpClientBuilder, context);

        this.driversServiceManager = new DriversServiceManager(httpClientBuilder, servicesEnvironments);
        this.notificationsServiceManager = new NotificationsServiceManager(httpClientBuilder, servicesEnvironments, broker);
        this.loadsServiceManager = new LoadsServiceManager(httpClientBuilder, servicesEnvironments, broker);
        this.locationProvider = new LocationProvider(context);
        this.geofencesProvider = new GeofencesProvider(context);
        this.geocodingServiceManager = new GeocodingServiceManager(httpClientBuilder, servicesEnvironments);
        this.settingsServiceManager = new SettingsServiceManager(httpClientBuilder, servicesEnvironments);
        this.documentsServiceManager = new DocumentsServiceManager(httpClientBuilder, servicesEnvironments, context, broker);
        this.discountsServiceManager = new DiscountsServiceManager(httpClientBuilder, servicesEnvironments, broker);
    }

    public DriversServiceInterface getDriversServiceManager() {
        return driversServiceManager;
    }

    public NotificationsServiceInterface getNotificationsServiceManager() {
        return notificationsServiceManager;
    }

    public LoadServiceInterface getLoadServiceManager() {
        return loadsServiceManager;
    }

    public LocationProviderInterface getLocationProvider() {
        return locationProvider;
    }

    public GeofencesProviderInterface getGeofencesProvider() {
        return geofencesProvider;
    }

    public GeocodingServiceInterface getGeocodingServiceManager() {
        return geocodingServiceManager;
    }

    public SettingsServiceInterface getSettingsServiceManager() {
        return settingsServiceManager;
    }

    public ServicesEnvironments getServicesEnvironments() {
        return servicesEnvironments;
    }

    public DocumentsServiceInterface getDocumentsServiceManager() {
        return documentsServiceManager;
    }

    public DiscountsServiceInterface getDiscountsServiceManager() {
        return discountsServiceManager;
    }
}
