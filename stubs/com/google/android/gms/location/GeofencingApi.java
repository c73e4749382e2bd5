// Stand-in for Google Play services' GeofencingApi: watches each geofence with a proximity alert
// of the device's LocationManager. The alert comes to a receiver of this stand-in, which hands the
// transition and the geofence's request id on to the app's PendingIntent, where
// GeofencingEvent.fromIntent reads them. When location is turned off the geofences are dropped
// and the app's PendingIntents get a GEOFENCE_NOT_AVAILABLE error, as Play services does.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A final class in this stub, whereas Play services declares GeofencingApi as an interface,
 * reached through LocationServices.GeofencingApi.
 */
public final class GeofencingApi {

    static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_ID";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_GEOFENCE_ERROR_CODE";
    private static final String EXTRA_TRANSITION_TYPES = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION_TYPES";
    private static final String ACTION_PROXIMITY_ALERT = "com.google.android.gms.location.GEOFENCE_PROXIMITY_ALERT";
    private static final String TAG = "GeofencingApi";

    /** A watched geofence: its request id, the app's PendingIntent and its proximity alert. */
    private static final class Watched {
        final String requestId;
        final PendingIntent appIntent;
        final PendingIntent alertIntent;

        Watched(String requestId, PendingIntent appIntent, PendingIntent alertIntent) {
            this.requestId = requestId;
            this.appIntent = appIntent;
            this.alertIntent = alertIntent;
        }
    }

    private final List<Watched> watched = new ArrayList<>();
    private Context receiverContext;
    private int nextRequestCode;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                if (!isLocationOn(locationManager)) {
                    List<PendingIntent> told = new ArrayList<>();
                    for (Watched geofence : watched) {
                        if (!told.contains(geofence.appIntent)) {
                            told.add(geofence.appIntent);
                            send(context, geofence.appIntent,
                                    new Intent().putExtra(EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
                        }
                    }
                    unwatch(locationManager, null, null);
                }
                return;
            }
            String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            // Only entry and exit are reported here, so a geofence whose transition types hold
            // only DWELL never reaches the app, unlike Play services, which reports dwelling once
            // the loitering delay has passed.
            int transition = entering ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if ((intent.getIntExtra(EXTRA_TRANSITION_TYPES, 0) & transition) == 0) {
                return;
            }
            for (Watched geofence : new ArrayList<>(watched)) {
                if (geofence.requestId.equals(requestId)) {
                    send(context, geofence.appIntent, new Intent()
                            .putExtra(EXTRA_REQUEST_ID, requestId)
                            .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
                }
            }
        }
    };

    GeofencingApi() {
    }

    /** A geofence replaces a watched one with the same request id. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest geofencingRequest,
                                              PendingIntent pendingIntent) {
        LocationManager locationManager = LocationServices.locationManager(client);
        LocationServices.checkFineLocationPermission(client);
        if (!isLocationOn(locationManager)) {
            return new PendingResult<>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
        Context context = client.getContext().getApplicationContext();
        if (receiverContext != context) {
            IntentFilter filter = new IntentFilter(ACTION_PROXIMITY_ALERT);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            receiverContext = context;
            watched.clear();
        }
        for (Geofence geofence : geofencingRequest.getGeofences()) {
            unwatch(locationManager, geofence.getRequestId(), null);
            Intent alert = new Intent(ACTION_PROXIMITY_ALERT)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_REQUEST_ID, geofence.getRequestId())
                    .putExtra(EXTRA_TRANSITION_TYPES, geofence.transitionTypes);
            // Mutable, since the LocationManager adds KEY_PROXIMITY_ENTERING when it sends it.
            PendingIntent alertIntent = PendingIntent.getBroadcast(context, nextRequestCode++, alert,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // This stub does not count the geofences before adding an alert, so it takes any
            // number of them, unlike Play services, which refuses more than 100 per app with
            // GEOFENCE_TOO_MANY_GEOFENCES.
            locationManager.addProximityAlert(geofence.latitude, geofence.longitude, geofence.radius,
                    geofence.expirationDuration, alertIntent);
            watched.add(new Watched(geofence.getRequestId(), pendingIntent, alertIntent));
        }
        return new PendingResult<>(LocationServices.success());
    }

    /** Removes every geofence added with the PendingIntent. */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        unwatch(LocationServices.locationManager(client), null, pendingIntent);
        return new PendingResult<>(LocationServices.success());
    }

    /** Stops the alerts of the geofences with the request id or the PendingIntent; of all if neither. */
    private void unwatch(LocationManager locationManager, String requestId, PendingIntent appIntent) {
        for (Iterator<Watched> iterator = watched.iterator(); iterator.hasNext(); ) {
            Watched geofence = iterator.next();
            if ((requestId == null || requestId.equals(geofence.requestId))
                    && (appIntent == null || appIntent.equals(geofence.appIntent))) {
                locationManager.removeProximityAlert(geofence.alertIntent);
                geofence.alertIntent.cancel();
                iterator.remove();
            }
        }
    }

    private static boolean isLocationOn(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static void send(Context context, PendingIntent appIntent, Intent extras) {
        try {
            appIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "The app's geofence PendingIntent was cancelled", e);
        }
    }
}
