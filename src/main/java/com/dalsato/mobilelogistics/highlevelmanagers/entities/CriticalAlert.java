/*
 * Gson-mapped alert tied to a driver and a load, holding comments, coordinates, a completion flag
 * and timestamps.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CriticalAlert {
    @Expose
    @SerializedName("id")
    public Integer id;

    /**
     * Only id is public; Gson fills the private fields by reflection. The boxed fields, such as
     * id, lat and lon, stay null when their key is missing.
     */
    @Expose
    @SerializedName("DriverId")
    private long driverId;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    @Expose
    @SerializedName("comments")
    private String comments;

    @Expose
    @SerializedName("lon")
    private Double lon;

    @Expose
    @SerializedName("lat")
    private Double lat;

    @Expose
    @SerializedName("createdDate")
    private String createdDate;

    @Expose
    @SerializedName("completeAssignment")
    private Boolean completeAssignment;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("LoadId")
    private long loadId;
}
