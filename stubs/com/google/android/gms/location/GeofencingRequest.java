// Stand-in for Google Play services' GeofencingRequest: the geofences GeofencingApi (the
// stand-in) is asked to watch.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {

        private final List<Geofence> geofences = new ArrayList<>();

        /**
         * A proximity alert reports an entry at once when the device is already inside, which is
         * the ENTER initial trigger; the stand-in serves that one.
         */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            // An empty request is accepted here, unlike Play services, which throws.
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
