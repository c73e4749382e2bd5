/*
 * Drives Home and the load screens through Robolectric against a BackendServer built from a seed
 * file, and checks both the UI and the server's records. reseed patches the seed and restarts that
 * server on the port of the app's server_url. signIn, home and push then bring the app to the
 * state under test. next waits for the Intent the app starts and opens its screen through show,
 * which keeps the list of open controllers and runs the lifecycle of finishing ones. panel waits
 * for Home's main fragment. http reads server state with the app's own session token.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.cancelation.CancellationActivity;
import com.dalsato.mobilelogistics.userinterface.declineload.DeclineLoadActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.newloadassignment.NewLoadAssignmentActivity;
import com.dalsato.mobilelogistics.userinterface.reportproblem.ReportProblemActivity;
import com.dalsato.mobilelogistics.userinterface.transfer.TransferActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and the load screens, driven as the driver would, against the backend stand-in. */
public class LoadJobsTest extends BackendTestCase {

    @Test
    public void loadUpdatesLeadThroughEachScreenToHome() throws Exception {
        signIn();
        // The seeded load updates are handled one at a time: each screen returns to Home, which
        // then opens the screen for the next update.
        show(HomeActivity.class, null);

        Activity offer = next(NewLoadAssignmentActivity.class);
        assertEquals("Rivers Freight LLC", text(offer, R.id.newloadassignment_assignedby_textview));
        assertTrue(text(offer, R.id.newloadassignment_pickup_button).contains("2500 Commerce St"));
        offer.findViewById(R.id.newloadassignment_accept_button).performClick();

        next(HomeActivity.class);
        Activity cancelled = next(CancellationActivity.class);
        assertTrue(text(cancelled, R.id.cancellation_title_textview).contains("MG-104"));
        cancelled.findViewById(R.id.cancellation_acknowledge_button).performClick();

        next(HomeActivity.class);
        Activity transfer = next(TransferActivity.class);
        assertTrue(text(transfer, R.id.transfer_explanation_textview).contains("Maria Lopez"));
        assertEquals("Rivers Freight LLC", text(transfer, R.id.transfer_assignedby_textview));
        assertTrue(text(transfer, R.id.transfer_delivery_button).contains("400 Texas St"));
        transfer.findViewById(R.id.transfer_acknowledge_button).performClick();

        HomeActivity home = next(HomeActivity.class);
        panel(home, NoActiveLoadFragment.class);
        // After the offer, cancellation and transfer have been acknowledged, load 101 must be
        // accepted on the server and the update queue must be empty.
        assertTrue(http("GET", "/driver/loads/101").contains("\"accepted\":true"));
        assertEquals("[]", http("GET", "/driver/loadUpdates"));
    }

    @Test
    public void acknowledgedCancellationTakesTheLoadOffTheList() throws Exception {
        // The first seed has no updates and a load 104 that is not cancelled, so Home stores 104
        // locally before any cancellation arrives.
        reseed("{loadUpdates: [], loads: [{id: 104, cancelled: false}]}");
        panel(home(), NoActiveLoadFragment.class);
        assertEquals(104, app().getLoadInterface().getLoadById(104).id);

        // The second seed queues only the cancellation. The push that follows makes the app fetch
        // it while the load is still stored.
        reseed("{loadUpdates: [{driverId: 1, type: 'CANCELLATION', loadId: 104}]}");
        signIn();
        push();
        final Activity cancelled = next(CancellationActivity.class);
        // The acknowledge click runs inside await, and the call named AcknowledgeCancelLoad is
        // expected to give 0.
        assertEquals(0, await("AcknowledgeCancelLoad", new Runnable() {
            public void run() { cancelled.findViewById(R.id.cancellation_acknowledge_button).performClick(); }
        }));
        // The test expects a lookup of the removed load to give an id of 0 instead of 104.
        assertEquals(0, app().getLoadInterface().getLoadById(104).id);
    }

