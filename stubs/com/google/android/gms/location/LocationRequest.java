// Stand-in for Google Play services' LocationRequest: how often a fused location client wants
// updates. FusedLocationProviderApi (the stand-in) asks the LocationManager for them at the
// interval.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The stand-in takes updates from the GPS and the network provider, the highest accuracy. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager takes no fastest interval: it sends updates at the interval only. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
