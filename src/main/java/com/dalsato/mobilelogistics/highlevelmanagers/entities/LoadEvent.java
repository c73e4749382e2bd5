/*
 * A single stop of a load, mapped by Gson, whose progress comes from nullable timestamps:
 * arrivedAt marks arrival, and departure counts only when both arrivedAt and departedAt are set.
 * Type checks tell pickups from drops, and the totals add up over the event's shipments.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class LoadEvent {
    @Expose
    @SerializedName("departedAt")
    public String departedAt;

    @Expose
    @SerializedName("Shipments")
    public List<Shipment> shipments = new ArrayList<>();

    @Expose
    @SerializedName("LoadId")
    public long loadId;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("Address")
    public Address address;

    @Expose
    @SerializedName("latest")
    public String latest;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("sequenceNum")
    public int sequenceNum;

    @Expose
    @SerializedName("arrivedAt")
    public String arrivedAt;

    @Expose
    @SerializedName("earliest")
    public String earliest;

    public boolean isArrived() {
        return arrivedAt != null;
    }

    /**
     * Needs both timestamps, so a departedAt with no arrivedAt does not count as departed.
     */
    public boolean isDeparted() {
        return arrivedAt != null && departedAt != null;
    }

    public boolean hasType() {
        return type != null;
    }

    /**
     * Case-insensitive, so "Pickup" and "PICKUP" both match; a null type gives false.
     */
    public boolean isPickupType() {
        return (hasType() && type.equalsIgnoreCase("pickup"));
    }

    public boolean isDropType() {
        return (hasType() && type.equalsIgnoreCase("drop"));
    }

    /**
     * Sums shipment quantities in a long; an empty list gives 0, and a shipment without a
     * quantity adds nothing.
     */
    public long getTotalQuantity() {
        long totalQuantity = 0;
        for (Shipment ship : shipments) {
            if (ship.quantity != null) {
                totalQuantity += ship.quantity;
            }
        }
        return totalQuantity;
    }

    /**
     * Adds every shipment's weight into a long; an empty list gives 0.
     */
    public long getTotalWeight() {
        long totalWeight = 0;
        for (Shipment ship : shipments) {
            totalWeight += ship.weight;
        }
        return totalWeight;
    }

    /**
     * Compares types case-sensitively, unlike isPickupType and isDropType, and returns false when
     * either type is null.
     */
    public boolean hasSameTypeAs(@NonNull LoadEvent currEvent) {
        return (this.hasType() && currEvent.hasType() && this.type.equals(currEvent.type));
    }
}