    @Test
    public void declineSendsReasonAndOtherText() throws Exception {
        Activity decline = declineScreen();
        Spinner reasons = decline.findViewById(R.id.declineload_reason_spinner);
        // Index 12 is the last of the 13 reasons. The other-reason field is expected to be hidden
        // until that entry is picked, and the server is expected to record reason id 13 with the
        // typed text.
        assertEquals(13, reasons.getAdapter().getCount());
        EditText other = decline.findViewById(R.id.declineload_otherreason_textview);
        assertFalse(other.isShown());
        reasons.setSelection(12);
        // The spinner's selection is delivered through the main looper, so the field only appears
        // after idling.
        idle();
        assertTrue(other.isShown());
        other.setText("Truck in the shop");
        decline.findViewById(R.id.declineload_submit_button).performClick();

        next(HomeActivity.class);
        String load = http("GET", "/driver/loads/101");
        assertTrue(load, load.contains("\"DeclineReasonId\":13") && load.contains("Truck in the shop"));
    }

    @Test
    public void declineWithNoReasonToPickSendsNothing() throws Exception {
        // An empty reasons list leaves the spinner with nothing selected.
        reseed("{declineReasons: []}");
        Activity decline = declineScreen();
        Spinner reasons = decline.findViewById(R.id.declineload_reason_spinner);
        assertEquals(0, reasons.getAdapter().getCount());
        decline.findViewById(R.id.declineload_submit_button).performClick();
        idle();
        // With no reason picked, submit is expected to start no screen and to leave the load's
        // reason id at 0 on the server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(http("GET", "/driver/loads/101").contains("\"DeclineReasonId\":0"));
    }

    @Test
    public void updatedLoadIsFetchedAndMarkedSynced() throws Exception {
        // A LOAD_UPDATED entry for 102 must be fetched, marked synced (the queue ends empty) and
        // become the load Home offers to start.
        reseed("{loadUpdates: [{driverId: 1, type: 'LOAD_UPDATED', loadId: 102}]}");
        panel(home(), ActiveLoadFragment.class);
        assertEquals("[]", http("GET", "/driver/loadUpdates"));
        assertEquals(102, app().getLoadInterface().getLoadToBeStarted().id);
    }

