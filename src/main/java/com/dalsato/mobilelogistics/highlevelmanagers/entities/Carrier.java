/*
 * Gson-mapped carrier record inside a load; Load's carrier getters return its name, phone and MC
 * id.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Carrier {
    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("mcId")
    public String mcId;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * The JSON key is the upper-case "SCAC" while the field is sCAC, and the annotation links the
     * two.
     */
    @Expose
    @SerializedName("SCAC")
    public String sCAC;

    @Expose
    @SerializedName("carmaId")
    public String carmaId;
}
