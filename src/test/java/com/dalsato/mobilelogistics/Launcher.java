/*
 * Starts the app as a run rather than a check. It builds SplashActivity from a launcher intent,
 * runs the main looper through three seconds of simulated time so the splash can start its next
 * screen, and builds that screen if one was started. It prints the class names of the first screen
 * and the screen in front.
 */
package com.dalsato.mobilelogistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalsato.mobilelogistics.userinterface.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (see README): the application, then SplashActivity
 * as the launcher intent would; runs the main looper past the splash and prints the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity front = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Started: " + front.getClass().getSimpleName());
        // Robolectric's looper moves its clock forward without waiting in real time, so delayed
        // splash work due within three seconds runs at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            front = Robolectric.buildActivity(loadClass(next), next).setup().get();
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
