/*
 * Gson holder for a notification addressed to a driver id, with title, message text and a nested
 * NotificationPayload. When the JSON omits them, ack defaults to false and ackDate to null. All
 * dates are kept as strings. The key "DriverId" is capitalized, unlike the rest.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PendingNotification {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("DriverId")
    public long driverId;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("payload")
    public NotificationPayload payload;

    @Expose
    @SerializedName("ack")
    public boolean ack;

    @Expose
    @SerializedName("ackDate")
    public String ackDate;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

}
