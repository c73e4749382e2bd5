/*
 * Wraps Google Play services fused location behind a callback. startLocationRequest stores the
 * callback and a high-accuracy request, then disconnects and reconnects the client so that
 * onConnected registers the request afresh. onConnected checks the provider flag and fine-location
 * permission, then subscribes and pushes the last known fix; later fixes flow through
 * onLocationChanged to the callback. A broadcast receiver set up in the constructor keeps
 * hasProviderEnabled current and tells the callback when providers change.
 */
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Handles requests to Location Services and
 * uses a callback to send updates.
 */
public final class LocationProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        LocationProviderInterface {

    public static final String TAG = LocationProvider.class.getSimpleName();

    /**
     * Request code passed with the resolution screen, returned to the Activity's onActivityResult.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Preferred update interval in milliseconds: 1000 * 60 * 5 = 300000, five minutes.
     */
    private static final int DEFAULT_LOCATION_REQUEST_INTERVAL = 1000 * 60 * 5;
    /**
     * Fastest rate accepted for updates: 1000 * 60 * 3 = 180000 ms, three minutes.
     */
    private static final int DEFAULT_LOCATION_REQUEST_FAST_INTERVAL = 1000 * 60 * 3;
    private final Context context;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * Latest fix, null until onConnected finds a last location or the first update arrives.
     */
    private Location currentLocation;
    /**
     * Set by startLocationRequest; connect is only called from there, so every client callback
     * runs after it is set, while the receiver still checks for null.
     */
    private LocationCallback locationCallback;
    /**
     * True when GPS or network location is on; written by the constructor and by the receiver.
     */
    private boolean hasProviderEnabled;
    private PendingIntent mGeofencePendingIntent;

    protected ArrayList<Geofence> mGeofenceList;


    public LocationProvider(@NonNull Context context) {
        // The client is only built here; it connects when startLocationRequest runs.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        Log.i(TAG, "Location services client built.");


        this.context = context;

        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        hasProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Recomputes the flag each time the system reports a provider change, so onConnected sees
        // the current setting.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                LocationManager lm = (LocationManager)
                        context.getSystemService(Context.LOCATION_SERVICE);

                hasProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        ||
                        lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (locationCallback != null) {
                    locationCallback.providerStatusChanged();
                }

            }
        }, filter);

    }

    private void connect() {
        Log.d(TAG, "location services connect");
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Updates are removed only while connected, since the fused API needs a connected client.
     */
    private void disconnect() {
        Log.d(TAG, "location services disconnect");
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        // Also cancels a connection still under way, whose onConnected would request updates.
        googleApiClient.disconnect();
    }

    private void updateCurrentLocation(Location location) {
        currentLocation = location;
    }


    @Override
    public void startLocationRequest(@NonNull LocationCallback locationCallback) {

        Log.i(TAG, "Location services request created.");


        this.locationCallback = locationCallback;

        // Each start replaces the request, so the intervals above take effect on the next
        // onConnected.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(DEFAULT_LOCATION_REQUEST_INTERVAL)
                .setFastestInterval(DEFAULT_LOCATION_REQUEST_FAST_INTERVAL);

        // Disconnecting first forces a fresh onConnected even if the client was already connected,
        // which re-subscribes with the new request and callback.
        disconnect();
        connect();
    }

    @Override
    public void stopLocationRequest() {

        disconnect();

    }

    @Override
    public boolean hasProviderEnabled() {
        return hasProviderEnabled;
    }

    /**
     * Passes the stored fix to the callback; needs startLocationRequest to have set the callback.
     */
    public void notifyCurrentLocation() {
        locationCallback.handleNewLocation(currentLocation);
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Location services connected.");


        // Disabled providers are reported before permission is checked, so permissionNotGranted
        // only fires when a provider is on.
        if (hasProviderEnabled) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

                // The last known location can be null, e.g. when no fix has been taken yet; then
                // nothing is sent until the first update.
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    updateCurrentLocation(location);
                    notifyCurrentLocation();
                }
            } else {
                locationCallback.permissionNotGranted();
            }
        } else {
            locationCallback.locationsSettingsDisabled();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "On Connection Suspended");

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d(TAG, "On Connection Failed");

        // Only an Activity context can show the resolution screen; other contexts just log the
        // error code.
        if (connectionResult.hasResolution() && context instanceof Activity) {
            try {
                connectionResult.startResolutionForResult((Activity) context, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.wtf("GPS Location", "onLocationChanged location is " + location);

        updateCurrentLocation(location);
        notifyCurrentLocation();
    }

    /**
     * Implemented by the caller of startLocationRequest to receive fixes and status changes.
     */
    public interface LocationCallback {
        void handleNewLocation(@NonNull Location location);

        void permissionNotGranted();

        void locationsSettingsDisabled();

        void providerStatusChanged();
    }
}
