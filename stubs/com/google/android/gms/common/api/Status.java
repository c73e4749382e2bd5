// Stand-in for Google Play services' Status: the outcome of a call to a service, by status code
// (0 for success, else one of the service's codes such as GeofenceStatusCodes).
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
