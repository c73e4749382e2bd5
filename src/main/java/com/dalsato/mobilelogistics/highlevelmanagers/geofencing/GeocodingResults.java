/*
 * Gson target for the remote geocoding reply: a status string and a list of Result entries, null
 * when the key is absent.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

final class GeocodingResults {
    @Expose
    @SerializedName("results")
    public List<Result> results = null;
    @Expose
    @SerializedName("status")
    public String status;
}
