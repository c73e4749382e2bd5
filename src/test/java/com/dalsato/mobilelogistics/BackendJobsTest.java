/*
 * Runs the app's login and loads managers against the backend server that BackendTestCase starts
 * from its seed. The tests check the codes of the managers' reply broadcasts and the state the
 * managers keep afterwards. Each test signs in fully first, except the wrong-password case, which
 * checks that sign-in fails.
 */
package com.dalsato.mobilelogistics;

import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's managers against the backend stand-in started from the shipped seed. */
public class BackendJobsTest extends BackendTestCase {

    @Test
    public void seededDriverSignsIn() {
        signIn();
        assertNotNull(app().getSessionInterface().getToken());
        assertTrue(app().getLoginInterface().isLoginValidated());
    }

    @Test
    public void wrongPasswordIsDriverNotFound() {
        // The two-argument signIn stops after the login call, before code validation. A wrong
        // password must yield 1006 and leave the login unvalidated.
        assertEquals(1006, signIn("5551234567", "wrong"));
        assertFalse(app().getLoginInterface().isLoginValidated());
    }

    @Test
    public void fetchesLoadUpdatesAndLoads() {
        signIn();
        final LoadsInterface loads = app().getLoadInterface();

        assertEquals(0, await("GetLoadUpdates", new Runnable() {
            public void run() { loads.requestLoadUpdates(); }
        }));
        // The seed's first load update is a new assignment for load 101. After GetLoads, load 102
        // is accepted but not started, and load 103 is the only completed load.
        assertTrue(loads.isFirstLoadUpdateTypeNewAssignment());
        assertEquals(101, loads.getFirstLoadUpdateId());

        assertEquals(0, await("GetLoads", new Runnable() {
            public void run() { loads.requestAllLoadsOfDriver(); }
        }));
        assertTrue(loads.getLoadById(102).isAcceptedNotStarted());
        assertEquals(1, loads.getLoadsCompleted().size());
        assertEquals(103, loads.getLoadsCompleted().get(0).id);
    }

    @Test
    public void stepsOfALoadNoLongerStoredOnTheDeviceAreSent() {
        signIn();
        final LoadsInterface loads = fetchedLoads();
        // Fetched again, the accepted load needs no decision: its stored copy is dropped, the list keeps it.
        assertEquals(0, await("GetLoad", new Runnable() {
            public void run() { loads.requestLoad(102); }
        }));
        // The start, stop 1 arrival and finish posts must each reply 0. Load 102 as kept on the
        // device must then have finishedAt set.
        assertEquals(0, await("LoadSetStarted", new Runnable() {
            public void run() { loads.postSetLoadStarted(102); }
        }));
        assertEquals(0, await("LoadEventArrived", new Runnable() {
            public void run() { loads.postLoadEventArrived(102, 1, "2026-12-13T07:10:00.000Z"); }
        }));
        assertEquals(0, await("LoadFinished", new Runnable() {
            public void run() { loads.postSetLoadFinished(); }
        }));
        assertTrue(loads.getLoadById(102).finishedAt != null);
    }
}
