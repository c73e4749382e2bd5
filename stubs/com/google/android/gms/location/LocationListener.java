// Stand-in for Google Play services' fused LocationListener: receives the locations that
// FusedLocationProviderApi (the stand-in) takes from the device's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
