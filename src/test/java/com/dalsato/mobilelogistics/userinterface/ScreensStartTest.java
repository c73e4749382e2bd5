package com.dalsato.mobilelogistics.userinterface;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Every activity the manifest declares can be created, started and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    @Test
    public void everyManifestActivityStarts() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length > 0);

        List<String> failures = new ArrayList<>();
        for (ActivityInfo activity : activities) {
            try {
                Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class)).setup();
            } catch (Throwable failure) {
                StringWriter trace = new StringWriter();
                failure.printStackTrace(new PrintWriter(trace));
                failures.add(activity.name + ": " + trace);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
