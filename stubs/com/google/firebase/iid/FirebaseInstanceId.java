// Stand-in for Firebase's FirebaseInstanceId: issues one random push token for this installation
// and keeps it, as the push service would. No push service is reachable here, and the token, like
// the stand-in Realm's data, lasts as long as the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase, which gives null before a token is ready.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
