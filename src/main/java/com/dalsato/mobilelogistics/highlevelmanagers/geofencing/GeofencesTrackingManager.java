/*
 * Keeps one geofence on the geocoded address of the active load's current event, held in a single
 * reused GeofenceAddress. A local broadcast receiver reacts to each load update. It stops tracking
 * when there is no active load or current event, and restarts tracking from the stored address
 * when the same event's geofence is merely not running. Otherwise it records the new event and
 * geocodes its address on a background thread, trying the device Geocoder first and then the
 * remote service, whose JSON is parsed into GeocodingResults. The result fills the shared address
 * and is handed to the provider. Nothing runs until registerGeofenceTrackingReceiver is called,
 * and the provider's callbacks start or stop tracking when location settings change.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.lowlevelservices.GeocodingServiceDelegate;
import com.dalsato.mobilelogistics.lowlevelservices.GeocodingServiceInterface;
import com.dalsato.mobilelogistics.lowlevelservices.GeofencesProvider;
import com.dalsato.mobilelogistics.lowlevelservices.GeofencesProviderInterface;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps a geofence around the address of the active load's current event.
 */
public final class GeofencesTrackingManager implements GeofencesTrackingInterface, GeofencesProvider.GeofencesCallback {

    /**
     * Log tag used by every log call in this class: the plain class name.
     */
    protected static final String TAG = GeofencesTrackingManager.class.getSimpleName();

    /**
     * Extra key under which sendBroadcast stores the integer error code.
     */
    private static String ERROR_CODE_KEY = "ERROR_CODE";

    /**
     * Radius written into every geofence that handleRequestGeocode builds.
     */
    private static final float GEOFENCE_RADIUS_IN_METERS = 2000;

    // Interfaces
    private GeofencesProviderInterface geofencesProvider;
    private final LoadsInterface loadsInterface;
    private final GeocodingServiceInterface geocodingServiceInterface;

    // Geofence elements
    private GeofenceAddress geofenceAddress;
    /**
     * Last event picked from the active load; null until the first broadcast with a current event.
     * Geocoding threads read it, so it is volatile.
     */
    private volatile LoadEvent currentEvent;

    /**
     * Listens for the local "LocationTrackingUpdate" broadcast once registered. Its else branch is
     * the only place currentEvent is replaced.
     */
    private BroadcastReceiver loadsUpdatedReceiver;
    private final Context context;

