/*
 * Posts the device location periodically for each load that needs tracking. A
 * "LocationTrackingUpdate" local broadcast or a provider change starts or stops location requests.
 * Each fix delivered to handleNewLocation is stored, and the first fix starts a repeating timer
 * task. Every five minutes that task rebuilds a LocationTrackingLoad list from loadsInterface and
 * posts the latest fix for each load whose shouldPost is true. A successful post stamps that
 * load's last-update time, which gates its next post. Permission and settings problems go out as
 * "LoadLocationUpdate" broadcasts carrying an ERROR_CODE extra, and an expired token logs the
 * session out.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.locationtracking;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.lowlevelservices.LoadServiceInterface;
import com.dalsato.mobilelogistics.lowlevelservices.LocationProvider;
import com.dalsato.mobilelogistics.lowlevelservices.LocationProviderInterface;
import com.dalsato.mobilelogistics.lowlevelservices.LocationUpdateBody;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passed to locationProvider.startLocationRequest as the callback, so the provider drives the four
 * callback methods below.
 */
public class LocationTrackingManager implements LocationTrackingInterface, LocationProvider.LocationCallback {

    /**
     * Converts a Load's trackingInterval, read as minutes, to milliseconds: 2 becomes 120000.
     */
    private static final long TIME_CONVERT_MINUTES_TO_MILIS = 60 * 1000;
    private static final long INTERVAL_DEFAULT_TRACK_ACTIVE_LOAD = 5 * 60 * 1000;// 5 mins
    /**
     * The tick equals the default active interval, so a post can lag its load's own interval by up
     * to one tick. With a 7-minute interval and ticks at 0, 5 and 10, a load posted at 0 is next
     * posted at 10. Intervals under 5 minutes act as 5.
     */
    private static final long TIMETASK_INTERVAL = INTERVAL_DEFAULT_TRACK_ACTIVE_LOAD;
    Location myLocation;
    LocationManager mLocationManager;
    /**
     * Extra key under which sendBroadcast stores the error code.
     */
    private static String ERROR_CODE_KEY = "ERROR_CODE";
    /**
     * Single Timer created in the constructor; its background thread runs every push task this
     * manager schedules.
     */
    private Timer timer;
    /**
     * Non-null exactly while a push task is scheduled; isLocationUpdatePushStarted tests only
     * this.
     */
    private TimerTask timerTask;
    /**
     * Latest fix from the provider. It is null until the first handleNewLocation call and is read
     * from the timer thread when posting.
     */
    private Location currentLocation;

    private final Context context;
    private final LoadServiceInterface loadServiceInterface;
    private final SessionInterface sessionInterface;
    private final LoadsInterface loadsInterface;
    private LocationProviderInterface locationProvider;

    private BroadcastReceiver loadsUpdatedReceiver;

