/*
 * Gson-mapped record of a document uploaded for a load, with its type, page, processing status,
 * error text and storage locations.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LoadDocument {
    /**
     * Boxed Long, so a missing id is null rather than 0.
     */
    @Expose
    @SerializedName("id")
    public Long id;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("page")
    public String page;

    @Expose
    @SerializedName("processingStatus")
    public String processingStatus;

    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives: a string, a number as a Double,
     * or an object as a map; tiffLocation works the same way.
     */
    @Expose
    @SerializedName("thumbnailLocation")
    public Object thumbnailLocation;

    @Expose
    @SerializedName("dateUploaded")
    public String dateUploaded;

    @Expose
    @SerializedName("errorDescription")
    public String errorDescription;

    @Expose
    @SerializedName("tiffLocation")
    public Object tiffLocation;

    @Expose
    @SerializedName("documentType")
    public String documentType;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("originalFile")
    public String originalFile;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("LoadId")
    public long loadId;
}
