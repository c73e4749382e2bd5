package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import android.content.Context;
import android.content.res.Resources;

import com.dalsato.mobilelogistics.R;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Static methods to get a message corresponding to an error code.
 */
final class GeofenceErrorMessages {

    // Suppresses default constructor, ensuring non-instantiability.
    private GeofenceErrorMessages() {
    }

    /**
     * Returns the error message that corresponds to the error code.
     * @param errorCode A Geofence error code.
     * @return A message corresponding to the error code.
     */
    static String getErrorString(Context context, int errorCode) {
        // Each known geofencing status code maps to its own string resource; any other code falls
        // to the generic unknown-error text.
        Resources mResources = context.getResources();
        switch (errorCode) {

            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);

            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
