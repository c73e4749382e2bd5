package com.dalsato.mobilelogistics.lowlevelservices;

/**
 * Holds data for a location update.
 * Variables map to JSON and Params used in services.
 */
public final class LocationUpdateBody
{
    public double lat;
    public double lon;
    /**
     * Sent both in the JSON body and as the timestamp header.
     */
    public String timeStamp;
}
