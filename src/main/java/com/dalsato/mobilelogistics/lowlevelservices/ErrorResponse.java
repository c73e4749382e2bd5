/*
 * Plain holder for an error message and its integer code.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class ErrorResponse {
    public String message;
    public int code;
}
