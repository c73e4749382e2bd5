/*
 * Gson-mapped link record that pairs an event id with a shipment id, with its creation and update
 * timestamps.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class EventShipment {
    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("eventid")
    public long eventid;

    @Expose
    @SerializedName("shipmentid")
    public long shipmentid;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;
}
