/*
 * Gson holder for a point; lat and lng are boxed Doubles, null when the JSON omits them.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class Location {

    @Expose
    @SerializedName("lng")
    public Double lng;
    @Expose
    @SerializedName("lat")
    public Double lat;
}
