// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message and the data it carries.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
