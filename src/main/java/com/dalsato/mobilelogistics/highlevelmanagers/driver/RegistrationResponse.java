package com.dalsato.mobilelogistics.highlevelmanagers.driver;

/**
 * Driver registration response: Just a data class that matches the webservice result
 *
 */
final class RegistrationResponse {
    /**
     * Filled by Gson from the registration reply; absent keys stay null.
     */
    String tfaCode;
    String sessionToken;
}
