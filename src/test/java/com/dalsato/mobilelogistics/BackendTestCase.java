package com.dalsato.mobilelogistics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverLoginValues;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's jobs against the backend stand-in, started from the shipped
 * seed (or a test's own) on the port of the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The server takes the port from server_url, so the app's own requests reach it without
        // any settings change.
        server = BackendServer.start(seedPath(),
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    /**
     * LocalBroadcastManager keeps one instance per process, holding the application of the test that
     * made it and handing it to receivers as their context: the next test's application makes a new one.
     */
    @After
    public void stopBackend() throws Exception {
        server.stop();
        // getDeclaredField throws if the support library has no field of this name, which fails
        // every test's teardown.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
    }

    protected String seedPath() {
        return "stubs/backend/seed.json";
    }

    protected static MobileLogisticsApplication app() {
        return MobileLogisticsApplication.instance;
    }

    /** Runs the main looper, while the app's calls to the server finish, until the condition holds. */
    protected static void idleUntil(String what, Callable<Boolean> condition) {
        try {
            // 1000 rounds with a 10 ms sleep each give about ten seconds, plus idle time, before
            // the test fails.
            for (int i = 0; i < 1000; i++) {
                // Local broadcasts are delivered through main-looper tasks, so replies arrive only
                // while this runs.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, fails the test.
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the call and returns the ERROR_CODE of the broadcast it ends with, as the presenters read it. */
    protected static int await(String action, Runnable call) {
        // A one-element array lets the receiver write the code. Null means no reply yet; a reply
        // without the extra reads as 0.
        final Integer[] code = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getIntExtra("ERROR_CODE", 0);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app());
        // The receiver is registered before the call, so a reply posted at once is still caught.
        broadcasts.registerReceiver(receiver, new IntentFilter(action));
        call.run();
        // The wait stops at the first idle round after which any reply has arrived.
        idleUntil(action, new Callable<Boolean>() {
            public Boolean call() { return code[0] != null; }
        });
        // Unregistering keeps a later await on the same action from being written to by this
        // receiver.
        broadcasts.unregisterReceiver(receiver);
        // This cannot be null, because idleUntil fails the test when no reply came.
        return code[0];
    }

    /** Signs the seed's driver in through the login manager; returns the LoginDriver broadcast's code. */
    protected static int signIn(String phoneNumber, String password) {
        final DriverLoginValues values = new DriverLoginValues();
        // With the phone number, this country code and key identify the seed's driver.
        values.phoneCountryNumber = "1";
        values.phoneCountryCodeKey = "US";
        values.phoneNumber = phoneNumber;
        values.password = password;
        return await("LoginDriver", new Runnable() {
            public void run() { app().getLoginInterface().requestLoginDriver(values); }
        });
    }

    /** The app's loads manager, once it has fetched the signed-in driver's loads. */
    protected static LoadsInterface fetchedLoads() {
        final LoadsInterface loads = app().getLoadInterface();
        assertEquals(0, await("GetLoads", new Runnable() {
            public void run() { loads.requestAllLoadsOfDriver(); }
        }));
        return loads;
    }

    /** Signs the seed's driver in with the code that the backend texts, as the validation code screen does. */
    protected static void signIn() {
        assertEquals(0, signIn("5551234567", "Driver123"));
        // Login alone leaves the driver unvalidated; the code the backend issued is read back from
        // the session.
        assertEquals(0, await("ValidationCode", new Runnable() {
            public void run() { app().getLoginInterface().postValidationCode(app().getSessionInterface().getTfaCode()); }
        }));
    }

    /** The activity the app started last, created and shown as Android would, after checking its class. */
    protected static <T extends Activity> T startedActivity(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // The test fails when the next started intent names a different class.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so it is shown.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
