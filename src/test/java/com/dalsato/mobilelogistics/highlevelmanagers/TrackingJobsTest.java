/*
 * Drives the app's location tracking, geofence and push-device code end to end under Robolectric,
 * against a BackendServer loaded from an edited seed. Each test signs in and lets the main looper
 * run through idleUntil until a condition holds. It then feeds simulated GPS fixes, provider
 * toggles or hand-built proximity-alert broadcasts. Finally it checks what the app registered on
 * the shadow LocationManager and what the backend recorded, read back through get. seedPath writes
 * a fresh edited copy of the shared seed on each call, and restoreTimeZone puts back the default
 * zone that one test changes.
 */
package com.dalsato.mobilelogistics.highlevelmanagers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.geofencing.GeofenceTransitionsIntentService;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsInterface;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.BackendServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location tracking, geofences and the push device, as the app runs them against the backend
 * stand-in; Robolectric's LocationManager stands in for the device's GPS.
 */
public class TrackingJobsTest extends BackendTestCase {

    /**
     * Action and extra keys that proximityAlert uses to assemble the broadcast by hand. They have
     * to match the strings the app's geofencing code listens for, or no service is started and
     * proximityAlert returns null.
     */
    private static final String ALERT = "com.google.android.gms.location.GEOFENCE_PROXIMITY_ALERT";
    private static final String REQUEST_ID = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_ID";
    private static final String TRANSITION_TYPES = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION_TYPES";

