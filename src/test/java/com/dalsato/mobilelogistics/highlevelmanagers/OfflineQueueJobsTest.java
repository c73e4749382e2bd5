/*
 * Checks that the app's service broker queues calls made while the device reports no network, and
 * sends them to the test backend when a connection returns. Each test signs in and fetches loads
 * while online. It then saves the active NetworkInfo, clears it and broadcasts the change, and
 * makes its calls. Finally it restores the saved network and broadcasts again. The first test
 * counts the result broadcasts and compares the server's copy of load 102 with the device's. The
 * second test checks that calls queued within one clock millisecond all reach the server.
 */
package com.dalsato.mobilelogistics.highlevelmanagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.storage.PhotoDocumentStorageValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calls made without a connection wait in the queue and reach the server, in order, when it
 * comes back; Robolectric's ConnectivityManager stands in for the device's network.
 */
public class OfflineQueueJobsTest extends BackendTestCase {

    @Test
    public void loadWorkedOfflineReachesTheServerInOrderWhenTheConnectionReturns() {
        signIn();
        final LoadsInterface loads = fetchedLoads();
        // Collects the queued service type actions in arrival order; the filter lists the five
        // types that the seven calls below use.
        final List<String> results = new ArrayList<>();
        BroadcastReceiver resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { results.add(intent.getAction()); }
        };
        IntentFilter queued = new IntentFilter();
        for (String serviceType : new String[]{"100", "120", "130", "180", "200"}) {
            queued.addAction(serviceType);
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(resultReceiver, queued);

        // Saved before going offline, so the same connected network can be restored later.
        NetworkInfo connected = connectivity().getActiveNetworkInfo();
        setNetwork(null);
        // Each offline call must still reply 0 at once, so the test goes on without the server.
        offline("LoadSetStarted", new Runnable() {
            public void run() { loads.postSetLoadStarted(102); }
        });
        // Two stops, each with an arrival and then a departure. Each time string takes its hour
        // digit from the stop number, so the server's times can later be matched to the right
        // stop.
        for (int stop = 1; stop <= 2; stop++) {
            final int sequenceNum = stop;
            offline("LoadEventArrived", new Runnable() {
                public void run() { loads.postLoadEventArrived(102, sequenceNum, "2026-12-13T0" + sequenceNum + ":10:00.000Z"); }
            });
            offline("LoadEventDeparted", new Runnable() {
                public void run() { loads.postLoadEventDeparted(102, sequenceNum, "2026-12-13T0" + sequenceNum + ":50:00.000Z"); }
            });
        }
        final DocumentsInterface documents = app().getDocumentsInterface();
        // The document is added to the current load, so load 102 is made current first. The page
        // file is saved through storage and attached as page 1, which is the page the server must
        // list afterwards.
        loads.setCurrentLoad(102);
        documents.addDocumentToCurrentLoad(Document.DocumentType.PROOF_OF_DELIVERY);
        documents.addPageToCurrentDocument();
        PhotoDocumentStorageValue photo = new PhotoDocumentStorageValue();
        photo.loadId = 102;
        photo.documentType = Document.DocumentType.PROOF_OF_DELIVERY;
        photo.pageNumber = 1;
        photo.docBitmapBytes = new byte[]{1, 2, 3};
        File page = app().getStorageInterface().saveDocumentToStorage(photo);
        documents.addPageToCurrentDocument(1, page);
        offline("UploadLoadDocumentsFinished", new Runnable() {
            public void run() { documents.uploadDocuments(); }
        });
        offline("LoadFinished", new Runnable() {
            public void run() { loads.postSetLoadFinished(); }
        });
        // Nothing was sent meanwhile.
        assertFalse(TrackingJobsTest.get("/driver/loads/102").getAsJsonObject().has("startedAt"));

        // Restoring the network and broadcasting the change lets the broker send its queue. Seven
        // calls were queued, so the wait ends at seven result broadcasts.
        setNetwork(connected);
        idleUntil("queue sent", new Callable<Boolean>() {
            public Boolean call() { return results.size() == 7; }
        });
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(resultReceiver);
        // The results must come back in the order the calls were made, with the second 120 and 130
        // pair belonging to the second stop.
        assertEquals(Arrays.asList("100", "120", "130", "120", "130", "180", "200"), results);

        // The server's startedAt and finishedAt must equal the device's copy, so both sides hold
        // the same times. Stop n is at index n - 1 of Events.
        JsonObject held = TrackingJobsTest.get("/driver/loads/102").getAsJsonObject();
        Load local = loads.getLoadById(102);
        assertEquals(held.get("startedAt").getAsString(), local.startedAt);
        assertEquals(held.get("finishedAt").getAsString(), local.finishedAt);
        JsonArray stops = held.getAsJsonArray("Events");
        for (int stop = 1; stop <= 2; stop++) {
            JsonObject event = stops.get(stop - 1).getAsJsonObject();
            assertEquals("2026-12-13T0" + stop + ":10:00.000Z", event.get("arrivedAt").getAsString());
            assertEquals("2026-12-13T0" + stop + ":50:00.000Z", event.get("departedAt").getAsString());
        }
        JsonArray documentsHeld = held.getAsJsonArray("LoadDocuments");
        assertEquals(1, documentsHeld.size());
        assertEquals("1", documentsHeld.get(0).getAsJsonObject().get("page").getAsString());
        // Sent, the page's photo is removed from the device.
        assertFalse(page.exists());
    }

    /**
     * The broker's classes instrumented, the queue reads Robolectric's clock, which stands still
     * while the test runs: the driver's taps fall in one millisecond.
     */
    @Test
    @Config(instrumentedPackages = "com.dalsato.mobilelogistics.servicebroker")
    public void callsQueuedInTheSameMillisecondAreAllSent() {
        // There is no offline() wrapper here: the calls run back to back without waiting for
        // replies, so all three enter the queue while the clock stands still.
        signIn();
        final LoadsInterface loads = fetchedLoads();
        NetworkInfo connected = connectivity().getActiveNetworkInfo();
        setNetwork(null);
        // The driver starts the load and marks the first stop at once: the calls are queued together.
        loads.postSetLoadStarted(102);
        loads.postLoadEventArrived(102, 1, "2026-12-13T01:10:00.000Z");
        loads.postLoadEventDeparted(102, 1, "2026-12-13T01:50:00.000Z");
        // The wait polls the server's load 102 until it holds the start time and both first-stop
        // times. If any queued call were never sent, idleUntil fails on timeout.
        setNetwork(connected);
        idleUntil("queue sent", new Callable<Boolean>() {
            public Boolean call() {
                JsonObject held = TrackingJobsTest.get("/driver/loads/102").getAsJsonObject();
                return held.has("startedAt")
                        && held.getAsJsonArray("Events").get(0).getAsJsonObject().has("arrivedAt")
                        && held.getAsJsonArray("Events").get(0).getAsJsonObject().has("departedAt");
            }
        });
    }

    /** A call made offline, which the app carries on with locally (3001 is reported as success). */
    private static void offline(String action, Runnable call) {
        // Registers for the action's broadcast, runs the call and requires code 0 from the reply.
        assertEquals(0, await(action, call));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The device's network changes, and the system tells the app so. */
    private static void setNetwork(NetworkInfo network) {
        // The shadow changes what getActiveNetworkInfo reports. The broadcast then tells the app's
        // connectivity receivers to check again.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
