package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.common.NotificationsIds;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Started by the geofencing PendingIntent of GeofencesProvider; tells the app, through a local
 * broadcast, when the device enters or exits the geofence of a load event.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    protected static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();

    private static final String TRANSITION_KEY = "TRANSITION";
    private static final String LOAD_ID_KEY = "LOAD_ID";
    private static final String EVENT_ID_KEY = "EVENT_ID";
    // The request id is "LoadId<loadId>eventId<eventId>" (GeofencesProvider.updateGeofence).
    private static final String LOAD_ID_PREFIX = "LoadId";
    private static final String EVENT_ID_PREFIX = "eventId";

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                String requestId = geofence.getRequestId();
                int eventIdIndex = requestId.indexOf(EVENT_ID_PREFIX);
                Intent transitionIntent = new Intent(NotificationsIds.GEOFENCES_ADDRESS_LOCATION);
                transitionIntent.putExtra(TRANSITION_KEY, geofenceTransition);
                transitionIntent.putExtra(LOAD_ID_KEY, Long.parseLong(requestId.substring(LOAD_ID_PREFIX.length(), eventIdIndex)));
                transitionIntent.putExtra(EVENT_ID_KEY, Long.parseLong(requestId.substring(eventIdIndex + EVENT_ID_PREFIX.length())));
                LocalBroadcastManager.getInstance(this).sendBroadcast(transitionIntent);
            }
        } else {
            Log.e(TAG, "Invalid geofence transition type: " + geofenceTransition);
        }
    }
}
