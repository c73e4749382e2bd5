package com.dalsato.mobilelogistics.highlevelmanagers.entities;

/*
*  Decline values: reason id and details of a declined load
*/
public final class DeclineValues {
    /**
     * Holds the reason id and free-text details chosen when a load is declined.
     */
    public DeclineValues(int reasonId, String details) {
        this.reasonId = reasonId;
        this.details = details;
    }

    public int reasonId;
    public String details;
}
