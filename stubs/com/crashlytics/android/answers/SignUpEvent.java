// Stand-in for the SignUpEvent of Crashlytics Answers (a sign-up to count): records nothing.
package com.crashlytics.android.answers;

public class SignUpEvent {

    public SignUpEvent putMethod(String method) {
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        return this;
    }
}
