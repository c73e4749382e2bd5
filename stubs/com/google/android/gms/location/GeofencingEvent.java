// Stand-in for Google Play services' GeofencingEvent: reads the geofence transition, or the error,
// that GeofencingApi (the stand-in) put on the intent it sent to the app's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    private static final int NONE = -1;

    private final int errorCode;
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int geofenceTransition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** The event an intent carries; an intent without one gives no error and no transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(GeofencingApi.EXTRA_ERROR_CODE, NONE);
        int transition = NONE;
        List<Geofence> geofences = new ArrayList<>();
        if (intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                    ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            geofences.add(new Geofence.Builder()
                    .setRequestId(intent.getStringExtra(GeofencingApi.EXTRA_REQUEST_ID))
                    .build());
        }
        return new GeofencingEvent(errorCode, transition, geofences);
    }

    public boolean hasError() {
        return errorCode != NONE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
