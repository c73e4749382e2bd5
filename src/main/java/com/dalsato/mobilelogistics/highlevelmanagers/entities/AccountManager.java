/*
 * Gson maps the account manager record inside a load's JSON into this class: each field takes the
 * key named in its annotation, and a missing id stays 0.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class AccountManager {
    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("userName")
    public String userName;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("phone")
    public String phone;
}
