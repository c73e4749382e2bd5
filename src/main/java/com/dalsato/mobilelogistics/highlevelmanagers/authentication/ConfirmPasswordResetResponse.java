/*
 * Gson target for the reply to a reset confirmation; newPassword becomes getTemporaryPassword's
 * result.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class ConfirmPasswordResetResponse {
    String message;
    boolean success;
    String newPassword;
}
