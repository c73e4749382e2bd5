/*
 * Gson target for a phone-change reply; only tfaCode is read, into the kept change values.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class PhoneChangeResponse {
    boolean success;
    String message;
    String tfaCode;
}
