package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the customer of a load; the app does not read it.
 */
public final class Customer {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;
}
