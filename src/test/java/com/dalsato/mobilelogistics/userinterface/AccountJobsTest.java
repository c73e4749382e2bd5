/*
 * Runs the app's account screens end to end under Robolectric against a BackendServer: it clicks
 * the views a user would and reads the error banner each screen shows. Most tests start with
 * launch, which builds SplashActivity, advances the main looper two seconds and takes the
 * LoginActivity it starts. Each later step clicks a button, waits with nextScreen or
 * assertNextScreen until an activity intent is queued on the shadow application, and then builds
 * or checks that screen. Forms are filled by position through fillRegistration and changePassword,
 * and table-driven tests pair each bad form with its expected message. Codes are read from the
 * app's own session or registration interface, and one test captures System.out to read the
 * temporary password.
 */
package com.dalsato.mobilelogistics.userinterface;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.changepassword.ChangePasswordActivity;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.forgotpassword.ForgotPasswordActivity;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.registration.RegistrationActivity;
import com.dalsato.mobilelogistics.userinterface.registrationcode.RegistrationCodeActivity;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;
import com.dalsato.mobilelogistics.userinterface.resetpassword.ResetPasswordActivity;
import com.dalsato.mobilelogistics.userinterface.splash.SplashActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialPreferencesManager;
import com.dalsato.mobilelogistics.userinterface.validationcode.ValidationCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (sign in, validation code, create account, forgot and change password, tutorial,
 * reminder, the login screen's outside links), run from SplashActivity against the backend stand-in.
 */
public class AccountJobsTest extends BackendTestCase {

    @Test
    public void signInAsksForTheTextedCodeThenGoesOnAndIsKeptForTheNextLaunch() {
        // signInFromDialog only clicks. nextScreen waits for the app's request to finish and for
        // the validation screen to be started.
        signInFromDialog(launch(), "5551234567", "Driver123");
        ValidationCodeActivity validation = nextScreen(ValidationCodeActivity.class);
        TextView banner = (TextView) validation.findViewById(R.id.error_banner_textview);
        // The empty and three-digit codes are rejected on the screen itself, so the banner is read
        // right away without idling.
        submitCode(validation, "");
        assertEquals(app().getString(R.string.validationcode_error_empty_field), banner.getText().toString());
        submitCode(validation, "123");
        assertEquals(app().getString(R.string.validationcode_error_digits), banner.getText().toString());
        banner.performClick();
        // Sends whichever of two six-digit codes differs from the real one, so this submission is
        // surely wrong. If the session holds 000000, 111111 is sent; otherwise 000000 is sent.
        submitCode(validation, "000000".equals(app().getSessionInterface().getTfaCode()) ? "111111" : "000000");
        idleUntil("the error", shows(banner, app().getString(R.string.backend_error_code_4000)));
        // After a rejected code no screen is started, the validation screen is not finishing and
        // the login is not marked validated.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(validation.isFinishing() || app().getLoginInterface().isLoginValidated());

        // The session's own code is accepted, and a first sign-in goes on to the tutorial.
        submitCode(validation, app().getSessionInterface().getTfaCode());
        assertNextScreen(TutorialActivity.class);
        assertEquals("Dale", app().getLoginInterface().getDriverFirstName());

        // The tutorial was seen: the next launch skips the login and goes to the reminder.
        new TutorialPreferencesManager(app()).setFirstTimeLaunch(false);
        // Launched again within the same test, with the earlier sign-in still held by the app.
        launch();
        assertNextScreen(ReminderActivity.class);
    }

    @Test
    public void signInErrorsShowInTheBannerAndATouchDismissesThem() {
        // A touch before the login fragment has built its view is let through.
        Robolectric.buildActivity(LoginActivity.class).create().get().dispatchTouchEvent(touch());

        LoginActivity login = launch();
        TextView banner = (TextView) login.findViewById(R.id.error_banner_textview);
        // Wrong123 passes the dialog's own checks, so the rejection comes from the backend and has
        // to be waited for.
        signInFromDialog(login, "5551234567", "Wrong123");
        idleUntil("the error", shows(banner, app().getString(R.string.backend_error_code_1006)));
        // A touch on the screen hides the banner. It is checked as INVISIBLE, not GONE.
        login.dispatchTouchEvent(touch());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // The next three attempts fail on the screen itself: a nine-digit phone, an empty phone
        // and an empty password. Each banner is read without idling, and no screen may be started.
        signInFromDialog(login, "555123456", "Driver123");
        assertEquals(app().getString(R.string.login_error_invalid_phone_number), banner.getText().toString());
        signInFromDialog(login, "", "Driver123");
        assertEquals(app().getString(R.string.login_error_invalid_phone_number), banner.getText().toString());
        signInFromDialog(login, "5551234567", "");
        assertEquals(app().getString(R.string.login_error_invalid_password), banner.getText().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void createAccountRegistersTheDriverWhoThenSignsIn() {
        // The create-account button opens the registration screen directly, without a backend
        // call.
        launch().findViewById(R.id.login_createaccount_button).performClick();
        RegistrationActivity registration = startedActivity(RegistrationActivity.class);
        // The date of birth is passed as null so fillRegistration leaves that field alone; it is
        // set through the date picker instead.
        fillRegistration(registration, "Sam", "Hill", "5550001111", null, "7654321", "Truck12x", "Truck12x");
        registration.findViewById(R.id.registration_datebirth_edittext).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 picks the third month of the year.
        picker.updateDate(1985, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback write the chosen date into the field before Register
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        registration.findViewById(R.id.registration_register).performClick();

        RegistrationCodeActivity code = nextScreen(RegistrationCodeActivity.class);
        ((EditText) code.findViewById(R.id.registrationcode_code_edittext))
                .setText(app().getRegistrationInterface().getRegistrationCode());
        code.findViewById(R.id.registrationcode_submit_textview).performClick();

        // The new driver signs in with the phone and password just registered, and gets the
        // tutorial like any first sign-in.
        signInFromDialog(nextScreen(LoginActivity.class), "5550001111", "Truck12x");
        submitCode(nextScreen(ValidationCodeActivity.class), app().getSessionInterface().getTfaCode());
        assertNextScreen(TutorialActivity.class);
        assertEquals("Sam", app().getLoginInterface().getDriverFirstName());
    }

    @Test
    public void registrationRulesEachShowTheirMessage() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        TextView banner = (TextView) registration.findViewById(R.id.error_banner_textview);
        // Each row breaks exactly one rule of an otherwise valid form, in field order: first name,
        // last name, phone, date of birth, mcnumber, password, confirmation. Row i pairs with
        // messages[i].
        String[][] forms = {
                {"", "Hill", "5550001111", "March 05 1985", "7654321", "Truck12x", "Truck12x"},
                {"Sam", "", "5550001111", "March 05 1985", "7654321", "Truck12x", "Truck12x"},
                {"Sam", "Hill", "", "March 05 1985", "7654321", "Truck12x", "Truck12x"},
                {"Sam", "Hill", "555000111", "March 05 1985", "7654321", "Truck12x", "Truck12x"},
                {"Sam", "Hill", "5550001111", "", "7654321", "Truck12x", "Truck12x"},
                {"Sam", "Hill", "5550001111", "March 05 1985", "", "Truck12x", "Truck12x"},
                {"Sam", "Hill", "5550001111", "March 05 1985", "765432", "Truck12x", "Truck12x"},
                {"Sam", "Hill", "5550001111", "March 05 1985", "7654321", "", ""},
                {"Sam", "Hill", "5550001111", "March 05 1985", "7654321", "Tru12", "Tru12"},
                {"Sam", "Hill", "5550001111", "March 05 1985", "7654321", "truck12x", "truck12x"},
                {"Sam", "Hill", "5550001111", "March 05 1985", "7654321", "Trucking", "Trucking"},
                {"Sam", "Hill", "5550001111", "March 05 1985", "7654321", "Truck12x", ""},
                {"Sam", "Hill", "5550001111", "March 05 1985", "7654321", "Truck12x", "Truck12y"},
        };
        String invalidPassword = app().getString(R.string.registration_error_invalid_password);
        // Three password rows share the invalid-password message: Tru12 is short, truck12x has no
        // capital letter and Trucking has no digit.
        String[] messages = {
                required(R.string.registration_first_name), required(R.string.registration_last_name),
                required(R.string.registration_phone_number), app().getString(R.string.registration_error_invalid_phone),
                required(R.string.registration_date_of_birth), required(R.string.registration_mc_number),
                app().getString(R.string.registration_error_invalid_mcnumber), required(R.string.registration_password),
                invalidPassword, invalidPassword, invalidPassword, required(R.string.registration_confirm_password),
                app().getString(R.string.registration_error_password_dont_match),
        };
        // The same screen is reused for every row. Each fill sets all seven fields, so no value
        // carries over from the previous row.
        for (int i = 0; i < forms.length; i++) {
            fillRegistration(registration, forms[i]);
            registration.findViewById(R.id.registration_register).performClick();
            assertEquals(messages[i], banner.getText().toString());
        }

        // The seed's driver already has this phone.
        fillRegistration(registration, "Sam", "Hill", "5551234567", "March 05 1985", "7654321", "Truck12x", "Truck12x");
        banner.performClick();
        registration.findViewById(R.id.registration_register).performClick();
        idleUntil("the error", shows(banner, app().getString(R.string.backend_error_code_1001)));
    }

    @Test
    public void forgotPasswordThenChangePasswordWorksForTheNextSignIn() {
        launch().findViewById(R.id.login_forgotpw_button).performClick();
        ForgotPasswordActivity forgot = startedActivity(ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.forgotpassword_resetpw_phone_edittext)).setText("5551234567");
        // Submitting the phone leads to the validation screen, whose code comes from the session
        // as in sign-in.
        forgot.findViewById(R.id.forgotpassword_resetpw_textview).performClick();

        // The driver reads the temporary password from the text that the backend sends.
        ByteArrayOutputStream texts = new ByteArrayOutputStream();
        // System.out is swapped for a buffer only around the two steps that lead to the text being
        // sent. The finally block restores it even if a step fails.
        PrintStream console = System.out;
        System.setOut(new PrintStream(texts, true));
        try {
            submitCode(nextScreen(ValidationCodeActivity.class), app().getSessionInterface().getTfaCode());
            nextScreen(ResetPasswordActivity.class).findViewById(R.id.resetpassword_returnlogin_textview).performClick();
        } finally {
            System.setOut(console);
        }
        // The pattern accepts the number with or without a leading plus and captures the password
        // as the next run of non-space characters. The whole buffer becomes the failure message if
        // nothing matches.
        Matcher text = Pattern.compile("SMS to \\+?15551234567: your temporary password is (\\S+)").matcher(texts.toString());
        assertTrue(texts.toString(), text.find());
        String temporary = text.group(1);

        // The login screen opens its dialog with the phone filled in.
        nextScreen(LoginActivity.class);
        // Only the password is typed, since the dialog already holds the phone.
        submitDialog(temporary);
        ChangePasswordActivity change = nextScreen(ChangePasswordActivity.class);
        // The change-password screen opens with the temporary password already in its
        // current-password field.
        assertEquals(temporary, text(change, R.id.changepassword_currentpassword_edittext));
        changePassword(change, temporary, "Newpass9", "Newpass9");

        nextScreen(LoginActivity.class);
        // Clearing first launch before this sign-in makes the reminder, not the tutorial, follow
        // the code.
        new TutorialPreferencesManager(app()).setFirstTimeLaunch(false);
        submitDialog("Newpass9");
        submitCode(nextScreen(ValidationCodeActivity.class), app().getSessionInterface().getTfaCode());
        // Both permissions are granted so Continue on the reminder can go on to Home. With only
        // storage granted, the reminder asks for fine location instead.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        nextScreen(ReminderActivity.class).findViewById(R.id.reminder_continue_textview).performClick();
        assertNextScreen(HomeActivity.class);
        // The old password is now refused, with the same code the banner showed for a wrong
        // password.
        assertEquals(1006, signIn("5551234567", "Driver123"));
    }

    @Test
    public void changePasswordRulesEachShowTheirMessage() {
        signIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView banner = (TextView) change.findViewById(R.id.error_banner_textview);
        // Rows pair with messages: empty current password, empty new password, too short, no
        // capital letter, empty confirmation, mismatch. Both empty-password rows expect the
        // password-required message.
        String[][] forms = {
                {"", "Newpass9", "Newpass9"}, {"Driver123", "", ""}, {"Driver123", "New9", "New9"},
                {"Driver123", "newpass9", "newpass9"}, {"Driver123", "Newpass9", ""},
                {"Driver123", "Newpass9", "Newpass8"},
        };
        String[] messages = {
                required(R.string.registration_password), required(R.string.registration_password),
                app().getString(R.string.registration_error_character_number_password),
                app().getString(R.string.registration_error_valid_character_password),
                required(R.string.registration_confirm_password),
                app().getString(R.string.registration_error_password_dont_match),
        };
        for (int i = 0; i < forms.length; i++) {
            changePassword(change, forms[i]);
            assertEquals(messages[i], banner.getText().toString());
            banner.performClick();
        }

        // A well-formed change with a wrong current password reaches the backend and is rejected
        // there.
        changePassword(change, "Wrong123", "Newpass9", "Newpass9");
        idleUntil("the error", shows(banner, app().getString(R.string.backend_error_code_1006)));
    }

    @Test
    public void tutorialShowsEightSlidesThenClearsTheFirstLaunchAndOpensTheReminder() {
        signInFromDialog(launch(), "5551234567", "Driver123");
        submitCode(nextScreen(ValidationCodeActivity.class), app().getSessionInterface().getTfaCode());
        TutorialActivity tutorial = nextScreen(TutorialActivity.class);
        TextView next = (TextView) tutorial.findViewById(R.id.tutorial_next_textview);
        LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.tutorial_dots_layout);
        // Clicks Next seven times and checks the dots after each click. After click n, the row has
        // seven dots and only dot n-1 is blue: after the first click dot 0 is blue, after the
        // seventh dot 6. The button reads done only after the seventh click.
        for (int page = 1; page < 8; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(7, dots.getChildCount());
            for (int dot = 0; dot < 7; dot++) {
                assertEquals(dot == page - 1 ? R.drawable.bluedot : R.drawable.greydot,
                        shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId());
            }
            assertEquals(app().getString(page == 7 ? R.string.tutorial_done : R.string.tutorial_next),
                    next.getText().toString());
        }
        // The first-launch flag stays set until the last click leaves the tutorial, and is cleared
        // once the reminder has started.
        assertTrue(new TutorialPreferencesManager(app()).isFirstTimeLaunch());
        next.performClick();
        assertNextScreen(ReminderActivity.class);
        assertFalse(new TutorialPreferencesManager(app()).isFirstTimeLaunch());
    }

    @Test
    public void reminderContinueRegistersThePushTokenAndOpensHome() {
        ReminderActivity reminder = reminderAfterSignIn();
        reminder.findViewById(R.id.reminder_continue_textview).performClick();
        assertNextScreen(HomeActivity.class);
        // Continue registered the push token with the session before Home was started.
        assertTrue(app().getSessionInterface().isRegisteredToPushNotifications());
    }

    @Test
    public void reminderAsksForFineLocationWhenOnlyStorageIsGranted() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // With only storage granted, building the reminder requests a permission list that
        // includes fine location.
        assertTrue(Arrays.asList(shadowOf(reminder).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void reminderWithNotificationsOffAsksFirstAndEitherAnswerOpensHome() {
        // With notifications turned off, Continue shows a dialog before going anywhere.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ReminderActivity reminder = reminderAfterSignIn();
        reminder.findViewById(R.id.reminder_continue_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // Back from Settings, the flow goes on.
        shadowOf(reminder).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNextScreen(HomeActivity.class);
        assertTrue(app().getSessionInterface().isRegisteredToPushNotifications());

        // A second reminder in the same test takes the negative answer, which goes to Home without
        // opening Settings.
        reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        reminder.findViewById(R.id.reminder_continue_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNextScreen(HomeActivity.class);
    }

    @Test
    public void callSupportDialsAndRegisterCarrierOpensTheWebPage() {
        // The device's dialer and browser.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("dialer", "Dialer"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("dialer", "Dialer"),
                filter(Intent.ACTION_DIAL, "tel"));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"),
                filter(Intent.ACTION_VIEW, "http"));

        LoginActivity login = launch();
        login.findViewById(R.id.login_call_button).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is the constant_login_phone_dial resource with a tel: prefix.
        assertEquals("tel:" + app().getString(R.string.constant_login_phone_dial), dial.getDataString());

        login.findViewById(R.id.login_registercarrier_button).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app().getString(R.string.login_registercarrier_url), view.getDataString());
    }

    @Test
    public void errorCodesWithoutADescriptionShowTheGeneralMessage() {
        // A code with no description of its own maps to backend_error_code__1; 6000 is one such
        // code.
        assertEquals(R.string.backend_error_code__1, new ErrorDescriptions().getResourceId(6000));
    }

    // ---- as a user would

    /** Starts the app from its launcher screen and returns the login screen that follows the splash. */
    private static LoginActivity launch() {
        // setup() runs the splash through resume. Advancing the main looper two seconds passes its
        // timed step, after which the login intent is queued.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return startedActivity(LoginActivity.class);
    }

    private static void signInFromDialog(LoginActivity login, String phone, String password) {
        // The sign-in button opens a dialog, and getLatestDialog returns it so the phone can be
        // typed before submitDialog fills the password.
        login.findViewById(R.id.login_singin_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_phone_edittext)).setText(phone);
        submitDialog(password);
    }

    /** Types the password into the open sign-in dialog and submits it. */
    private static void submitDialog(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already closed, so a password is never typed into a
        // dismissed dialog.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.login_password_edittext)).setText(password);
        dialog.findViewById(R.id.login_submit_button).performClick();
    }

    private static ReminderActivity reminderAfterSignIn() {
        // Grants both permissions, signs in through the helper and clears first launch, so
        // launch() leads straight to the reminder screen.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        new TutorialPreferencesManager(app()).setFirstTimeLaunch(false);
        launch();
        return startedActivity(ReminderActivity.class);
    }

    private static void submitCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.registrationcode_code_edittext)).setText(code);
        screen.findViewById(R.id.registrationcode_submit_textview).performClick();
    }

    /**
     * Values line up by position with fields, and a null leaves that field unchanged. Passing
     * fewer than seven values throws ArrayIndexOutOfBoundsException.
     */
    private static void fillRegistration(Activity registration, String... values) {
        int[] fields = {R.id.registration_firstname_edittext, R.id.registration_lastname_edittext,
                R.id.registration_phone_edittext, R.id.registration_datebirth_edittext,
                R.id.registration_mcnumber_edittext, R.id.registration_password_edittext,
                R.id.registration_confirmpw_edittext};
        for (int i = 0; i < fields.length; i++) {
            if (values[i] != null) {
                ((EditText) registration.findViewById(fields[i])).setText(values[i]);
            }
        }
    }

    /**
     * Sets all three fields in the order current, new, confirmation, then clicks done. Fewer than
     * three values throws ArrayIndexOutOfBoundsException.
     */
    private static void changePassword(Activity change, String... values) {
        int[] fields = {R.id.changepassword_currentpassword_edittext, R.id.changepassword_newpassword_edittext,
                R.id.changepassword_verifynewpassword_edittext};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) change.findViewById(fields[i])).setText(values[i]);
        }
        change.findViewById(R.id.changepassword_done_button).performClick();
    }

    // ---- checks

    /** Waits for the app's calls to end with the given screen started, and shows it. */
    private static <T extends Activity> T nextScreen(Class<T> expected) {
        idleUntil(expected.getSimpleName(), new Callable<Boolean>() {
            // peek does not consume the intent, so it is still queued when startedActivity is
            // called below.
            public Boolean call() { return shadowOf(app()).peekNextStartedActivity() != null; }
        });
        return startedActivity(expected);
    }

    private static void assertNextScreen(Class<? extends Activity> expected) {
        idleUntil(expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return shadowOf(app()).peekNextStartedActivity() != null; }
        });
        // Unlike nextScreen, this consumes the intent and only compares class names, without
        // building the screen.
        assertEquals(expected.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The banner shows the message (a banner still showing an earlier one does not count). */
    private static Callable<Boolean> shows(final TextView banner, final String message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE && message.equals(banner.getText().toString());
            }
        };
    }

    private static String required(int field) {
        // registration_error_empty_field is a format string filled with the field's own label. For
        // example, required(R.string.registration_password) gives the empty-field message naming
        // the password label.
        return app().getString(R.string.registration_error_empty_field, app().getString(field));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static MotionEvent touch() {
        // A single ACTION_DOWN at (1,1) whose down time and event time are both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
    }

    private static android.content.IntentFilter filter(String action, String scheme) {
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        // startActivity adds the DEFAULT category to implicit intents, and a filter without it
        // would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }
}
