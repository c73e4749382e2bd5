/*
 * Gson holder for a result's geometry: the location point and its location_type string.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class Geometry {

    @Expose
    @SerializedName("location_type")
    public String locationType;
    @Expose
    @SerializedName("location")
    public Location location;
}
