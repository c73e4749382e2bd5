/*
 * Gson-mapped driver record inside a load; Load.getDriverName joins firstName and lastName with a
 * space, and getDriverPhone returns phone.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Driver {
    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("dob")
    public String dob;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("lastName")
    public String lastName;
}
