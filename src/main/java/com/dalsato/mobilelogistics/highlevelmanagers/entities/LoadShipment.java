/*
 * Gson data holder for one shipment entry inside a load, filled from JSON. Each field is marked
 * @Expose and tied to its JSON key by @SerializedName, so a Java field can be renamed without
 * changing the wire format. Pickup and drop windows and the timestamps stay unparsed strings. The
 * primitive long fields read 0 when their key is absent, and the nested eventShipment object is
 * null then.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LoadShipment {
    @Expose
    @SerializedName("id")
    public long id;

    /**
     * The JSON key starts with a capital L, unlike the other keys in this class.
     */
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
    public long quantity;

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
    @SerializedName("eventShipment")
    public EventShipment eventShipment;

}
