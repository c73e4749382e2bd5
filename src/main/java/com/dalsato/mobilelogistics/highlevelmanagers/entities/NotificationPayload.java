/*
 * Gson holder for the payload nested in a PendingNotification: a load id, a notification id, and a
 * timestamp and a type both kept as strings.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class NotificationPayload {
    @Expose
    @SerializedName("LoadId")
    public long loadId;

    @Expose
    @SerializedName("notificationId")
    public long notificationId;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("type")
    public String type;

}
