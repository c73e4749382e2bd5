package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

/**
 * Wraps an address, with all of its interesting attributes.
 */
public final class GeofenceAddress {

    /**
     * Filled in by handleRequestGeocode; until then loadId and eventId are 0, so no real event
     * matches.
     */
    public double latitude;
    public double longitude;
    public float radius;
    public long loadId;
    public long eventId;
    String eventType;

}
