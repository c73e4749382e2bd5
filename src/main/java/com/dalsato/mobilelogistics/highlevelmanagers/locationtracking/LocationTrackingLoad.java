/*
 * Per-load schedule that decides when a location post is due: active loads post every
 * trackingIntervalInMillis, inactive ones hourly and only from four hours before
 * loadStartInMillis.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.locationtracking;

import android.util.Log;

public final class LocationTrackingLoad {

    public long loadId;
    boolean loadActive;

    long trackingIntervalInMillis;
    public long lastTrackingUpdateInMillis;
    long loadStartInMillis;

    private static final long INTERVAL_START_TRACKING_NOACTIVE = 4 * 60 * 60 * 1000;// 4 horas
    private static final long INTERVAL_DEFAULT_TRACK_NOACTIVE_LOAD = 60 * 60 * 1000;// 1 hora

    /**
     * Example: an inactive load starts at hour 10 and was last posted at hour 5. At 5.5 this
     * returns false; at 6 it returns true, since both 5+1 and 10-4 are met. A last update of 0
     * makes the first check pass at once.
     */
    boolean shouldPost(long currentTimeInMillis) {

        boolean response = false;

        // ACTIVE
        if (loadActive && currentTimeInMillis >= (lastTrackingUpdateInMillis + trackingIntervalInMillis)) {
            response = true;
        }

        // NO ACTIVO
        if (!loadActive) {
            if (currentTimeInMillis >= (lastTrackingUpdateInMillis +INTERVAL_DEFAULT_TRACK_NOACTIVE_LOAD)
                    && currentTimeInMillis >= (loadStartInMillis - INTERVAL_START_TRACKING_NOACTIVE)) {
                response = true;
            }
        }

        Log.d("LocationTrackingManager", "LocationTrackingLoad: " + loadId + " shouldPost: " + response);
        return response;

    }

}