    @Test
    public void welcomeCardsAndTabsLeadBackHome() throws Exception {
        reseed("{loadUpdates: [], loads: [{id: 101, accepted: true}]}");
        HomeActivity home = home();
        Fragment welcome = panel(home, NoActiveLoadFragment.class);
        assertEquals("Dale Rivers", text(welcome, R.id.noactiveload_drivername_textview));
        // The count shown on the welcome card matches the two loads listed in the first
        // assignments tab by the next test.
        assertEquals("2", text(welcome, R.id.noactiveload_assignmentcount_textview));

        // The two arrays are parallel: card i is expected to open screen i, and each back press
        // must return to the welcome panel before the next card is tried.
        int[] cards = {R.id.noactiveload_assignments_box, R.id.noactiveload_discounts_box, R.id.noactiveload_settings_box};
        Class<?>[] screens = {AssignmentsFragment.class, DiscountsFragment.class, SettingsFragment.class};
        for (int i = 0; i < cards.length; i++) {
            panel(home, NoActiveLoadFragment.class).getView().findViewById(cards[i]).performClick();
            panel(home, screens[i].asSubclass(Fragment.class));
            home.onBackPressed();
        }
        home.findViewById(R.id.home_tabbar_assignment_button).performClick();
        panel(home, AssignmentsFragment.class);
        home.findViewById(R.id.home_tabbar_home_button).performClick();
        panel(home, NoActiveLoadFragment.class);
        // Back on the home panel finishes the activity instead of showing an earlier fragment.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void assignmentsListLoadsAndOpenDetails() throws Exception {
        reseed("{loadUpdates: [], loads: [{id: 101, accepted: true}]}");
        HomeActivity home = home();
        panel(home, NoActiveLoadFragment.class);
        home.findViewById(R.id.home_tabbar_assignment_button).performClick();
        Fragment assignments = panel(home, AssignmentsFragment.class);
        RecyclerView list = assignments.getView().findViewById(R.id.assignments_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        TabLayout tabs = assignments.getView().findViewById(R.id.assignments_tabs);
        // The first assignments tab lists 2 loads and the second lists 1.
        tabs.getTabAt(1).select();
        assertEquals(1, list.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        // Returning to the first tab rebinds the list. Idling lays out its rows, without which
        // findViewHolderForAdapterPosition could return null.
        idle();

        // Packaging types are expected to be fetched only when a load's details open, not when the
        // list loads.
        assertFalse(app().getSettingsInterface().hasPackagingTypes());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Fragment details = panel(home, LoadDetailsFragment.class);
        assertEquals("MG-101", text(details, R.id.loaddetails_load_id));
        assertTrue(app().getSettingsInterface().hasPackagingTypes());
    }

    @Test
    public void loadDetailsShowOverviewStopsMapAndDocuments() throws Exception {
        reseed("{loadUpdates: [], loads: [{id: 101, accepted: true}]}");
        HomeActivity home = home();
        panel(home, NoActiveLoadFragment.class);
        // Row 0 of the first tab is load MG-102.
        Fragment details = details(home, 0, 0);
        assertEquals("MG-102", text(details, R.id.loaddetails_load_id));
        assertEquals("Produce", text(details, R.id.loaddetails_commodity_type_value));
        assertEquals("Number of Cases", text(details, R.id.loaddetails_numberofuom_label));
        assertEquals("300", text(details, R.id.loaddetails_quantity_value));
        assertEquals("12,000 LB", text(details, R.id.loaddetails_weight_value));
        assertEquals("80 miles", text(details, R.id.loaddetails_distance_value));

        TabLayout tabs = details.getView().findViewById(R.id.loaddetails_tabs);
        assertEquals(3, tabs.getTabCount());
        // The third tab is the first drop stop. Clicking timeline row 1 is expected to select it
        // and fill in that stop's address, pieces, weight and comments.
        assertEquals("drop #1", tabs.getTabAt(2).getText().toString());
        RecyclerView timeline = details.getView().findViewById(R.id.loaddetails_recycler_view);
        idle();
        timeline.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, tabs.getSelectedTabPosition());
        String address = text(details, R.id.loadevent_address_value_textview);
        assertTrue(address, address.contains("700 N St Mary's St"));
        assertEquals("300 Cases", text(details, R.id.loadevent_pieces_value));
        assertEquals("12,000 lb", text(details, R.id.loadevent_lbs_value));
        assertEquals("No information available", text(details, R.id.loadevent_comments_value));

        // Without a registered handler the geo Intent could not be resolved, so a handler activity
        // is added first.
        handles(Intent.ACTION_VIEW, "geo");
        details.getView().findViewById(R.id.loadevent_address_value_textview).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The map Intent is a geo URI at 0,0 whose query is the address text exactly as shown.
        assertEquals("geo:0,0?q=" + address, map.getDataString());
        // A full stop and restart of Home must keep the details fragment in the main panel.
        screen(home).pause().stop().restart().start().resume();
        idle();
        assertTrue(shown(home) instanceof LoadDetailsFragment);

        home.findViewById(R.id.home_tabbar_assignment_button).performClick();
        // Row 0 of the second tab is a finished load: it lists 2 documents and offers no start
        // button.
        Fragment finished = details(home, 1, 0);
        RecyclerView documents = finished.getView().findViewById(R.id.loaddetails_documents_recycler_view);
        assertEquals(2, documents.getAdapter().getItemCount());
        assertFalse(finished.getView().findViewById(R.id.loaddetails_start_button).isShown());
    }

    @Test
    public void loadDetailsShowStopsWithAShipmentWithoutQuantityOrWithoutShipments() throws Exception {
        JsonElement events = null;
        // The Events of load 102 are taken from the unedited seed file so that only two stops
        // change. If load 102 were missing, events would stay null and the next line would throw.
        for (JsonElement load : JsonParser.parseReader(new FileReader(seedPath())).getAsJsonObject().getAsJsonArray("loads")) {
            if (load.getAsJsonObject().get("id").getAsLong() == 102) {
                events = load.getAsJsonObject().get("Events");
            }
        }
        events.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Shipments")
                .add(JsonParser.parseString("{id: 9, shipmentId: 'SH-102-2', quantityUom: 'CAS', weight: 500}"));
        events.getAsJsonArray().get(1).getAsJsonObject().add("Shipments", JsonParser.parseString("[]"));
        // JsonElement.toString writes the edited Events back as JSON, which reseed copies over
        // load 102's own field.
        reseed("{loadUpdates: [], loads: [{id: 101, accepted: true}, {id: 102, Events: " + events + "}]}");
        HomeActivity home = home();
        panel(home, NoActiveLoadFragment.class);
        Fragment details = details(home, 0, 0);
        assertEquals("MG-102", text(details, R.id.loaddetails_load_id));
        // A shipment without a quantity adds no pieces to its stop.
        RecyclerView timeline = details.getView().findViewById(R.id.loaddetails_recycler_view);
        idle();
        timeline.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Pieces stay at 300 while the weight becomes 12,000 plus the added 500, giving 12,500.
        assertEquals("300 Cases", text(details, R.id.loadevent_pieces_value));
        assertEquals("12,500 lb", text(details, R.id.loadevent_lbs_value));
        // A stop without shipments shows its address and no weight.
        ((TabLayout) details.getView().findViewById(R.id.loaddetails_tabs)).getTabAt(2).select();
        String address = text(details, R.id.loadevent_address_value_textview);
        assertTrue(address, address.contains("700 N St Mary's St"));
        // The drop stop whose Shipments list is now empty still shows its address, with a weight
        // of 0 lb.
        assertEquals("0 lb", text(details, R.id.loadevent_lbs_value));
    }

    @Test
    public void loadDetailsStartOrAskToSwitch() throws Exception {
        reseed("{loadUpdates: [], loads: [{id: 101, accepted: true}]}");
        HomeActivity home = home();
        panel(home, NoActiveLoadFragment.class);
        // With no active load, Start on MG-102 starts it directly.
        details(home, 0, 0).getView().findViewById(R.id.loaddetails_start_button).performClick();
        panel(home, ActiveLoadFragment.class);
        // The match on a value beginning with 20 tells a written start timestamp apart from no
        // timestamp.
        assertTrue(http("GET", "/driver/loads/102").contains("\"startedAt\":\"20"));

        home.findViewById(R.id.home_tabbar_assignment_button).performClick();
        // Starting a second load while one is active is expected to raise a confirmation dialog
        // first.
        details(home, 0, 1).getView().findViewById(R.id.loaddetails_start_button).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        panel(home, ActiveLoadFragment.class);
        assertTrue(http("GET", "/driver/loads/101").contains("\"startedAt\":\"20"));
        // Confirming moves the start over: 101 gets a start time and 102 loses its own.
        assertFalse(http("GET", "/driver/loads/102").contains("\"startedAt\":\"20"));
    }

    @Test
    public void activeLoadStartsAndWorksEachStopToUploadDocuments() throws Exception {
        reseed("{loadUpdates: []}");
        HomeActivity home = home();
        Fragment active = panel(home, ActiveLoadFragment.class);
        final Button step = active.getView().findViewById(R.id.activeload_main_button_button);
        assertEquals("Start Load", step.getText().toString());
        step.performClick();
        // The label changes only after the server call returns, so the test waits for the text
        // rather than idling once.
        waitForText(step, "Arrived at pickup");
        assertTrue(http("GET", "/driver/loads/102").contains("\"startedAt\":\"20"));

        step.performClick();
        // The second step opens a countdown dialog instead of sending the arrival at once.
        Dialog countdown = ShadowDialog.getLatestDialog();
        countdown.findViewById(R.id.activeload_workflow_cancel_button).performClick();
        // Idling 6 seconds after cancelling gives the countdown time to have fired. No arrivedAt
        // on the server shows that the cancel stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(http("GET", "/driver/loads/102").contains("arrivedAt"));

        // Each click plus 5 seconds of idling lets the countdown run out and the step be sent, and
        // the button label names the next step.
        String[] next = {"Departed pickup", "Arrived at drop", "Departed drop"};
        for (String label : next) {
            step.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitForText(step, label);
        }
        step.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        panel(home, UploadDocumentsFragment.class);
        // Splitting on the pattern counts its matches: a body with two departure timestamps splits
        // into 3 pieces, and 3 minus 1 is 2, one departure each for pickup and drop.
        assertEquals(2, http("GET", "/driver/loads/102").split("\"departedAt\":\"20").length - 1);
    }

    @Test
    public void stepTimeIsEditedWithinItsBounds() throws Exception {
        // The load is already started, so the step time field applies to the pickup arrival.
        reseed("{loadUpdates: [], loads: [{id: 102, startedAt: '2026-01-01T00:00:00.000Z'}]}");
        HomeActivity home = home();
        Fragment active = panel(home, ActiveLoadFragment.class);
        Button step = active.getView().findViewById(R.id.activeload_main_button_button);
        EditText time = active.getView().findViewById(R.id.activeload_arrival_departure_date_edittext);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickTime(time, yesterday, 10, 15);
        // The expected prefix is yesterday's date in the pattern followed by T10:15, matching the
        // picked hour and minute.
        String picked = new SimpleDateFormat("yyyy-MM-dd'T'10:15", Locale.US).format(yesterday.getTime());
        step.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForText(step, "Departed pickup");
        assertTrue(http("GET", "/driver/loads/102").contains("\"arrivedAt\":\"" + picked));

        // 09:00 on the same day is earlier than the 10:15 arrival already sent. The departure time
        // must be rejected with the error banner and must not be written into the field.
        pickTime(time, yesterday, 9, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_errorbanner_textview).getVisibility());
        assertEquals(app().getString(R.string.activeload_error_time_event), text(home, R.id.home_errorbanner_textview));
        assertFalse(time.getText().toString().endsWith("09:00"));
    }

