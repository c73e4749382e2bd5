/*
 * Callback pair: geocoding response text on success, or an error message string.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public interface GeocodingServiceDelegate {
    void notifyRequestGeocodingSuccess(String response);
    void notifyRequestGeocodingError(String errorMessage);
}
