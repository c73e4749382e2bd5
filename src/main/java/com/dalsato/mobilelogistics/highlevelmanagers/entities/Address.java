/*
 * Gson-mapped address of a load event, holding street lines, city, region, postal and country
 * codes, special instructions and coordinates.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Address {
    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    /**
     * The coordinates are primitive doubles, so a missing key leaves 0.0 and not null, and a
     * missing value looks the same as a real 0.0.
     */
    @Expose
    @SerializedName("longDegrees")
    public double longDegrees;

    @Expose
    @SerializedName("city")
    public String city;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("postalCode")
    public String postalCode;

    @Expose
    @SerializedName("specialInstructions")
    public String specialInstructions;

    @Expose
    @SerializedName("countryCode")
    public String countryCode;

    @Expose
    @SerializedName("stateProvince")
    public String stateProvince;

    @Expose
    @SerializedName("addrLine1")
    public String addrLine1;

    @Expose
    @SerializedName("addrLine2")
    public String addrLine2;

    @Expose
    @SerializedName("latDegrees")
    public double latDegrees;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;
}
