// Stand-in for Google Play services' FusedLocationProviderApi: fuses the GPS and the network
// provider of the device's LocationManager, whose updates come on the main thread.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The LocationManager listener that hands updates on to each fused listener. */
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager locationManager = LocationServices.locationManager(client);
        LocationServices.checkFineLocationPermission(client);
        android.location.LocationListener forwarder = forwarders.get(listener);
        if (forwarder == null) {
            forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            forwarders.put(listener, forwarder);
        }
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            }
        }
        return new PendingResult<>(LocationServices.success());
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager locationManager = LocationServices.locationManager(client);
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
        return new PendingResult<>(LocationServices.success());
    }

    /** The newest last known location of the providers, or null when none has a fix. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = LocationServices.locationManager(client);
        LocationServices.checkFineLocationPermission(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }
}
