package com.dalsato.mobilelogistics.userinterface.common;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a screen's fragment into its activity's container.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds on top of any fragment already in the frame, so callers check findFragmentById
        // first to avoid a second copy.
        transaction.add(frameId, fragment);
        // commit is asynchronous, so the fragment is attached after this method returns.
        transaction.commit();
    }

    public static void replaceFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                                 @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commit();
    }
}
