/*
 * Defines permission name strings as constants in a nested permission class, one of them naming
 * the platform flashlight permission.
 */
package com.dalsato.mobilelogistics;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalsato.mobilelogistics.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