    @Test
    public void pushedEarlierAssignmentAcceptedSwitchesActiveLoad() throws Exception {
        // Load 101 starts active, and 102 is the new offer that gets accepted.
        String loads = "loads: [{id: 101, accepted: true, startedAt: '2026-12-15T07:00:00.000Z'}, {id: 102, accepted: false}]";
        reseed("{loadUpdates: [], " + loads + "}");
        HomeActivity home = home();
        panel(home, ActiveLoadFragment.class);

        reseed("{loadUpdates: [{driverId: 1, type: 'NEW_ASSIGNMENT', loadId: 102}], " + loads + "}");
        signIn();
        push();
        next(NewLoadAssignmentActivity.class).findViewById(R.id.newloadassignment_accept_button).performClick();
        home = next(HomeActivity.class);
        panel(home, ActiveLoadFragment.class);
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The switch happens after the server calls finish, so the test waits until 102 is the
        // active load locally before checking the server.
        idleUntil("switch", new Callable<Boolean>() {
            public Boolean call() { return app().getLoadInterface().getLoadById(102).isActiveLoad(); }
        });
        assertTrue(http("GET", "/driver/loads/102").contains("\"startedAt\":\"20"));
        assertFalse(http("GET", "/driver/loads/101").contains("\"startedAt\":\"20"));
    }

