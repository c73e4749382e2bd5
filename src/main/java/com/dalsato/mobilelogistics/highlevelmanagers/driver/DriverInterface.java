package com.dalsato.mobilelogistics.highlevelmanagers.driver;

import android.support.annotation.NonNull;

/*
 *  Driver interface :
 *  It provides a set of Driver public interface methods.
 *
 */
public interface DriverInterface {
    /**
     * Sends the feedback for the current session; the result arrives as a "SubmitFeedback" local
     * broadcast.
     */
    void postSubmitFeedback(@NonNull final String subject, @NonNull final String comments);
}
