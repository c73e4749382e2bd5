/*
 * Mutable holder for a critical alert's load, completion flag, comments, creation date and
 * coordinates.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class CriticalAlertBody {
    public long loadId;
    public boolean completeAssignment;
    public String comments;
    public String createdDate;
    public double lat;
    public double lon;
}