    @Test
    public void drawerEntriesForStartedLoad() throws Exception {
        reseed("{loadUpdates: [], loads: [{id: 102, startedAt: '2026-12-13T06:50:00.000Z'}]}");
        HomeActivity home = home();
        panel(home, ActiveLoadFragment.class);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The drawer is expected to be unlocked while a load is started.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        // The dial Intent needs a handler to resolve, like the map Intent in the details test.
        handles(Intent.ACTION_DIAL, "tel");
        home.findViewById(R.id.home_drawer_callbnsflogistics).performClick();
        assertEquals("tel:15550002222", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.home_apptutorial_button).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_terms_button).performClick();
        assertEquals(app().getString(R.string.home_terms_conditions_url), shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.home_drawer_loaddetails).performClick();
        assertEquals("MG-102", text(panel(home, LoadDetailsFragment.class), R.id.loaddetails_load_id));
        home.findViewById(R.id.home_tabbar_home_button).performClick();
        panel(home, ActiveLoadFragment.class);
        home.findViewById(R.id.home_drawer_uploaddocuments).performClick();
        panel(home, UploadDocumentsFragment.class);
        home.findViewById(R.id.home_tabbar_home_button).performClick();
        panel(home, ActiveLoadFragment.class);

        home.findViewById(R.id.home_drawer_reportproblem).performClick();
        Activity report = next(ReportProblemActivity.class);
        // The tab bar on the report screen leads back to Home with the assignments panel showing.
        report.findViewById(R.id.home_tabbar_assignment_button).performClick();
        panel(next(HomeActivity.class), AssignmentsFragment.class);
    }

    @Test
    public void updateBroadcastsWhileHomeShows() throws Exception {
        reseed("{loadUpdates: []}");
        HomeActivity home = home();
        panel(home, ActiveLoadFragment.class);
        // Going to settings and then tapping home twice checks that tapping the tab already
        // showing keeps the active load panel.
        home.findViewById(R.id.home_tabbar_settings_button).performClick();
        home.findViewById(R.id.home_tabbar_home_button).performClick();
        home.findViewById(R.id.home_tabbar_home_button).performClick();
        panel(home, ActiveLoadFragment.class);

        reseed("{loadUpdates: [{driverId: 1, type: 'NEW_ASSIGNMENT', loadId: 101}]}");
        signIn();
        push();
        Activity offer = next(NewLoadAssignmentActivity.class);
        idle();
        // Each push while Home shows must start exactly one screen. A second queued Intent would
        // mean the update was handled twice.
        assertNull("one push, one screen", shadowOf(app()).peekNextStartedActivity());
        offer.findViewById(R.id.newloadassignment_accept_button).performClick();
        next(HomeActivity.class);
        assertTrue(http("GET", "/driver/loads/101").contains("\"accepted\":true"));

        reseed("{loadUpdates: [{driverId: 1, type: 'CANCELLATION', loadId: 104}]}");
        signIn();
        push();
        Activity cancelled = next(CancellationActivity.class);
        idle();
        assertNull("one push, one screen", shadowOf(app()).peekNextStartedActivity());
        cancelled.findViewById(R.id.cancellation_acknowledge_button).performClick();
        home = next(HomeActivity.class);
        panel(home, ActiveLoadFragment.class);

        reseed("{loadUpdates: [{driverId: 1, type: 'LOAD_UPDATED', loadId: 102}]}");
        signIn();
        push();
        // A LOAD_UPDATED push starts no screen, so the test waits until the server's update queue
        // is empty.
        idleUntil("sync", new Callable<Boolean>() {
            public Boolean call() throws Exception { return http("GET", "/driver/loadUpdates").equals("[]"); }
        });
        panel(home, ActiveLoadFragment.class);

        // An empty change restores the seed as shipped. The first test shows its updates start
        // with a new assignment, so this push opens the offer screen.
        reseed("{}");
        signIn();
        push();
        next(NewLoadAssignmentActivity.class);
    }

    @Test
    public void expiredSessionOnLoadCallsLeadsToLogin() throws Exception {
        reseed("{loadUpdates: []}");
        signIn();
        // Logging out through http ends the session behind the app's back.
        http("POST", "/drivers/logout");
        // Each of the three paths is tried after its own logout: opening Home, a step click and a
        // push. Each must lead to the login screen.
        show(HomeActivity.class, null);
        next(LoginActivity.class);

        HomeActivity home = home();
        Button step = panel(home, ActiveLoadFragment.class).getView().findViewById(R.id.activeload_main_button_button);
        http("POST", "/drivers/logout");
        step.performClick();
        next(LoginActivity.class);

        home = home();
        panel(home, ActiveLoadFragment.class);
        http("POST", "/drivers/logout");
        push();
        next(LoginActivity.class);
    }

    // ---- helpers

    /** Screens the test has shown; one the app finishes is stopped and destroyed as Android would. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Finishing screens are paused before the new one is built, and only stopped and destroyed
     * after it is set up. This mirrors the order in which Android hands over from one activity to
     * the next.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing()) {
                finished.add(screen.pause());
            }
        }
        // A null intent builds the activity with a default Intent, as show(HomeActivity.class,
        // null) does.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        for (ActivityController<? extends Activity> gone : finished) {
            gone.stop().destroy();
        }
        // Controllers of destroyed screens leave the list, so screen() only finds activities still
        // open.
        screens.removeAll(finished);
        screens.add(screen);
        return screen.get();
    }

    /** The next activity the app starts, once its calls to the server have led there. */
    private <T extends Activity> T next(Class<T> expected) {
        // peekNextStartedActivity leaves the Intent queued. getNextStartedActivity then takes it,
        // so each started activity is consumed exactly once.
        idleUntil(expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The app's own Intent is passed on so the new screen gets its extras.
        return show(expected, intent);
    }

    /** The screen Home shows in its main panel, once it is the expected one. */
    private static <T extends Fragment> T panel(final HomeActivity home, final Class<T> expected) {
        idleUntil(expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return expected.isInstance(shown(home)); }
        });
        return expected.cast(shown(home));
    }

    private static Fragment shown(HomeActivity home) {
        // The main panel's fragment is looked up by container id each time, because Home replaces
        // it on navigation.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_main_panel);
    }

    /** Restarts the stand-in from the shipped seed with these changes: loads merged by id, other keys replaced. */
    /** Home offers the first load; Decline opens its screen, returned once the reasons have loaded. */
    private Activity declineScreen() {
        signIn();
        show(HomeActivity.class, null);
        next(NewLoadAssignmentActivity.class).findViewById(R.id.newloadassignment_decline_button).performClick();
        Activity decline = next(DeclineLoadActivity.class);
        // The reasons arrive from the server after the screen opens. Until they do, the spinner
        // has no adapter.
        final Spinner reasons = decline.findViewById(R.id.declineload_reason_spinner);
        idleUntil("decline reasons", new Callable<Boolean>() {
            public Boolean call() { return reasons.getAdapter() != null; }
        });
        return decline;
    }

    private void reseed(String changes) throws Exception {
        JsonObject seed = JsonParser.parseReader(new FileReader(seedPath())).getAsJsonObject();
        // Gson's parser reads leniently, which lets the tests' change strings use unquoted keys
        // and single-quoted values.
        JsonObject change = JsonParser.parseString(changes).getAsJsonObject();
        // Keys other than loads replace the seed's value whole. Each loads entry is patched field
        // by field into the seed load with the same id, so {loads: [{id: 104, cancelled: false}]}
        // changes one field of 104 only. An entry whose id matches no seed load is dropped.
        for (String key : change.keySet()) {
            if (!key.equals("loads")) {
                seed.add(key, change.get(key));
                continue;
            }
            for (JsonElement edit : change.getAsJsonArray(key)) {
                for (JsonElement load : seed.getAsJsonArray("loads")) {
                    if (load.getAsJsonObject().get("id").equals(edit.getAsJsonObject().get("id"))) {
                        for (String field : edit.getAsJsonObject().keySet()) {
                            load.getAsJsonObject().add(field, edit.getAsJsonObject().get(field));
                        }
                    }
                }
            }
        }
        server.stop();
        // The server is restarted on the port of the app's server_url, so the app reaches the new
        // data without any change to its settings.
        server = BackendServer.start(new ByteArrayInputStream(seed.toString().getBytes("UTF-8")),
                Uri.parse(app().getString(R.string.server_url)).getPort());
    }

    /** Home as the signed-in driver (whose device takes pushes) opens it. */
    private HomeActivity home() {
        // Home is opened with location permission already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        // The device is registered with the server before Home opens, and the call named
        // NotificationsRegisterDevice is expected to give 0.
        assertEquals(0, await("NotificationsRegisterDevice", new Runnable() {
            public void run() { app().getNotificationsInterface().postRegisterDevice(); }
        }));
        return show(HomeActivity.class, null);
    }

    /** A push message, delivered as the push service does: by starting the app's service for MESSAGING_EVENT. */
    @SuppressWarnings("unchecked")
    private static void push() throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        // The handling service is looked up in the app's package by the messaging action rather
        // than named, then created and given one start command with flags 0 and start id 1.
        String service = app().getPackageManager().resolveService(message, 0).serviceInfo.name;
        // The cast is unchecked because Class.forName returns a Class of unknown type.
        Robolectric.buildService((Class<? extends Service>) Class.forName(service), message).create().startCommand(0, 1);
    }

    /** Opens the details of a load in the given assignments tab and row. */
    private static Fragment details(HomeActivity home, int tab, int row) {
        home.findViewById(R.id.home_tabbar_assignment_button).performClick();
        Fragment assignments = panel(home, AssignmentsFragment.class);
        ((TabLayout) assignments.getView().findViewById(R.id.assignments_tabs)).getTabAt(tab).select();
        idle();
        RecyclerView list = assignments.getView().findViewById(R.id.assignments_recycler_view);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return panel(home, LoadDetailsFragment.class);
    }

    /** Picks the date and time in the step time's pickers. */
    private static void pickTime(EditText time, Calendar day, int hour, int minute) {
        // The date dialog must be confirmed before the time dialog appears, and each is found as
        // the latest dialog shown.
        time.performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, minute);
        clock.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets an app (a map, the dialer) handle the action for the scheme. */
    private static void handles(String action, String scheme) {
        ComponentName handler = new ComponentName("other.app", "other.app.Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Implicit Intents sent with startActivity only match filters that include the default
        // category, so without it the handler would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
        } catch (Exception e) {
            // The checked exception from registering the filter is rethrown unchecked, so callers
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void waitForText(final TextView view, final String expected) {
        idleUntil(expected, new Callable<Boolean>() {
            public Boolean call() { return view.getText().toString().equals(expected); }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only activities opened through show can be found here, and an activity that is not open
     * fails the test.
     */
    private ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new AssertionError("not shown: " + activity);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A call to the backend stand-in with the app's session, as checked from outside the app. */
    private static String http(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                Uri.parse(app().getString(R.string.server_url)) + path).openConnection();
        c.setRequestMethod(method);
        // The same session token the app holds is sent, so the server answers as it would to the
        // app itself.
        c.setRequestProperty("X-DALSATO-Token", app().getSessionInterface().getToken());
        // getInputStream throws for HTTP error statuses, so a failed call fails the test. The \A
        // delimiter reads the whole body as one token, and an empty body gives an empty string.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
