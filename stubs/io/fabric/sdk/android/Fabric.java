// Stand-in for Fabric, which starts crash-reporting kits. The service is gone, so the stand-in
// starts nothing and records nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /**
     * Ignores the kits; Fabric itself initializes each one given.
     */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
