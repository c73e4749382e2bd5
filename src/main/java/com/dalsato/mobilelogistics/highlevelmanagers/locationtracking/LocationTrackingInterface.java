/*
 * Controls location tracking: starting and stopping updates, registering the trigger receiver, and
 * reading the latest location.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.locationtracking;

import android.location.Location;

public interface LocationTrackingInterface {

    Location getCurrentLocation();

    void startLocationUpdateRequest();

    void stopLocationUpdateRequest();

    void registerLocationTrackingReceiver();

    void unregisterLocationTrackingReceiver();

}