    /**
     * The shipped seed with nothing pending for the driver and load 102 under way: its first stop
     * is done (and has no earliest time), the second, in San Antonio, is next.
     */
    @Override
    protected String seedPath() {
        try {
            // Reads the base class's seed file and edits it in memory. Any read, parse or write
            // failure below becomes an AssertionError, so the test fails instead of running on an
            // unedited seed.
            JsonObject seed = JsonParser.parseReader(new FileReader(super.seedPath())).getAsJsonObject();
            seed.remove("loadUpdates");
            // Only the load with id 102 is changed. If no load has that id, the seed is written
            // back with just loadUpdates removed.
            for (JsonElement load : seed.getAsJsonArray("loads")) {
                if (load.getAsJsonObject().get("id").getAsLong() == 102) {
                    load.getAsJsonObject().addProperty("startedAt", "2026-12-13T06:50:00.000Z");
                    // Events index 0 is the first stop. Removing its earliest time and giving it
                    // both arrivedAt and departedAt leaves the stop at index 1 as the one whose
                    // geofence the tests wait for.
                    JsonObject stop = load.getAsJsonObject().getAsJsonArray("Events").get(0).getAsJsonObject();
                    stop.remove("earliest");
                    stop.addProperty("arrivedAt", "2026-12-13T07:10:00.000Z");
                    stop.addProperty("departedAt", "2026-12-13T08:00:00.000Z");
                }
            }
            // Each call creates a new temp file, deleted when the JVM exits. The suite-number test
            // calls seedPath() again and so reads its own fresh copy.
            File file = File.createTempFile("tracking-seed", ".json");
            file.deleteOnExit();
            try (FileWriter out = new FileWriter(file)) {
                out.write(seed.toString());
            }
            return file.getPath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Captured when JUnit builds the instance for a test method, before the body runs, so
     * restoreTimeZone can undo any TimeZone.setDefault made inside that test.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /**
     * Runs after every test, failing ones included, so a changed default zone cannot leak into
     * later tests in the same JVM.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void startedLoadsPositionIsPostedOnceHomeGetsThePermission() throws Exception {
        // A device in Texas: the position's time still goes out in UTC, as its 'Z' says.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        signIn();
        // setup() drives Home through create, start and resume. idleUntil below then lets queued
        // main-looper work run until a permission request has been recorded.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ShadowActivity shadowHome = shadowOf(home);
        // Tracking starts with the loads and finds no permission (5000): Home asks for it.
        idleUntil("permission asked", new Callable<Boolean>() {
            public Boolean call() { return shadowHome.getLastRequestedPermission() != null; }
        });
        ShadowActivity.PermissionsRequest asked = shadowHome.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Granting on the shadow application makes later permission checks pass. Calling
        // onRequestPermissionsResult by hand with the recorded request code replaces the answer
        // the system dialog would give.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Listeners appear on the shadow LocationManager only after the grant leads the app to
        // request updates. Waiting for them ensures the fix below has a receiver.
        final ShadowLocationManager gps = gps();
        idleUntil("location updates requested", new Callable<Boolean>() {
            public Boolean call() { return !gps.getLocationUpdateListeners().isEmpty(); }
        });
        // simulateLocation hands this fix to the registered listeners. Its time is now, which the
        // 60000 ms tolerance on the posted timestamp relies on.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.9);
        fix.setLongitude(-98.1);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        idleUntil("position posted", new Callable<Boolean>() {
            public Boolean call() { return get("/driver/loads/102/locations").getAsJsonArray().size() > 0; }
        });
        // The first entry of load 102's location list on the backend, which here can only come
        // from the single fix above.
        JsonObject posted = get("/driver/loads/102/locations").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(29.9, posted.get("lat").getAsDouble(), 1e-9);
        assertEquals(-98.1, posted.get("lon").getAsDouble(), 1e-9);
        // Parsing with an explicit UTC zone means a Z timestamp written in the Chicago default
        // zone would be off by five or six hours and fail the one-minute check.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(posted.toString(), Math.abs(utc.parse(posted.get("timestamp").getAsString()).getTime() - new Date().getTime()) < 60000);

        // Finishing the only load to track stops the location updates.
        final LoadsInterface loads = app().getLoadInterface();
        // The test expects await to yield 0 for the LoadFinished event before checking that every
        // location listener was removed.
        assertEquals(0, await("LoadFinished", new Runnable() {
            public void run() { loads.postSetLoadFinished(); }
        }));
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackingStoppedWhileConnectingRequestsNoUpdates() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        fetchedLoads();
        // Started and stopped again before location services have connected.
        LocationTrackingInterface tracking = app().getLocationTrackingInterface();
        // Both calls happen before the looper is idled, so any connection callback queued by the
        // start runs only afterwards. The assertion checks that it then registers no listener.
        tracking.startLocationUpdateRequest();
        tracking.stopLocationUpdateRequest();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gps().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void homeShowsLocationTurnedOff() {
        // The GPS provider is off before sign-in and before Home is created, so the app finds
        // location disabled from the start.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final TextView banner = (TextView) home.findViewById(R.id.home_errorbanner_textview);
        final String turnedOff = home.getString(R.string.home_error_location_services_disabled);
        // Both visibility and the exact text are required, since the banner can already be visible
        // with another message.
        idleUntil("location off shown", new Callable<Boolean>() {
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE && turnedOff.equals(banner.getText().toString());
            }
        });
    }

    @Test
    public void geofenceOfTheNextStopReportsTransitionsUntilTheLoadMovesOn() {
        signIn();
        // The driver allows location once the app is connected to location services.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LoadsInterface loads = fetchedLoads();
        // One-element arrays let the anonymous Callable and BroadcastReceiver hand results back to
        // the test body, because captured locals must be final.
        final Intent[] service = {null};
        idleUntil("geofence of stop 2 watched", new Callable<Boolean>() {
            // Re-sends the alert on every poll until a service is started. The assignment keeps
            // that service intent so it can be delivered below.
            public Boolean call() { return (service[0] = proximityAlert("LoadId102eventId1022", true)) != null; }
        });
        final Intent[] transition = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { transition[0] = intent; }
        };
        // Registered before the service runs so its local broadcast is not missed, and
        // unregistered as soon as it has arrived.
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter("GeofencesAddressLocation"));
        // The recorded intent is delivered to a newly created service with startId 1. Started
        // services are only recorded by the shadow application and do not run on their own.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, service[0]).create()
                .startCommand(0, 1);
        idleUntil("transition broadcast", new Callable<Boolean>() {
            public Boolean call() { return transition[0] != null; }
        });
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
        // Load id 102 and event id 1022 tie the broadcast back to the same request id the alert
        // was sent for.
        assertEquals(1, transition[0].getIntExtra("TRANSITION", 0));
        assertEquals(102, transition[0].getLongExtra("LOAD_ID", 0));
        assertEquals(1022, transition[0].getLongExtra("EVENT_ID", 0));

        // Location turned off drops the geofence; turned on again, the app adds it again.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the provider off, the same request id starts no service. Re-enabling it brings the
        // geofence back without any other call.
        assertNull(proximityAlert("LoadId102eventId1022", false));
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertNotNull(proximityAlert("LoadId102eventId1022", false));

        // Done at the last stop, the load has no stop to watch any more.
        assertEquals(0, await("LoadEventArrived", new Runnable() {
            public void run() { loads.postLoadEventArrived(102, 2, "2026-12-13T12:20:00.000Z"); }
        }));
        assertEquals(0, await("LoadEventDeparted", new Runnable() {
            public void run() { loads.postLoadEventDeparted(102, 2, "2026-12-13T13:00:00.000Z"); }
        }));
        assertNull(proximityAlert("LoadId102eventId1022", false));
    }

    @Test
    public void geofenceIsWatchedForAStopWhoseAddressHasASuiteNumber() throws Exception {
        // seedPath() writes a fresh edited copy. Only the address line of load 102's Events index
        // 1 is replaced, with one containing a suite number.
        JsonObject seed = JsonParser.parseReader(new FileReader(seedPath())).getAsJsonObject();
        for (JsonElement load : seed.getAsJsonArray("loads")) {
            if (load.getAsJsonObject().get("id").getAsLong() == 102) {
                load.getAsJsonObject().getAsJsonArray("Events").get(1).getAsJsonObject()
                        .getAsJsonObject("Address").addProperty("addrLine1", "700 N St Mary's St #200");
            }
        }
        // The running server is replaced by one built from the edited JSON, on the port taken from
        // server_url. This happens before signIn, so the app fetches the new address without
        // reconfiguration.
        server.stop();
        server = BackendServer.start(new ByteArrayInputStream(seed.toString().getBytes("UTF-8")),
                Uri.parse(app().getString(R.string.server_url)).getPort());
        signIn();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fetchedLoads();
        // The device has no Geocoder, so the stop's address is looked up on the geocoding service.
        idleUntil("geofence of stop 2 watched", new Callable<Boolean>() {
            public Boolean call() { return proximityAlert("LoadId102eventId1022", true) != null; }
        });
    }

    @Test
    public void logoutStopsTrackingAndGeofences() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ShadowLocationManager gps = gps();
        // Waits for both location listeners and the geofence, so the logout below has tracking and
        // a geofence to undo.
        idleUntil("tracking and geofence started", new Callable<Boolean>() {
            public Boolean call() {
                return !gps.getLocationUpdateListeners().isEmpty() && proximityAlert("LoadId102eventId1022", true) != null;
            }
        });
        // awaitStarted passes over intents such as permission requests until LoginActivity is
        // started.
        HomeNavigationNotifications.gotoLogout(app());
        awaitStarted(home, LoginActivity.class);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertNull(proximityAlert("LoadId102eventId1022", true));
    }

    @Test
    public void pushDeviceIsRegisteredFromReminderAndRemovedOnLogout() {
        signIn();
        // As AppSession holds it when Firebase had issued no token when the app started.
        app().getLoginInterface().resetFirebaseToken("");
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Continue on the reminder leads to the push-device registration. hasRegisteredDevice is
        // checked only after Home has been started.
        reminder.findViewById(R.id.reminder_continue_textview).performClick();
        awaitStarted(reminder, HomeActivity.class);
        final NotificationsInterface notifications = app().getNotificationsInterface();
        assertTrue(notifications.hasRegisteredDevice());

        // Logout first removes the device.
        assertEquals(0, await("NotificationsDeRegisterDevice", new Runnable() {
            public void run() { notifications.postDeRegisterDevice(); }
        }));
        assertFalse(notifications.hasRegisteredDevice());
    }

    @Test
    public void pendingNotificationIsReadAndAcknowledged() {
        signIn();
        final NotificationsInterface notifications = app().getNotificationsInterface();
        // The test expects await to yield 0 before the first pending payload is read. In the seed,
        // its notificationId is 301.
        assertEquals(0, await("NotificationsGetPendingAck", new Runnable() {
            public void run() { notifications.requestNotificationsPendingAck(); }
        }));
        assertEquals(301, notifications.getFirstPendingNotificationPayload().notificationId);
        // The acknowledgement is posted without await, so idleUntil polls hasPendingNotifications.
        // The backend's pending list is then checked to be empty too.
        notifications.postNotificationsAck(301);
        idleUntil("acknowledged", new Callable<Boolean>() {
            public Boolean call() { return !notifications.hasPendingNotifications(); }
        });
        assertEquals(0, get("/notifications/pendingAck").getAsJsonArray().size());
    }

    /** Waits for the activity to start the screen; other intents (a permission request) pass by. */
    private static void awaitStarted(final android.app.Activity from, final Class<?> expected) {
        idleUntil(expected.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes one intent per call, so each poll discards a
                // non-matching intent and looks at the next one.
                Intent next = shadowOf(from).getNextStartedActivity();
                return next != null && next.getComponent() != null
                        && expected.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    private static ShadowLocationManager gps() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Sends the proximity alert the LocationManager would for a geofence; returns the intent that
     * reached GeofenceTransitionsIntentService, or null when no such geofence is watched.
     */
    private static Intent proximityAlert(String requestId, boolean entering) {
        while (shadowOf(app()).getNextStartedService() != null) {
            // Only what this alert starts is looked at.
        }
        // setPackage limits the broadcast to the app's own package. The request id must equal the
        // one the app registered, and entering sets KEY_PROXIMITY_ENTERING.
        app().sendBroadcast(new Intent(ALERT).setPackage(app().getPackageName())
                .putExtra(REQUEST_ID, requestId)
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering)
                .putExtra(TRANSITION_TYPES, 3));
        // Idling lets the receiver run and start its service before the started-service queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    /** A GET to the backend stand-in with the driver's session token. */
    static JsonElement get(String path) {
        try {
            // Uses the same server_url resource as the app, so requests go to the server on the
            // port the app talks to.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    app().getString(R.string.server_url) + path).openConnection();
            // Sends whatever token the app's session holds, so this is only meaningful after
            // signIn.
            connection.setRequestProperty("X-DALSATO-Token", app().getSessionInterface().getToken());
            // Any status other than 200 fails the test before the body is parsed. An IOException
            // is rethrown as an AssertionError.
            assertEquals(200, connection.getResponseCode());
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return JsonParser.parseReader(in);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
