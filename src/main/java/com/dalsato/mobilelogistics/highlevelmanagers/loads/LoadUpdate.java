/*
 * Load update record that Gson maps from the JSON keys type, loadId and timestamp, each field
 * marked @Expose. Each is* predicate compares type with one fixed constant string, so a null type
 * throws NullPointerException and an unknown type matches none of them.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.loads;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class LoadUpdate implements Comparable<LoadUpdate> {

    private static final String TYPE_NEW_ASSIGNMENT = "NEW_ASSIGNMENT";
    private static final String TYPE_CANCELLATION = "CANCELLATION";
    private static final String TYPE_RETENDER = "RETENDER";
    private static final String TYPE_TRANSFER = "TRANSFER";
    private static final String TYPE_UPDATED = "LOAD_UPDATED";

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("loadId")
    long loadId;

    @Expose
    @SerializedName("timestamp")
    String timestamp;

    LoadUpdate() {
    }

    @Override
    public int compareTo(@NonNull LoadUpdate loadUpdate) {
        // Ordering uses loadId only, so two updates of different types for the same load compare
        // as 0, and sorting groups them by ascending id.
        return Long.valueOf(this.loadId).compareTo(loadUpdate.loadId);
    }

    boolean isNewAssignment() {
        return this.type.equals(TYPE_NEW_ASSIGNMENT);
    }

    boolean isCancellation() {
        return this.type.equals(TYPE_CANCELLATION);
    }

    boolean isRetender() {
        return this.type.equals(TYPE_RETENDER);
    }

    public boolean isTransfer() {
        return this.type.equals(TYPE_TRANSFER);
    }

    public boolean isUpdated() {
        return this.type.equals(TYPE_UPDATED);
    }

}
