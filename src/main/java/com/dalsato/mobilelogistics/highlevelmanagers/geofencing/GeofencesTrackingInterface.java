package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

/**
 * Lifecycle of geofence tracking; the receiver must be registered for load updates to move the
 * geofence.
 */
public interface GeofencesTrackingInterface {

    /**
     * Start the geofence tracking.
     */
    void startGeofenceTracking();

    /**
     * Stop the geofence tracking.
     */
    void stopGeofenceTracking();

    /**
     * Register the geofence tracking receiver that will be listening for notifications.
     */
    void registerGeofenceTrackingReceiver();

    /**
     * Remove the geofence tracking receiver.
     */
    void unregisterGeofenceTrackingReceiver();

}
