// Stand-in for Google Play services' GeofenceStatusCodes: the error codes of geofencing results
// and events.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {

    /** Geofencing is not available now, typically because location is turned off. */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
