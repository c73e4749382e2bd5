/*
 * Stores whether the tutorial still needs showing, as one boolean in a private preferences file;
 * the value reads true until setFirstTimeLaunch writes it.
 */
package com.dalsato.mobilelogistics.userinterface.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialPreferencesManager {

    private static final String PREFERENCES_NAME = "help-tutorial";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    public TutorialPreferencesManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREFERENCES_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the flag is stored before the caller moves on to the
        // next activity.
        editor.commit();
    }
}
