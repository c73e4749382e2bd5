/*
 * Carries server URLs, a Firebase token and optional coordinates as strings; hasLatAndLong is true
 * only when both coordinates are set.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.settings;

public final class HiddenInformation {
    public String latitude;
    public String longitude;

    public String serverUrl;
    public String authServerUrl;
    public String firebaseToken;

    public boolean hasLatAndLong() {
        return !(latitude == null || longitude == null);
    }
}
