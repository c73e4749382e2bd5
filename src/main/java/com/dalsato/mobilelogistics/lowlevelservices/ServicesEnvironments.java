package com.dalsato.mobilelogistics.lowlevelservices;

import android.content.Context;

import com.dalsato.mobilelogistics.R;

/**
 * Base addresses of the DALSATO services, built from the server set in the app's resources
 * (R.string.server_url).
 */
public final class ServicesEnvironments {

    private final String serverUrl;
    private final String googleGeocodingApiKey;

    public ServicesEnvironments(Context context) {
        this.serverUrl = context.getString(R.string.server_url);
        this.googleGeocodingApiKey = context.getString(R.string.google_geocoding_api_key);
    }

    public String getDriversUrl() {
        return serverUrl + "/drivers";
    }

    public String getLoadsUrl() {
        return serverUrl + "/driver";
    }

    public String getNotificationsUrl() {
        return serverUrl + "/notifications";
    }

    public String getDiscountsUrl() {
        return serverUrl + "/discounts";
    }

    public String getSettingsUrl() {
        return serverUrl + "/settings";
    }

    /**
     * The address is appended to this URL, so it ends with the "address=" query parameter.
     */
    public String getGoogleGeocodingUrl() {
        return serverUrl + "/maps/api/geocode/json?address=";
    }

    /**
     * Appended after "&", so it carries the "key=" parameter name.
     */
    public String getGoogleGeocodingApiKey() {
        return "key=" + googleGeocodingApiKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Authentication is served by the same server.
     */
    public String getAuthServerUrl() {
        return serverUrl;
    }

    /**
     * The only server the app is set up for is the backend on this machine, which is not
     * production.
     */
    public boolean isProductionServer() {
        return false;
    }
}
