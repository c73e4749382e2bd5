package com.dalsato.mobilelogistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.DriverLoginValues;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's managers against the backend stand-in started from the shipped seed. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start("stubs/backend/seed.json", 8780);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void seededDriverSignsIn() {
        assertEquals(0, signIn("Driver123"));
        assertNotNull(MobileLogisticsApplication.instance.getSessionInterface().getToken());
        assertTrue(MobileLogisticsApplication.instance.getLoginInterface().isLoginValidated());
    }

    @Test
    public void wrongPasswordIsDriverNotFound() {
        assertEquals(1006, signIn("wrong"));
        assertFalse(MobileLogisticsApplication.instance.getLoginInterface().isLoginValidated());
    }

    @Test
    public void fetchesLoadUpdatesAndLoads() {
        assertEquals(0, signIn("Driver123"));
        final LoadsInterface loads = MobileLogisticsApplication.instance.getLoadInterface();

        assertEquals(0, await("GetLoadUpdates", new Runnable() {
            public void run() { loads.requestLoadUpdates(); }
        }));
        assertTrue(loads.isFirstLoadUpdateTypeNewAssignment());
        assertEquals(101, loads.getFirstLoadUpdateId());

        assertEquals(0, await("GetLoads", new Runnable() {
            public void run() { loads.requestAllLoadsOfDriver(); }
        }));
        assertTrue(loads.getLoadById(102).isAcceptedNotStarted());
        assertEquals(1, loads.getLoadsCompleted().size());
        assertEquals(103, loads.getLoadsCompleted().get(0).id);
    }

    private int signIn(String password) {
        final DriverLoginValues values = new DriverLoginValues();
        values.phoneCountryNumber = "1";
        values.phoneCountryCodeKey = "US";
        values.phoneNumber = "5551234567";
        values.password = password;
        return await("LoginDriver", new Runnable() {
            public void run() { MobileLogisticsApplication.instance.getLoginInterface().requestLoginDriver(values); }
        });
    }

    /** Runs the call and returns the ERROR_CODE of the broadcast it ends with, as the presenters read it. */
    private int await(String action, Runnable call) {
        final Integer[] code = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getIntExtra("ERROR_CODE", 0);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(MobileLogisticsApplication.instance);
        broadcasts.registerReceiver(receiver, new IntentFilter(action));
        call.run();
        try {
            for (int i = 0; i < 1000 && code[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        broadcasts.unregisterReceiver(receiver);
        if (code[0] == null) {
            fail("no " + action + " broadcast");
        }
        return code[0];
    }
}
