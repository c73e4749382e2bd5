/*
 * Lets callers start location updates delivered to a LocationProvider.LocationCallback, stop them,
 * and check whether a provider is enabled.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

public interface LocationProviderInterface
{
    void startLocationRequest(@NonNull LocationProvider.LocationCallback locationCallback);

    void stopLocationRequest();

    boolean hasProviderEnabled();
}
