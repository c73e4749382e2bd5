/*
 * Holds the old and new phone numbers and a tfa token for phone changes.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class DriverChangePhoneBody {
    public String newPhone;
    public String oldPhone;
    public String tfaToken;
}
