/*
 * Holds a load's step sequence number, its arrival and departure times, and the auth token and
 * timestamp.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class EventStepValues {
    public long loadId;
    public int sequenceNum;
    public String arrivedAt;
    public String departedAt;
    public String dalsatoToken;
    public String dalsatoTimeStamp;
}
