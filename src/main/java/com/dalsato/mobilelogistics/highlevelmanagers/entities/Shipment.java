/*
 * Gson holder with the same fields as LoadShipment, but id and quantity are boxed Long. A missing
 * or JSON null value therefore stays null instead of becoming 0, and unboxing either without a
 * null check throws. The nested event object is read from the key "EventShipment", capitalized,
 * where LoadShipment reads "eventShipment", so the same JSON does not fill that field in both
 * classes.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Shipment {
    @Expose
    @SerializedName("id")
    public Long id;

    @Expose
    @SerializedName("LoadId")
    public long loadId;

    @Expose
    @SerializedName("shipmentId")
    public String shipmentId;

    @Expose
    @SerializedName("pickupEarliest")
    public String pickupEarliest;

    @Expose
    @SerializedName("pickupLatest")
    public String pickupLatest;

    @Expose
    @SerializedName("dropEarliest")
    public String dropEarliest;

    @Expose
    @SerializedName("dropLatest")
    public String dropLatest;

    @Expose
    @SerializedName("quantity")
    public Long quantity;

    @Expose
    @SerializedName("quantityUom")
    public String quantityUom;

    @Expose
    @SerializedName("weight")
    public long weight;

    @Expose
    @SerializedName("weightUom")
    public String weightUom;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("EventShipment")
    public EventShipment eventShipment;

}
