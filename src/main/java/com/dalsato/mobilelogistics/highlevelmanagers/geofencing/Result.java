/*
 * Gson holder for one geocoding result entry: place id, formatted address, type strings, and the
 * Geometry whose location GeofencesTrackingManager reads from the first entry.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

final class Result {

    @Expose
    @SerializedName("place_id")
    public String placeId;
    @Expose
    @SerializedName("geometry")
    public Geometry geometry;
    @Expose
    @SerializedName("formatted_address")
    public String formattedAddress;
    @Expose
    @SerializedName("types")
    public List<String> types = null;
}
