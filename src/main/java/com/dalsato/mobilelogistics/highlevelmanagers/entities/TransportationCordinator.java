/*
 * Gson holder for a user record: a numeric id, user name, name, phone, email, and creation and
 * update timestamps kept as strings. The id reads 0 when the JSON omits it.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TransportationCordinator {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("userName")
    public String userName;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

}
