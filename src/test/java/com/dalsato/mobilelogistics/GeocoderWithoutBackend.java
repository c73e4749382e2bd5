package com.dalsato.mobilelogistics;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

/**
 * A device whose Geocoder has no backend, as Geocoder.isPresent() tells of some: it fails at
 * once, where Robolectric's waits 15 seconds for an answer that never comes. Addresses are then
 * geocoded by the backend's geocoding.
 */
@Implements(Geocoder.class)
public class GeocoderWithoutBackend {
    /**
     * Only this lookup is replaced; every other Geocoder call keeps Robolectric's behaviour.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // This fails immediately for any name and maxResults.
        throw new IOException("Service not Available");
    }
}
