/*
 * Contract for a geofencing component. In GeofencesProvider, startGeofencingRequest adds nothing
 * until updateGeofence has supplied a geofence, and finishGeofenceService ends the connection.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofenceAddress;

public interface GeofencesProviderInterface {

    /**
     * Starts and stops geofencing requests
     */
    void startGeofencingRequest(@NonNull GeofencesProvider.GeofencesCallback callback);
    void stopGeofencingRequest();
    void finishGeofenceService();
    /**
     * Geofencing state
     */
    boolean hasProviderEnabled();
    boolean hasPermissionsGranted();
    /**
     * GeofencesProvider sets this true once an add is sent, before the add's result arrives.
     */
    boolean hasGeofencesStarted();
    /**
     * Geofencing update geofence
     */
    void updateGeofence(GeofenceAddress geofenceAddress);
}