    /**
     * Only wires dependencies and builds the receiver; no location request or push task starts
     * here.
     */
    public LocationTrackingManager(Context context, SessionInterface sessionInterface, final LoadsInterface loadsInterface, LoadServiceInterface loadServiceManager, LocationProviderInterface locationProvider) {

        this.context = context;
        this.locationProvider = locationProvider;
        this.loadServiceInterface = loadServiceManager;
        this.sessionInterface = sessionInterface;
        this.loadsInterface = loadsInterface;
        timer = new Timer();

        // Re-evaluated on every "LocationTrackingUpdate" broadcast: with trackable loads it starts
        // requests unless a push task already exists, and without any it stops both requests and
        // pushing.
        loadsUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (loadsInterface.hasLoadsToTrackPosition()) {
                    if (!isLocationUpdatePushStarted()) {
                        startLocationUpdateRequest();
                    }
                } else {
                    stopLocationUpdateRequest();
                }
            }
        };

    }

    @Override
    public Location getCurrentLocation() {
        return this.currentLocation;
    }

    @Override
    public void permissionNotGranted() {
        // A denied permission is only reported; no request or task is stopped here.
        sendBroadcast("LoadLocationUpdate", ErrorCodes.PermissionNotGranted);
    }

    @Override
    public void handleNewLocation(@NonNull Location location) {
        // Every fix replaces currentLocation, but startLocationUpdatePush returns early once a
        // task exists, so later fixes only change what the next tick posts.
        this.currentLocation = location;
        startLocationUpdatePush();
    }

    @Override
    public void providerStatusChanged() {
        // Disabling the provider stops requests and pushing and reports the settings error;
        // re-enabling goes through the same load check as any start request.
        if (!locationProvider.hasProviderEnabled()) {
            stopLocationUpdateRequest();
            sendBroadcast("LoadLocationUpdate", ErrorCodes.LocationsSettingsDisabled);
        } else {
            startLocationUpdateRequest();
        }
    }

    @Override
    public void locationsSettingsDisabled() {
        sendBroadcast("LoadLocationUpdate", ErrorCodes.LocationsSettingsDisabled);
    }

    /**
     * Si el GPS esta en false, manda notificacion LoadsManager. Si esta en true, hace la peticion
     * de actualizacion al LocationProvider.
     */
    @Override
    public void startLocationUpdateRequest() {
        // With no load to track this does nothing at all, neither a request nor an error
        // broadcast.
        if (loadsInterface.hasLoadsToTrackPosition()) {
            if (locationProvider.hasProviderEnabled()) {
                locationProvider.startLocationRequest(this);
            } else {
                sendBroadcast("LoadLocationUpdate", ErrorCodes.LocationsSettingsDisabled);
            }
        }
    }

    @Override
    public void registerLocationTrackingReceiver() {
        // Registered through LocalBroadcastManager, so only in-process broadcasts reach it; pair
        // it with unregisterLocationTrackingReceiver.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(loadsUpdatedReceiver, new IntentFilter("LocationTrackingUpdate"));
    }

    @Override
    public void unregisterLocationTrackingReceiver() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(loadsUpdatedReceiver);
    }

    private void startLocationUpdatePush() {
        if (!isLocationUpdatePushStarted()) {
            createTimerTask();
            // First run is immediate (delay 0); later runs repeat every check tick. A cancelled
            // Timer would throw here, which is why stop cancels only the task.
            timer.schedule(timerTask, 0, TIMETASK_INTERVAL);
        }
    }

    private boolean isLocationUpdatePushStarted() {
        return timerTask != null;
    }

    @Override
    public void stopLocationUpdateRequest() {
        // Stopping both means pushing resumes only after a later start request yields a new fix.
        locationProvider.stopLocationRequest();
        stopLocationUpdatePush();
    }

    private void stopLocationUpdatePush() {
        if (isLocationUpdatePushStarted()) {
            // Cancel stops further runs of this task. Nulling it lets the next fix create a fresh
            // task with empty maps, so last-update times restart at 0 and the first tick may post
            // at once. Purge removes the cancelled task from the timer queue.
            timerTask.cancel();
            timerTask = null;
            timer.purge();
        }
    }


    private void createTimerTask() {

        // All tracking state lives inside this anonymous task, so each restart begins with empty
        // maps and an empty list.
        timerTask = new TimerTask() {

            // StringDate para enviar al servicio
            private final SimpleDateFormat stringDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            {
                stringDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            // Scratch index of the loads given this tick, keyed by id and rebuilt on every call.
            private final Map<Long, Load> assignedLoadMap = new HashMap<>();
            // Scratch map used to carry existing entries over and to add new ones before the list
            // is refilled.
            private final Map<Long, LocationTrackingLoad> loadToTrackMap = new HashMap<>();
            // The list that run iterates; its entries survive between ticks, which keeps each
            // load's lastTrackingUpdateInMillis.
            private final ArrayList<LocationTrackingLoad> loadsToTrack = new ArrayList<>(0);

            @Override
            public void run() {
                Log.d("LocationTrackingManager", "TimerTask: Run Interval");
                // Rebuilding first means newly given loads are checked this same tick and dropped
                // loads are no longer posted.
                updateLoadTrackingList(loadsInterface.getLoadsToTrackPosition());
                for (LocationTrackingLoad trackingLoad : loadsToTrack) {
                    // Every due load gets the same currentLocation, which may still be null;
                    // postLocationUpdate then leaves lat and lon unset.
                    if (trackingLoad.shouldPost(System.currentTimeMillis())) {
                        Log.d("LocationTrackingManager", "POST Location Update");
                        postLocationUpdate(trackingLoad.loadId, currentLocation);
                    }
                }
            }

            // Reconciles loadsToTrack with the given loads by id. Kept entries retain their
            // schedule but take the load's current active flag, new ids get a fresh entry, and ids
            // no longer given are dropped. Duplicate ids in the input collapse to the last Load.
            private void updateLoadTrackingList(ArrayList<Load> assignedLoadList) {

                // GENERAR HASH MAP DE CARGAS ASIGNADAS
                assignedLoadMap.clear();
                for (Load l : assignedLoadList) {
                    assignedLoadMap.put(l.id, l);
                }

                // ACTUALIZA LISTA DE CARGAS EN EL TRACK MAP
                loadToTrackMap.clear();
                for (LocationTrackingLoad trackingLoad : loadsToTrack) {
                    // Only entries whose load is still given are carried over.
                    if (assignedLoadMap.containsKey(trackingLoad.loadId)) loadToTrackMap.put(trackingLoad.loadId, trackingLoad);
                }

                // ACTUALIZA LISTA DE CAGAS EN EL TRACK MAP
                for (Long loadId : assignedLoadMap.keySet()) {

                    Load l = assignedLoadMap.get(loadId);

                    if (loadToTrackMap.containsKey(loadId)) {
                        LocationTrackingLoad trackingLoad = loadToTrackMap.get(loadId);
                        // Only the active flag is refreshed here; interval and start time stay as
                        // first computed until the task is recreated.
                        trackingLoad.loadActive = l.isActiveLoad();
                    } else {
                        LocationTrackingLoad trackLoad = new LocationTrackingLoad();
                        trackLoad.loadId = l.id;
                        trackLoad.loadActive = l.isActiveLoad();

                        // DEFAULT INTERVAL
                        trackLoad.trackingIntervalInMillis = INTERVAL_DEFAULT_TRACK_ACTIVE_LOAD;
                        Log.d("LocationTrackingManager", "trackLoad.trackingIntervalInMillis: " + trackLoad.trackingIntervalInMillis);
                        
                        // ADVANCED INTERVAL
                        if (l.hasTrackingInterval()) {
                            // Example: trackingInterval 15 gives 900000 ms, replacing the 300000
                            // default.
                            trackLoad.trackingIntervalInMillis = l.trackingInterval * TIME_CONVERT_MINUTES_TO_MILIS;
                        }
                        // Without an earliest date loadStartInMillis stays 0.
                        if (l.getFirstEventEarliestDate() != null) try {
                            Date date = stringDate.parse(l.getFirstEventEarliestDate());
                            trackLoad.loadStartInMillis = date.getTime();
                        } catch (ParseException e) {
                            // A parse failure is only printed and leaves loadStartInMillis at 0,
                            // which makes the inactive start-window test pass at any time.
                            e.printStackTrace();
                        }

                        Log.d("LocationTrackingManager", "trackLoad.trackingIntervalInMillis: " + trackLoad.trackingIntervalInMillis);
                        loadToTrackMap.put(loadId, trackLoad);
                    }

                }

                // ACTUALIZA LISTA DE CARGAS EN LA LISTA A RASTREAR
                synchronized (loadsToTrack) {
                    // Cleared and refilled in place rather than replaced, because the run loop and
                    // the success callback both hold this same list object.
                    loadsToTrack.clear();
                    loadsToTrack.addAll(loadToTrackMap.values());
                }
            }

            private void postLocationUpdate(final long loadId, Location location) {

                LocationUpdateBody locationUpdateBody = new LocationUpdateBody();
                if (location != null) {
                    locationUpdateBody.lat = location.getLatitude();
                    locationUpdateBody.lon = location.getLongitude();
                }
                // The timestamp is the send time, not the fix time, formatted as UTC text.
                Date now = new Date();
                locationUpdateBody.timeStamp = stringDate.format(now);

                // The call is asynchronous and only success advances the schedule, so after a
                // failed post the load stays due and is retried on the next tick.
                loadServiceInterface.loadUpdateLocation(sessionInterface.getToken(), loadId, locationUpdateBody, new ServiceBrokerDelegate() {
                    @Override
                    public void notifyRequestSuccess(String changesJson) {

                        // Stamps the time the reply arrives, not the time of sending.
                        updateTimeLastTrackingUpdate(loadId, System.currentTimeMillis());

                    }

                    @Override
                    public void notifyRequestError(int code) {
                        // Errores Load Update
                        int errorCode = Errors.getLoadsRequestErrors(code);
                        // Only a code that maps to TokenExpired acts; every other error is dropped
                        // without a broadcast.
                        if (errorCode == ErrorCodes.TokenExpired) {
                            sessionInterface.logout();
                        }
                    }
                });

            }

            private void updateTimeLastTrackingUpdate(long loadId, long timeMillis) {
                // Runs on the callback thread, while the timer thread may be rebuilding
                // loadsToTrack, so both hold its lock; an entry removed meanwhile is just not found.
                synchronized (loadsToTrack) {
                    for (LocationTrackingLoad trackingLoad : loadsToTrack) {
                        if (trackingLoad.loadId == loadId) {
                            trackingLoad.lastTrackingUpdateInMillis = timeMillis;
                            break;
                        }
                    }
                }
            }
        };

    }

    /**
     * Sends a local broadcast on the given action with the error code under ERROR_CODE_KEY.
     */
    private void sendBroadcast(String notificationsIdentifier, int error) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Among enabled providers, picks the last-known fix with the smallest accuracy value. It
     * returns null when no provider is enabled or has a fix, and when neither fine nor coarse
     * permission is granted, a check made before each provider is read.
     */
    private Location getLastKnownLocation() {

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                bestLocation = null;
                break;
            }

            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

}
