/*
 * Contract to geocode a free-text address, reporting the result to a GeocodingServiceDelegate.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

public interface GeocodingServiceInterface {


    void getAddressGeocode(@NonNull String address, GeocodingServiceDelegate Listener);

}
