package com.dalsato.mobilelogistics.lowlevelservices;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofenceAddress;
import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofenceTransitionsIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Wraps a Google Play services client for one geofence at a time, tracking provider, permission
 * and started state for callers.
 */
public final class GeofencesProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GeofencesProviderInterface {



    private final Context context;

    /* Private Attributes */
    private boolean hasProviderEnabled;
    private boolean hasPermissionsGranted;
    private boolean hasGeofencesStarted;

    /**
     * Request code used when starting a Google Play services resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Provides an access point for Google Play services.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest locationRequest;
    /**
     * Current location.
     */
    private Location currentLocation;
    /**
     * Geofence pending intent
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Geofence object
     */
    Geofence geofence = null;
    /**
     * Callback for location settings and permission events.
     */
    public interface GeofencesCallback {
        void permissionNotGranted();
        void locationsSettingsDisabled();
        void providerStatusChanged();
    }
    private GeofencesCallback geofencesCallback;
    /**
     * Tag used in logs.
     */
    public static final String TAG = GeofencesProvider.class.getSimpleName();

    /**
     * Constructor.
     */
    public GeofencesProvider(@NonNull Context context) {

        /** Build Api client to connect into Google geofences services **/
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        Log.i(TAG, "Location services client built.");

        // Initialize attributes
        this.context = context;
        // The initial provider state is read once here; later changes arrive only through the
        // receiver below.
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        hasProviderEnabled =  lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // This receiver is registered on the given context and never unregistered in this class,
        // so it lives as long as that context does.
        context.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                hasProviderEnabled =
                        lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // The flag is updated before the callback so the listener sees the new state.
                if (geofencesCallback != null) geofencesCallback.providerStatusChanged();
            }
        }, filter);

        // Connecting is asynchronous; permission and settings checks happen later in onConnected.
        connect();
    }

    /**
     * Connects with Google Play location services
     */
    private void connect()
    {
        if (!googleApiClient.isConnected())
        {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnects from Google Play location services.
     */
    private void disconnect()
    {
        if (googleApiClient.isConnected())
        {
            // Disconnecting drops registered geofences, so the started flag is cleared with it.
            hasGeofencesStarted = false;
            googleApiClient.disconnect();
        }
    }

    /**
     * Starts geofencing requests.
     */
    @Override
    public void startGeofencingRequest(@NonNull GeofencesCallback callback)
    {
        this.geofencesCallback = callback;
        // When not yet connected this only starts a connection; the caller must call again after
        // onConnected, since nothing is retried here.
        if(!googleApiClient.isConnected())
        {
            Log.d(TAG, context.getString(com.dalsato.mobilelogistics.R.string.not_connected));
            connect();
        }
        else if (geofence != null)
        {
            // A request without a geofence cannot be built, so nothing is added before
            // updateGeofence has given one.
            try
            {
                PendingResult<Status> pendingStatus =
                        LocationServices.GeofencingApi.addGeofences(
                                googleApiClient, getGeofencingRequest(), getGeofencePendingIntent());

                pendingStatus.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        /**
                         * In this method, we can handle if the geofence could be added.
                         * Using result Status status, you can detect if geofence is successfully added or not
                         */
                    }
                });
                // Set as soon as the request is queued, not when the result confirms it, so it can
                // be true even if adding failed.
                hasGeofencesStarted = true;
            }
            catch (SecurityException securityException)
            {
                // Thrown when ACCESS_FINE_LOCATION is not granted at call time; the started flag
                // stays unchanged.
                logSecurityException(securityException);
            }
        }
    }

    /**
     * Stops geofencing requests.
     */
    @Override
    public void stopGeofencingRequest()
    {
        if(!googleApiClient.isConnected())
        {
            Log.d(TAG, context.getString(com.dalsato.mobilelogistics.R.string.not_connected));
        }
        else
        {
            try
            {
                PendingResult<Status> pendingStatus =
                        LocationServices.GeofencingApi.removeGeofences(googleApiClient, getGeofencePendingIntent());

                pendingStatus.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        /**
                         * In this method, we can handle if the geofence could be removed.
                         * Using result Status status, you can detect if geofence is successfully removed or not
                         */
                    }
                });
                // Cleared before the removal result arrives, matching how start sets it.
                hasGeofencesStarted = false;
            }
            catch (SecurityException securityException)
            {
                logSecurityException(securityException);
            }
        }
    }

    /**
     * Geofencing service, onDestroy
     * Always disconnect onDestroy
     */
    @Override
    public void finishGeofenceService()
    {
        Log.d(TAG, "Geofence Api Disconnected");
        if(googleApiClient.isConnected())
        {
            disconnect();
        }
    }
    
    @Override
    public boolean hasProviderEnabled() {
        return hasProviderEnabled;
    }

    @Override
    public boolean hasPermissionsGranted() {
        // Read again on each call, since the driver may grant the permission after connecting.
        hasPermissionsGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        return hasPermissionsGranted;
    }

    @Override
    public boolean hasGeofencesStarted() {
        return hasGeofencesStarted;
    }

    /**
     * Called when connected to Google Play services.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Location services connected.");
        // Permission is only checked when a provider is on; with providers off,
        // hasPermissionsGranted keeps its previous value.
        if(hasProviderEnabled)
        {
            if( ActivityCompat.checkSelfPermission
                    (context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED )
            {
                hasPermissionsGranted = false;
                // The callback is the one the last startGeofencingRequest was given.
                if (geofencesCallback != null) geofencesCallback.permissionNotGranted();
            }
            else
                hasPermissionsGranted = true;
        }
        else
            if (geofencesCallback != null) geofencesCallback.locationsSettingsDisabled();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "On Connection Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d(TAG, "On Connection Failed");

        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if ((connectionResult.hasResolution()) && (context instanceof Activity))
        {
            try
            {
                Activity activity = (Activity) context;
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        activity,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
            }
            catch (IntentSender.SendIntentException e)
            {
                // Log the error
                e.printStackTrace();
            }
        }
        else
        {
            /*
             * If no resolution is available, log the error code.
             */
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Create a GeofencingRequest.
     */
    private GeofencingRequest getGeofencingRequest()
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // An ENTER initial trigger fires right away if the device is already inside the region
        // when it is added.
        builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);

        // Add the geofences to be monitored by geofencing service.
        if (geofence != null)
            builder.addGeofence(geofence);

        return builder.build();
    }

    @Override
    public void updateGeofence(GeofenceAddress geofenceAddress) {
        Log.d(TAG, "geofence created/updated");
        // The request id joins load id and event id, so an update for the same pair replaces the
        // old geofence on the next add.
        this.geofence = new Geofence.Builder().setRequestId("LoadId"+geofenceAddress.loadId+"eventId"+geofenceAddress.eventId)
					   .setCircularRegion(geofenceAddress.latitude, geofenceAddress.longitude, geofenceAddress.radius)
					   .setExpirationDuration(-1).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                       .build();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent()
    {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null)
        {
            // The created intent is never stored in the field, so this branch is not reached and
            // each call builds a new PendingIntent.
            return mGeofencePendingIntent;
        }
        // Same component and request code 0 make the system return a matching PendingIntent, so
        // removal targets the fences that were added.
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void logSecurityException(SecurityException securityException)
    {
        Log.e(TAG, "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }
}