    public GeofencesTrackingManager(@NonNull Context context, @NonNull LoadsInterface loadsInterface, @NonNull GeofencesProviderInterface geofencesProvider,
                                    @NonNull GeocodingServiceInterface geocodingServiceManager){
        this.context = context;
        this.geofencesProvider = geofencesProvider;
        this.loadsInterface = loadsInterface;
        this.geocodingServiceInterface = geocodingServiceManager;
        // Created once and never replaced; its ids start at 0, and handleRequestGeocode overwrites
        // its fields for each new event.
        this.geofenceAddress = new GeofenceAddress();
        this.loadsUpdatedReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Having no active load and having no current event both end in
                // stopGeofenceTracking.
                if (loadsInterface.hasActiveLoad()) {
                    Load activeLoad = loadsInterface.getActiveLoad();
                    if (activeLoad.getCurrentEvent() != null) {

                        // Already tracking: the remembered event has the active load's id and
                        // current event id, the stored address was built for that event, and the
                        // provider reports the geofence started with permission granted. Nothing
                        // is done.
                        if(currentEvent!=null && activeLoad.id == currentEvent.loadId && currentEvent.id==activeLoad.getCurrentEvent().id && currentEvent.loadId==geofenceAddress.loadId
                                && currentEvent.id==geofenceAddress.eventId && geofencesProvider.hasGeofencesStarted() && geofencesProvider.hasPermissionsGranted() ){
                            Log.d(TAG, "Geofence already running for the address");
                        }else if(currentEvent!=null && activeLoad.id == currentEvent.loadId && currentEvent.id==activeLoad.getCurrentEvent().id && currentEvent.loadId==geofenceAddress.loadId
                                && currentEvent.id==geofenceAddress.eventId && !geofencesProvider.hasGeofencesStarted()){
                            // Same event and same stored address, but the provider reports no
                            // running geofence, so tracking restarts from the stored address
                            // without geocoding again.
                            startGeofenceTracking();
                            Log.d(TAG, " Start Geocences address");
                        } else {
                            // Reached for a different event, or for the same event when the
                            // geofence is started but permission is missing. The event is stored
                            // before the thread starts, so its reply can be matched against it.
                            currentEvent = activeLoad.getCurrentEvent();
                            // The device Geocoder blocks on the network, so the lookup runs on its
                            // own thread, off the main thread.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    requestGeocodeAndStartTracking();
                                }
                            });
                            t.start();
                            Log.d(TAG, "Request Geofence the address");
                        }
                    } else {
                        Log.d(TAG, "No Current Event");
                        stopGeofenceTracking();
                    }
                } else {
                    Log.d(TAG, "No ActiveLoad");
                    stopGeofenceTracking();
                }
            }
        };
    }

    @Override
    public void permissionNotGranted(){
        Log.d(TAG, "Permission not granted.");
    }

    @Override
    public void providerStatusChanged() {
        // Tracking stops only when the provider is off and permission is held. Every other case
        // calls startGeofenceTracking, which rechecks both and only logs when either is missing;
        // for example, with the provider on and permission denied, nothing starts.
        if(!geofencesProvider.hasProviderEnabled() && geofencesProvider.hasPermissionsGranted()){
            stopGeofenceTracking();
            Log.d(TAG, "Location Settings Disabled.");
        } else  {
            startGeofenceTracking();
        }
    }

    @Override
    public void locationsSettingsDisabled() {
        Log.d(TAG, "Location Settings Disabled.");
    }


    @Override
    public void startGeofenceTracking() {
        if (geofenceAddress != null) {
            // Needs both an enabled provider and granted permission. The address is handed over
            // first, then the request is started with this object as the callback.
            if(geofencesProvider.hasProviderEnabled() && geofencesProvider.hasPermissionsGranted()){
                geofencesProvider.updateGeofence(geofenceAddress);
                geofencesProvider.startGeofencingRequest(this);
            } else {
                Log.d(TAG, "Location Settings Disabled.");
            }
        } else {
            Log.d(TAG, "No geofences addresses to add.");
        }
    }
    @Override
    public void registerGeofenceTrackingReceiver() {
        // Only broadcasts with action "LocationTrackingUpdate" sent through this context's
        // LocalBroadcastManager reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadsUpdatedReceiver,
                new IntentFilter("LocationTrackingUpdate"));
    }

    @Override
    public void unregisterGeofenceTrackingReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadsUpdatedReceiver);
        // Besides removing the receiver, this also tells the provider to finish its geofence
        // service.
        geofencesProvider.finishGeofenceService();
    }

    @Override
    public void stopGeofenceTracking() {
        // Only the provider's request is stopped; geofenceAddress and currentEvent are kept. A
        // later broadcast for the same event can therefore restart tracking from the stored
        // address.
        geofencesProvider.stopGeofencingRequest();
    }


    /**
     * Runs on the thread started by the receiver. It reads currentEvent once into a local, so a
     * later broadcast that replaces currentEvent cannot change which event a reply belongs to.
     * Every outcome, success or failure, ends in handleRequestGeocode with that event.
     */
    private void requestGeocodeAndStartTracking() {
        // The device Geocoder is tried first; the remote service is queried only when it returns
        // nothing. The result is handed over with the event it was asked for.
        final LoadEvent event = currentEvent;
        LatLng androidGeocode = getGeocode(FormattingUtils.getFormattedAddressforGeocode(event.address));
        if(androidGeocode!=null){
            handleRequestGeocode(event, androidGeocode);
        } else{
            // Fall back to the remote geocoding service when the Android Geocoder finds nothing.
            String address = FormattingUtils.getFormattedAddressforUrl(event.address);
            // Three outcomes pass null, which stops tracking: a missing or empty results list, a
            // status other than "OK", or a service error.
            geocodingServiceInterface.getAddressGeocode(address, new GeocodingServiceDelegate() {
                @Override
                public void notifyRequestGeocodingSuccess(String result) {
                    Gson gson = new Gson();
                    // A default Gson ignores the @Expose marks and maps the reply by the
                    // @SerializedName keys.
                    GeocodingResults updatedResults = gson.fromJson(result, GeocodingResults.class);
                    LatLng geocode;
                    if( updatedResults.results != null && !updatedResults.results.isEmpty()){
                        if(updatedResults.status.equals("OK")) {
                            // Only the first result is used; its boxed lat and lng Doubles are
                            // unboxed into the LatLng.
                            geocode = new LatLng(updatedResults.results.get(0).geometry.location.lat, updatedResults.results.get(0).geometry.location.lng);
                            handleRequestGeocode(event, geocode);
                        } else {
                            Log.d(TAG, updatedResults.status);
                            handleRequestGeocode(event, null);
                        }
                    } else {
                        Log.d(TAG, "Empty Geocode Result: " + updatedResults.status);
                        handleRequestGeocode(event, null);
                    }
                }

                @Override
                public void notifyRequestGeocodingError(String result) {
                    Log.e(TAG, "Unable to get lat-lon from address. Geocode service result is "+result);
                    handleRequestGeocode(event, null);
                }
            });
        }
    }

    /**
     * Returns the device Geocoder's first match, or null when the lookup throws IOException or
     * IllegalArgumentException or finds nothing. errorMessage stays empty only when no exception
     * was caught, so the "Unable to get lat-lon" line is logged only for an empty result and never
     * on top of an exception log.
     */
    private LatLng getGeocode(String eventAddress) {
        LatLng geocode = null;
        String errorMessage = "";
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocationName(eventAddress,
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "Android Geocoder: Service not Available";
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch an invalid (null) location name.
            errorMessage = "Android Geocoder: Unable to get location ,invalid arguments";
            Log.e(TAG, errorMessage, illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = "Android Geocoder: Unable to get lat-lon from address.";
                Log.d(TAG, errorMessage);
            }
        } else {
            Log.d(TAG, "Android Geocoder: Address found");
            android.location.Address address = addresses.get(0);
            geocode = new LatLng(address.getLatitude(), address.getLongitude());
        }
        return geocode;
    }

    /**
     * Runs on whichever thread delivered the result and writes the shared geofenceAddress. The
     * staleness check compares references, so a reply is dropped even when a newer LoadEvent
     * object carries the same ids. A null geocode ends in stopGeofenceTracking rather than leaving
     * the previous event's geofence running.
     */
    private void handleRequestGeocode(LoadEvent event, LatLng geocode) {
        // A reply for an event that is no longer the current one is dropped; the request made for
        // the current event places (or stops) the geofence.
        if (event != currentEvent) {
            return;
        }
        if(geocode != null){
            // Same event, already started and permitted: the address is left alone and no second
            // updateGeofence is sent.
            if(event.loadId==geofenceAddress.loadId && event.id==geofenceAddress.eventId && geofencesProvider.hasGeofencesStarted()
                    && geofencesProvider.hasPermissionsGranted()){
                Log.d(TAG, "geofence already running for the event");
            } else {
                // All fields are overwritten together. For example, event 7 of load 42 geocoded to
                // 40.1, -3.7 yields loadId 42, eventId 7, that point and radius 2000. The receiver
                // later compares these ids to decide whether to skip geocoding.
                geofenceAddress.loadId = event.loadId;
                geofenceAddress.eventId = event.id;
                geofenceAddress.eventType = event.type;
                geofenceAddress.latitude = geocode.latitude;
                geofenceAddress.longitude = geocode.longitude;
                geofenceAddress.radius = GEOFENCE_RADIUS_IN_METERS;
                startGeofenceTracking();
            }
        } else {
            String errorMessage = "Current Event Address not Determined "+ FormattingUtils.getFormattedAddressforUrl(event.address);
            Log.e(TAG, errorMessage);
            stopGeofenceTracking();
        }

    }

    /**
     * Sends a local broadcast whose action is notificationsIdentifier and whose ERROR_CODE extra
     * holds error. Only receivers registered with the same LocalBroadcastManager see it.
     */
    public void sendBroadcast(@NonNull String notificationsIdentifier, int error) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcastManager.sendBroadcast(intent);
    }
}
