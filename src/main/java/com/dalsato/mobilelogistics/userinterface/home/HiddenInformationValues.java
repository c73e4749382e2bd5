package com.dalsato.mobilelogistics.userinterface.home;

/**
 * Holds server addresses, token and location settings.
 */
final class HiddenInformationValues {
    /**
     * These fields are package-private and mutable, with no checks on the values.
     */
    String location;
    String firebaseToken;

    String authServerUrl;
    String serverUrl;

}
