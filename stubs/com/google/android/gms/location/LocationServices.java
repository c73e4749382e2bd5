// Stand-in for Google Play services' LocationServices: the fused location and geofencing services,
// served from the device's android.location.LocationManager instead of the Play services app.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    static final int SUCCESS = 0;

    private LocationServices() {
    }

    /** The LocationManager behind a client, which must be connected. */
    static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Locations and geofences are served only to an app holding ACCESS_FINE_LOCATION. */
    static void checkFineLocationPermission(GoogleApiClient client) {
        if (client.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission to request locations or geofences.");
        }
    }

    static Status success() {
        return new Status(SUCCESS);
    }
}
