/*
 * Gson target for a reset request reply; its tfaCode is stored in the session.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class PasswordResetResponse {
    boolean success;
    String tfaCode;
    String message;
}
