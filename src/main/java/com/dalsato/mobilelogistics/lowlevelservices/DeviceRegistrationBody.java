/*
 * Mutable holder for a single device token string.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class DeviceRegistrationBody {
    public String deviceToken;
}
