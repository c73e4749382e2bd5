package com.dalsato.mobilelogistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The application, created from the manifest as Android would, builds every manager in onCreate
 * and hands them out through its getters.
 */
public class ApplicationStartTest extends BackendTestCase {

    @Test
    public void startsWithEveryManagerAndTheReceiversTheyRegister() throws Exception {
        // Robolectric built this application from the manifest; assertSame checks that onCreate
        // stored it in instance.
        MobileLogisticsApplication app = (MobileLogisticsApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MobileLogisticsApplication.instance);

        Object[] managers = {app.getLoginInterface(), app.getSessionInterface(), app.getRegistrationInterface(),
                app.getDriverInterface(), app.getResetPasswordInterface(), app.getPhoneChangeInterface(),
                app.getLoadInterface(), app.getLocationTrackingInterface(), app.getGeofencesTrackingInterface(),
                app.getDocumentsInterface(), app.getProblemPhotoInterface(), app.getDocumentsUploaderInterface(),
                app.getStorageInterface(), app.getSettingsInterface(), app.getNotificationsInterface(),
                app.getDiscountsInterface()};
        // Only presence is checked here; the tests below exercise the managers.
        for (Object manager : managers) {
            assertNotNull(manager);
        }

        // A new installation is not logged in, and the push token issued at startup reached the session.
        assertFalse(app.getLoginInterface().isLoginValidated());
        assertNotNull(app.getFireBaseToken());
        assertEquals(app.getFireBaseToken(), app.getLoginInterface().getFirebaseToken());

        // The backend address is the app's setting.
        assertEquals(app.getString(R.string.server_url), app.getSettingsInterface().getHiddenInformation().serverUrl);

        // The service broker listens for connectivity changes.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());

        // The uploader's offline sync receiver deletes the page file of a replayed upload ("180").
        File page = File.createTempFile("page", ".jpg");
        // sendBroadcastSync delivers on this thread before returning, so the file check that
        // follows needs no looper run.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("180").putExtra("PATH", page.getAbsolutePath()));
        assertFalse(page.exists());
    }
}
