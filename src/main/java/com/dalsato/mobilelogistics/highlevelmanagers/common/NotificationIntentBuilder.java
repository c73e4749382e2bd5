package com.dalsato.mobilelogistics.highlevelmanagers.common;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Builds a notification intent for the given identifier,
 * carrying the provided error as an extra.
 */
public final class NotificationIntentBuilder {


        public static final String EXTRAS_ERROR = "error";

        /**
         * The action string is the notification id, so a receiver must filter on that same id; the
         * error is stored under the key "error".
         */
        public static Intent newIntent(@NonNull Error error, @NonNull String notificationId) {
            Intent intent = new Intent(notificationId);
            intent.putExtra(EXTRAS_ERROR, error);
            return intent;
        }
    }
