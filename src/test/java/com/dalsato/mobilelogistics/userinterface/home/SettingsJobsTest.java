/*
 * Tests Home's settings, change-password, change-phone, feedback and discounts screens under
 * Robolectric against a local HTTP backend seeded from a JSON file. They check both what the
 * screens show and what the server accepts afterwards. Each test first calls openHome, often
 * through openSettings, which signs in, builds Home and waits for the active-load panel. The
 * homeScreen and home fields then carry that activity through every helper, so no helper may run
 * before it. Progress comes from running main-looper tasks with idle and idleUntil, while results
 * are read from broadcast ERROR_CODE extras, sign-in attempts and raw HTTP calls to the server_url
 * address.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.CountryCallingCode;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs, from Home's Settings tab, against the backend stand-in. */
public class SettingsJobsTest extends BackendTestCase {

    /**
     * Lifecycle controller for the Home under test, set by openHome; leaveHome and the logout
     * tests drive pause, stop, restart and destroy through it.
     */
    private ActivityController<HomeActivity> homeScreen;
    /**
     * The activity that homeScreen built, used for every view lookup and string; the tutorial test
     * replaces it with the Home started at the end of that flow.
     */
    private HomeActivity home;

    /**
     * Gives the base class the seed file for this class's tests, which holds the driver whose
     * phone 5551234567 and password Driver123 the sign-in checks use.
     */
    @Override
    protected String seedPath() {
        return "src/test/resources/settings/seed.json";
    }

