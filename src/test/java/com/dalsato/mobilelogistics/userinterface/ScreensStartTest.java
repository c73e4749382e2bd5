/*
 * Builds every activity the app's manifest declares with Robolectric, one by one, after signing in
 * and storing one problem photo. Each failure is collected with its stack trace instead of ending
 * the loop, so a single broken screen does not hide the others.
 */
package com.dalsato.mobilelogistics.userinterface;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.MobileLogisticsApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Every activity the manifest declares can be created, started and shown.
 */
public class ScreensStartTest extends BackendTestCase {

    @Test
    public void everyManifestActivityStarts() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        PackageManager.GET_ACTIVITIES).activities;
        // An empty array would let the loop below pass without testing anything.
        assertTrue(activities.length > 0);
        signIn();

        // The problem photo review shows the photo just taken, so one is added first.
        File photo = File.createTempFile("problem", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 blank bitmap compressed at quality 90 gives the photo file real JPEG
            // content to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MobileLogisticsApplication.instance.getProblemPhotoInterface().addPhotoFromGallery(1, photo.getPath());

        List<String> failures = new ArrayList<>();
        for (ActivityInfo activity : activities) {
            try {
                // setup runs the full path to a visible, resumed screen. asSubclass throws if a
                // declared class is not an Activity, and that is reported like any other failure.
                Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class)).setup();
            } catch (Throwable failure) {
                StringWriter trace = new StringWriter();
                failure.printStackTrace(new PrintWriter(trace));
                failures.add(activity.name + ": " + trace);
            }
        }
        // The joined traces become the failure message, one entry per activity that failed.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