    @Test
    public void settingsShowDriverAndOpenTermsTutorialAndHiddenInformation() throws Exception {
        // The first four checks read the profile rows straight after the tab opens, with no hidden
        // information shown yet.
        openSettings();
        assertEquals("Dale Rivers", text(R.id.settings_username_textview));
        assertEquals("Token: " + app().getSessionInterface().getToken(), text(R.id.settings_sessiontoken_textview));
        assertEquals("Phone: 5551234567", text(R.id.settings_phone_textview));
        assertEquals("Version 1.0", text(R.id.settings_version_textview));

        // The terms row starts an ACTION_VIEW intent for the URL held in the
        // home_terms_conditions_url string, not a screen of the app.
        home.findViewById(R.id.terms_privacy_layout).performClick();
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(home.getString(R.string.home_terms_conditions_url), terms.getDataString());

        // A zero-length press must leave the hidden panel gone, while a 5100 ms press shows it and
        // hides the main settings list in its place.
        holdTitle(Duration.ZERO);
        assertEquals(View.GONE, home.findViewById(R.id.settings_hiddeninformation_linearlayout).getVisibility());
        holdTitle(Duration.ofMillis(5100));
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_hiddeninformation_linearlayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.settings_main_linearlayout).getVisibility());
        assertEquals("Server: " + home.getString(R.string.server_url), text(R.id.settings_server_textview));
        assertEquals("Push token: " + app().getFireBaseToken(), text(R.id.settings_firebasetoken_textview));
        assertEquals("Auth server: " + home.getString(R.string.server_url), text(R.id.settings_auth_server_textview));
        // Only the prefix is checked, because the coordinates that follow depend on the location
        // the device reports.
        assertTrue(text(R.id.settings_location_textview).startsWith("Location: "));
    }

    @Test
    public void theTutorialFromSettingsEndsOnOneHome() {
        // Storage and fine location are granted first, so the tutorial and the Home that follows
        // it can start without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        openSettings();
        home.findViewById(R.id.app_tutorial_layout).performClick();
        // The tap starts the tutorial, and leaveHome destroys Home only if that tap finished it.
        leaveHome();
        TutorialActivity tutorial = startedActivity(TutorialActivity.class);
        // Eight taps on next are needed to page through the tutorial before the reminder screen is
        // started.
        for (int page = 1; page <= 8; page++) {
            tutorial.findViewById(R.id.tutorial_next_textview).performClick();
            idle();
        }
        startedActivity(ReminderActivity.class).findViewById(R.id.reminder_continue_textview).performClick();
        awaitActivity();
        // Passes only if Home is started again and reaches its active-load panel, which the test
        // name calls ending on one Home.
        home = startedActivity(HomeActivity.class);
        idleUntil("home start", new Callable<Boolean>() {
            public Boolean call() { return shown() instanceof ActiveLoadFragment; }
        });
    }

    @Test
    public void logoutEndsSessionOnServerAndOpensLogin() throws Exception {
        openSettings();
        // Home stopped and started again (back from another app) still handles the logout once.
        leaveHome();
        // The restart shows that a Home which was stopped and brought back still responds to the
        // logout row.
        homeScreen.restart().resume();
        // The token is read before logout, so it can be sent to the server afterwards to show that
        // the session ended there.
        String token = app().getSessionInterface().getToken();
        final int[] deregistered = {-1};
        // Records the ERROR_CODE of the device-deregistration broadcast; it stays -1 if no such
        // broadcast arrives.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { deregistered[0] = intent.getIntExtra("ERROR_CODE", -1); }
        }, new IntentFilter("NotificationsDeRegisterDevice"));

        home.findViewById(R.id.settings_logout_layout).performClick();
        awaitActivity();
        startedActivity(LoginActivity.class);
        // Login must be the only activity started, so a second started activity, for example a
        // repeated logout, fails here.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, deregistered[0]);
        // A 401 on a loads request made with the old token shows that the server no longer accepts
        // that session.
        assertEquals(401, status(token));
    }

    @Test
    public void logoutRefusedAfterHomeClosedIsDropped() throws Exception {
        openSettings();
        // The deregistration result still arrives after Home has been destroyed, carrying 4005
        // because the session was already ended on the server.
        assertEquals(4005, refusalAfterHomeClosed("NotificationsDeRegisterDevice", R.id.settings_logout_layout));
    }

    @Test
    public void changePasswordReachesServerLogsOutAndNewPasswordSignsIn() {
        openSettings();
        home.findViewById(R.id.settings_changepassword_layout).performClick();
        idle();
        // A valid change: correct current password, and a new one of eight characters with an
        // uppercase letter and a digit, entered twice.
        fillPassword("Driver123", "Newpass1", "Newpass1");
        awaitActivity();
        startedActivity(LoginActivity.class);
        // After the change, the old password gets 1006 from sign-in and the new one gets 0, so the
        // server stored the change.
        assertEquals(1006, signIn("5551234567", "Driver123"));
        assertEquals(0, signIn("5551234567", "Newpass1"));
    }

    @Test
    public void changePasswordRulesShowTheirMessages() {
        openSettings();
        home.findViewById(R.id.settings_changepassword_layout).performClick();
        idle();
        // The empty-field message is built from the password label, and the confirm-password case
        // further down uses its own label.
        String required = home.getString(R.string.registration_error_empty_field, home.getString(R.string.registration_password));
        // Each call below breaks one rule at a time, so the banner must show the message for that
        // rule and no other.
        fillPassword("", "Newpass1", "Newpass1");
        assertEquals(required, text(R.id.home_errorbanner_textview));
        fillPassword("Driver123", "", "");
        assertEquals(required, text(R.id.home_errorbanner_textview));
        // Four characters fail the length rule before any character check is made.
        fillPassword("Driver123", "New1", "New1");
        assertEquals(home.getString(R.string.registration_error_character_number_password), text(R.id.home_errorbanner_textview));
        // An all-lowercase password and one with no digit both get the same valid-character
        // message.
        fillPassword("Driver123", "newpass1", "newpass1");
        assertEquals(home.getString(R.string.registration_error_valid_character_password), text(R.id.home_errorbanner_textview));
        fillPassword("Driver123", "Newpassword", "Newpassword");
        assertEquals(home.getString(R.string.registration_error_valid_character_password), text(R.id.home_errorbanner_textview));
        fillPassword("Driver123", "Newpass1", "");
        assertEquals(home.getString(R.string.registration_error_empty_field, home.getString(R.string.registration_confirm_password)),
                text(R.id.home_errorbanner_textview));
        fillPassword("Driver123", "Newpass1", "Newpass2");
        assertEquals(home.getString(R.string.registration_error_password_dont_match), text(R.id.home_errorbanner_textview));
        // Only this case reaches the server, so the test waits for the 1006 message rather than
        // reading the banner at once.
        fillPassword("Wrong123", "Newpass1", "Newpass1");
        idleUntil("refusal", new Callable<Boolean>() {
            public Boolean call() { return text(R.id.home_errorbanner_textview).equals(home.getString(R.string.backend_error_code_1006)); }
        });
        // A refused change must leave the password form on screen, not send the driver to login.
        assertTrue(shown() instanceof SettingsChangePasswordFragment);
    }

    @Test
    public void changePhoneIsVerifiedByServerLogsOutAndNewPhoneSignsIn() {
        openSettings();
        home.findViewById(R.id.settings_changephone_layout).performClick();
        idle();
        // Change phone opens an intro screen first, and its next button leads to the number form.
        assertTrue(shown() instanceof ChangePhoneIntroFragment);
        home.findViewById(R.id.changephoneintro_next_button).performClick();
        idle();
        fillPhones("5551234567", "5550009999");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog begins with the new number formatted as +1 (555) 000-9999.
        assertTrue(message(confirm).startsWith("+1 (555) 000-9999"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("verification", new Callable<Boolean>() {
            public Boolean call() { return shown() instanceof ChangePhoneVerificationFragment; }
        });
        // The verification screen writes the number with a space after the plus, unlike the
        // dialog's format.
        assertEquals("+ 1 (555) 000-9999", text(R.id.changephoneverification_newphone_textview));

        // Five digits fail the app's digit check without a server call, so the banner is read
        // straight after idle.
        enterCode("12345");
        assertEquals(home.getString(R.string.validationcode_error_digits), text(R.id.home_errorbanner_textview));
        // The real code comes from the app's phone-change interface, as sent by the server for
        // this change.
        enterCode(app().getPhoneChangeInterface().getPhoneChangeValidationCode());
        idleUntil("confirmed", new Callable<Boolean>() {
            // Waits until a new dialog replaces the confirm dialog; its message lists the old
            // number and then the new one.
            public Boolean call() { return ShadowDialog.getLatestDialog() != confirm; }
        });
        AlertDialog changed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.changenumberverification_dialog_message, "+1 (555) 123-4567", "+1 (555) 000-9999"),
                message(changed));
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        startedActivity(LoginActivity.class);
        // Signing in with the new number and the unchanged password returns 0.
        assertEquals(0, signIn("5550009999", "Driver123"));
    }

    @Test
    public void changePhoneNeedsTenDigitsAndEditReturnsToTheNewNumber() {
        openSettings();
        home.findViewById(R.id.settings_changephone_layout).performClick();
        idle();
        home.findViewById(R.id.changephoneintro_next_button).performClick();
        idle();
        // A nine-digit current number and then a nine-digit new number are each rejected, and no
        // confirm dialog is opened.
        fillPhones("555123456", "5550009999");
        assertEquals(home.getString(R.string.login_error_invalid_phone_number), text(R.id.home_errorbanner_textview));
        fillPhones("5551234567", "555000999");
        assertEquals(home.getString(R.string.login_error_invalid_phone_number), text(R.id.home_errorbanner_textview));
        assertEquals(null, ShadowDialog.getLatestDialog());
        fillPhones("5551234567", "5550009999");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.findViewById(R.id.changephone_newphone_edittext).isFocused());
    }

    @Test
    public void feedbackReachesServerThenSettingsOpens() {
        openSettings();
        home.findViewById(R.id.settings_submitfeedback_layout).performClick();
        idle();
        // The back button returns to settings without sending anything.
        home.findViewById(R.id.submitfeedback_back_button).performClick();
        idle();
        assertTrue(shown() instanceof SettingsFragment);

        home.findViewById(R.id.settings_submitfeedback_layout).performClick();
        idle();
        // Sending with empty comments shows the validation banner and stays on the form.
        home.findViewById(R.id.submitfeedback_send_button).performClick();
        idle();
        assertEquals(home.getString(R.string.submitfeedback_error_validation), text(R.id.home_errorbanner_textview));
        ((EditText) home.findViewById(R.id.submitfeedback_comments_edittext)).setText("The dock gate code changed.");
        home.findViewById(R.id.submitfeedback_send_button).performClick();
        // After a successful send, Home goes back to the settings screen on its own once the
        // server answers.
        idleUntil("settings again", new Callable<Boolean>() {
            public Boolean call() { return shown() instanceof SettingsFragment; }
        });
    }

    @Test
    public void feedbackRefusedAfterHomeClosedIsDropped() throws Exception {
        openSettings();
        home.findViewById(R.id.settings_submitfeedback_layout).performClick();
        idle();
        ((EditText) home.findViewById(R.id.submitfeedback_comments_edittext)).setText("The dock gate code changed.");
        // Feedback sent after Home is destroyed still gets its result broadcast, here carrying
        // 1006 because the session was ended.
        assertEquals(1006, refusalAfterHomeClosed("SubmitFeedback", R.id.submitfeedback_send_button));
    }

    @Test
    public void discountsTabsPrefilledRequestSuccessAndCall() {
        openHome();
        home.findViewById(R.id.home_tabbar_discounts_button).performClick();
        idle();
        // The tabs are visited in the order 1, 2, 3, 0, so each switch hides the previous layout
        // and the last one leaves the overview shown before its button is used.
        TabLayout tabs = (TabLayout) home.findViewById(R.id.discounts_tabs);
        int[] layouts = {R.id.discounts_overview_layout, R.id.discounts_fuel_layout, R.id.discounts_tires_layout, R.id.discounts_services_layout};
        for (int tab : new int[]{1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            for (int i = 0; i < layouts.length; i++) {
                // Only the layout at the selected index is visible; for example, tab 2 shows the
                // tires layout while overview, fuel and services are gone.
                assertEquals(i == tab ? View.VISIBLE : View.GONE, home.findViewById(layouts[i]).getVisibility());
            }
        }

        home.findViewById(R.id.discounts_overview_button).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.discounts_moreinfo_layout).getVisibility());
        // The request form is filled in from the seeded driver's carrier name, phone and MC id.
        assertEquals("Rivers Freight LLC", text(R.id.discounts_moreinfo_carrier_editText));
        assertEquals("(555) 000-1111", text(R.id.discounts_moreinfo_phone_editText));
        assertEquals("1002003", text(R.id.discounts_moreinfo_mcid_editText));

        home.findViewById(R.id.discounts_moreinfo_tire_checkbox).performClick();
        // Holds the ERROR_CODE from the request broadcast; -1 means no reply yet, which idleUntil
        // waits on.
        final int[] sent = {-1};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { sent[0] = intent.getIntExtra("ERROR_CODE", -1); }
        }, new IntentFilter("DiscountsRequestMoreInfo"));
        home.findViewById(R.id.discounts_moreinfo_button).performClick();
        idleUntil("request", new Callable<Boolean>() {
            public Boolean call() { return sent[0] != -1; }
        });
        assertEquals(0, sent[0]);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // The looper's clock may have run on a little while the reply was awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(success.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(success.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.discounts_overview_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.discounts_moreinfo_layout).getVisibility());

        // Gives the package manager a handler for the dial intent, so the call button's
        // ACTION_DIAL intent is resolved and recorded as started.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + home.getString(R.string.discounts_moreinfo_phonenumber)));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        home.findViewById(R.id.discounts_moreinfo_number_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The intent that was started must carry the same tel: URI, built from the
        // discounts_moreinfo_phonenumber string.
        assertEquals(dial.getData(), started.getData());
    }

    @Test
    public void discountsFormFromACategoryTab() {
        openHome();
        home.findViewById(R.id.home_tabbar_discounts_button).performClick();
        idle();
        ((TabLayout) home.findViewById(R.id.discounts_tabs)).getTabAt(1).select();
        // The fuel tab's own button also hides its tab layout and opens the shared request form.
        home.findViewById(R.id.discounts_fuel_button).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.discounts_fuel_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.discounts_moreinfo_layout).getVisibility());
    }

    @Test
    public void discountsFieldChecksShowTheirMessages() {
        openHome();
        home.findViewById(R.id.home_tabbar_discounts_button).performClick();
        idle();
        home.findViewById(R.id.discounts_overview_button).performClick();
        // Each call breaks one field and reports the first failing check: empty carrier, a
        // malformed email, neither phone nor email, a nine-digit phone, a six-digit MC id, and
        // finally an empty MC id.
        requestDiscounts("", "", "5550001111", "1002003");
        assertEquals(home.getString(R.string.discounts_error_empty_field, home.getString(R.string.discounts_error_carrier_empty)),
                text(R.id.home_errorbanner_textview));
        requestDiscounts("Rivers", "kim@", "5550001111", "1002003");
        assertEquals(home.getString(R.string.discounts_error_invalid_email), text(R.id.home_errorbanner_textview));
        requestDiscounts("Rivers", "", "", "1002003");
        assertEquals(home.getString(R.string.discounts_error_phone_or_email), text(R.id.home_errorbanner_textview));
        requestDiscounts("Rivers", "", "555000111", "1002003");
        assertEquals(home.getString(R.string.discounts_error_invalid_phone_number), text(R.id.home_errorbanner_textview));
        requestDiscounts("Rivers", "kim@example.com", "", "100200");
        assertEquals(home.getString(R.string.discounts_error_invalid_mcnumber), text(R.id.home_errorbanner_textview));
        requestDiscounts("Rivers", "kim@example.com", "", "");
        assertEquals(home.getString(R.string.discounts_error_empty_information), text(R.id.home_errorbanner_textview));
    }

    /**
     * Overwrites all four form fields, so no value from an earlier call carries over, then taps
     * request and runs the looper.
     */
    private void requestDiscounts(String carrier, String email, String phone, String mcId) {
        ((EditText) home.findViewById(R.id.discounts_moreinfo_carrier_editText)).setText(carrier);
        ((EditText) home.findViewById(R.id.discounts_moreinfo_email_editText)).setText(email);
        ((EditText) home.findViewById(R.id.discounts_moreinfo_phone_editText)).setText(phone);
        ((EditText) home.findViewById(R.id.discounts_moreinfo_mcid_editText)).setText(mcId);
        home.findViewById(R.id.discounts_moreinfo_button).performClick();
        idle();
    }

    /**
     * Both country spinners are set to the US entry before the numbers are typed, so ten-digit US
     * numbers are what gets checked.
     */
    private void fillPhones(String current, String newPhone) {
        selectUnitedStates((Spinner) home.findViewById(R.id.changephone_flag_spinner));
        selectUnitedStates((Spinner) home.findViewById(R.id.changephone_flagnew_spinner));
        ((EditText) home.findViewById(R.id.changephone_phone_edittext)).setText(current);
        ((EditText) home.findViewById(R.id.changephone_newphone_edittext)).setText(newPhone);
        home.findViewById(R.id.changephone_done_button).performClick();
        idle();
    }

    /**
     * Selects the entry whose country key is us, comparing each spinner item as a
     * CountryCallingCode; if no entry matches, the selection stays as it was.
     */
    private static void selectUnitedStates(Spinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((CountryCallingCode) spinner.getItemAtPosition(i)).getCountryKey().equals("us")) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Types the code and taps next; any banner or change of screen is ready once idle returns.
     */
    private void enterCode(String code) {
        ((EditText) home.findViewById(R.id.changephoneverification_code_edittext)).setText(code);
        home.findViewById(R.id.changephoneverification_next_button).performClick();
        idle();
    }

    /**
     * Reads the text of a dialog's message view from android.R.id.message, as AlertDialog lays it
     * out.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Fills the three password fields and taps done; checks made without the server are ready when
     * idle returns.
     */
    private void fillPassword(String current, String newPassword, String verify) {
        ((EditText) home.findViewById(R.id.settingschangepassword_currentpassword_edittext)).setText(current);
        ((EditText) home.findViewById(R.id.settingschangepassword_newpassword_edittext)).setText(newPassword);
        ((EditText) home.findViewById(R.id.settingschangepassword_verifynewpassword_edittext)).setText(verify);
        home.findViewById(R.id.settingschangepassword_done_button).performClick();
        idle();
    }

    /**
     * Runs the main-looper tasks that are due now, without moving Robolectric's clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSettings() {
        // Every settings test starts from the active-load panel and then switches to the settings
        // tab.
        openHome();
        home.findViewById(R.id.home_tabbar_settings_button).performClick();
        idle();
        assertTrue(shown() instanceof SettingsFragment);
    }

    /** Signs in and opens Home as the app does after sign-in, until it shows the active load. */
    private void openHome() {
        // Signs in before Home is built, so Home starts with a session and location permission.
        signIn();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() takes Home through create, start and resume, so its views can be found and
        // clicked at once.
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        idleUntil("home start", new Callable<Boolean>() {
            public Boolean call() { return shown() instanceof ActiveLoadFragment; }
        });
    }

    /** Home leaves the screen as Android takes it away for the next one: destroyed if it finished, else stopped. */
    private void leaveHome() {
        // The instance state is saved before stop, in the same order Android uses.
        homeScreen.pause().saveInstanceState(new Bundle()).stop();
        if (home.isFinishing()) {
            homeScreen.destroy();
        }
    }

    /**
     * Returns the fragment in Home's main panel, or null if none is attached there.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_main_panel);
    }

    /**
     * Works for EditText fields too, since EditText extends TextView.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void holdTitle(Duration hold) throws InterruptedException {
        // The down and up events hit point (1, 1) of the title, and the up event keeps the same
        // down time, so together they form one press.
        View title = home.findViewById(R.id.settings_title_textview);
        long down = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The title measures the hold on the wall clock.
        Thread.sleep(hold.toMillis());
        title.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the release queued, such as showing or hiding panels, before the caller
        // checks visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitActivity() {
        idleUntil("next screen", new Callable<Boolean>() {
            // Uses peek rather than get, so the started intent is not consumed and a later
            // startedActivity call can still read it.
            public Boolean call() { return shadowOf(app()).peekNextStartedActivity() != null; }
        });
    }

    /**
     * With the session ended on the stand-in and its answers held, taps the button and closes Home;
     * returns the error code that the action's result broadcast then carries.
     */
    private int refusalAfterHomeClosed(String action, int button) throws Exception {
        // The session is ended on the server first, so the action tapped below is refused when its
        // request finally arrives.
        endSessionOnServer();
        final int[] result = {-1};
        // The receiver is registered with the app context, not Home, so it still gets the result
        // after Home is destroyed.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { result[0] = intent.getIntExtra("ERROR_CODE", -1); }
        }, new IntentFilter(action));

        // With the server held, the tap's request can't be answered until Home has gone through
        // pause, stop and destroy.
        Socket held = holdServer();
        home.findViewById(button).performClick();
        homeScreen.pause().stop().destroy();
        // Closing the socket frees the server thread, so the queued request is answered and its
        // broadcast is sent.
        held.close();
        idleUntil("refusal", new Callable<Boolean>() {
            public Boolean call() { return result[0] != -1; }
        });
        return result[0];
    }

    /** Ends the app's session on the stand-in only, as when it expires there. */
    private void endSessionOnServer() throws Exception {
        // Posts a logout with the app's own token and expects 200, leaving the app holding a token
        // the server no longer accepts.
        HttpURLConnection c = (HttpURLConnection) new URL(home.getString(R.string.server_url) + "/drivers/logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-DALSATO-Token", app().getSessionInterface().getToken());
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Keeps the stand-in's one request thread reading a request whose headers never end, so the app's
     * next call is answered only after the returned socket is closed.
     */
    private Socket holdServer() throws Exception {
        // Connects to the port taken from server_url and sends only a request line, without the
        // blank line that would end the headers.
        Socket socket = new Socket("localhost", Uri.parse(home.getString(R.string.server_url)).getPort());
        socket.getOutputStream().write("POST /drivers/logout HTTP/1.1\r\n".getBytes("UTF-8"));
        socket.getOutputStream().flush();
        // The half-second pause gives the server's thread time to start reading this request
        // before the app's call is made.
        Thread.sleep(500);
        return socket;
    }

    /** The HTTP status the stand-in answers a driver's loads request made with the token. */
    private int status(String token) throws Exception {
        // A GET by default, with the token in the header; getResponseCode returns error statuses
        // such as 401 instead of throwing.
        HttpURLConnection c = (HttpURLConnection) new URL(home.getString(R.string.server_url) + "/driver/loads").openConnection();
        c.setRequestProperty("X-DALSATO-Token", token);
        return c.getResponseCode();
    }
}
