/*
 * Keeps the selected bottom tab and the current home screen as ints, and persists them in the
 * app's default SharedPreferences so the app can reopen on the same screen. The presenter sets the
 * fields through the set methods while navigating and writes them with
 * saveNavigationStatusPreferences when it is destroyed. On the next start it checks
 * hasStoredValues, then calls restoreSavedValues and removeStoredValues, so a saved state is used
 * once. The IntDef annotations only describe the allowed ints; with SOURCE retention they give
 * lint checks and no runtime check.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeNavigationState {
    //saves the tab and the screen that is shown, so we can re-open the app at that specific screen

    int selectedTab;
    /**
     * Holds a CurrentScreen value; it is saved and restored together with selectedTab.
     */
    int currentScreen;
    /**
     * Holds an ExternalScreen value in memory only; neither the save nor the restore methods read
     * or write it.
     */
    int externalScreen;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Read from preferences once in the constructor, then kept in step by the save and remove
     * methods, so a change made to the preferences elsewhere is not seen here.
     */
    private boolean hasStoredValues;

    private final String SHARED_PREFERENCE_NAVIGATION_TAB_KEY="NAVIGATION_STATE_TAB";
    private final String SHARED_PREFERENCE_NAVIGATION_SCREEN_KEY="NAVIGATION_STATE_SCREEN";

    /**
     * Key of the boolean flag marking that a tab and screen were saved; when the key is absent the
     * flag reads as false.
     */
    private final String SHARED_PREFERENCE_NAVIGATION_STATUS="NAVIGATION_STATUS";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SelectedTab.INVALID, SelectedTab.HOME, SelectedTab.ASSIGNMENTS, SelectedTab.DISCOUNTS, SelectedTab.SETTINGS})
    public @interface SelectedTab {
        // INVALID is also the default when no tab is saved, and restoreNavigationState sends it to
        // the load updates branch.
        int INVALID=-1;
        int HOME =1;
        int ASSIGNMENTS=2;
        int DISCOUNTS=3;
        int SETTINGS=4;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CurrentScreen.NO_SCREEN,CurrentScreen.ACTIVE_LOAD, CurrentScreen.NO_ACTIVE_LOAD,
            CurrentScreen.REPORT_PROBLEM, CurrentScreen.UPLOAD_DOCUMENT,CurrentScreen.SELECT_DOCUMENT,
            CurrentScreen.DOCUMENT_SUMMARY,CurrentScreen.SETTINGS,CurrentScreen.DISCOUNTS,CurrentScreen.ASSIGNMENTS})
    public @interface CurrentScreen {
        int NO_SCREEN=-1;
        int ACTIVE_LOAD =1;
        int NO_ACTIVE_LOAD=2;
        int REPORT_PROBLEM=3;
        int UPLOAD_DOCUMENT=4;
        int SELECT_DOCUMENT=5;
        int DOCUMENT_SUMMARY=6;
        int SETTINGS=7;
        int DISCOUNTS=8;
        int ASSIGNMENTS=9;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ExternalScreen.NO_SCREEN,ExternalScreen.DOCUMENT_PAGES, ExternalScreen.TAKE_PHOTO, ExternalScreen.PROBLEM_PHOTO, ExternalScreen.VIEWPROBLEM_PHOTO})
    public @interface ExternalScreen {
        int NO_SCREEN=-1;
        int DOCUMENT_PAGES =1;
        int TAKE_PHOTO=2;
        int PROBLEM_PHOTO=3;
        int VIEWPROBLEM_PHOTO=4;

    }


    /**
     * Does not load the tab or screen; restoreSavedValues must be called for that. Until then both
     * fields are 0, which matches no tab or screen constant.
     */
    public HomeNavigationState(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        hasStoredValues=sharedPreferences.getBoolean(SHARED_PREFERENCE_NAVIGATION_STATUS,false);
    }

    /**
     * Each key is removed with its own editor and apply, so the removals are written
     * asynchronously, while the in-memory flag is cleared at once and hasStoredValues returns
     * false immediately.
     */
    public void removeStoredValues(){
        this.sharedPreferences.edit().remove(SHARED_PREFERENCE_NAVIGATION_TAB_KEY).apply();
        this.sharedPreferences.edit().remove(SHARED_PREFERENCE_NAVIGATION_SCREEN_KEY).apply();
        sharedPreferences.edit().remove(SHARED_PREFERENCE_NAVIGATION_STATUS).apply();
        hasStoredValues=false;
    }


    /**
     * Writes whatever tab and screen are held now, 0 if no setter ran and nothing was restored,
     * and sets the flag so the next HomeNavigationState built reports stored values.
     */
    public void saveNavigationStatusPreferences() {
        this.sharedPreferences.edit().putInt(SHARED_PREFERENCE_NAVIGATION_TAB_KEY,selectedTab).apply();
        this.sharedPreferences.edit().putInt(SHARED_PREFERENCE_NAVIGATION_SCREEN_KEY,currentScreen).apply();
        hasStoredValues=true;
        this.sharedPreferences.edit().putBoolean(SHARED_PREFERENCE_NAVIGATION_STATUS,hasStoredValues).apply();

    }


    /**
     * The tab is stored with putInt, so it is read as an int and returned as its number's text
     * ("-1" when none is saved).
     */
    public String getSavedTab() {
        int resultTab=sharedPreferences.getInt(SHARED_PREFERENCE_NAVIGATION_TAB_KEY,SelectedTab.INVALID);
        return String.valueOf(resultTab);
    }

    public void restoreSavedValues() {
        // Missing keys fall back to INVALID and NO_SCREEN, both -1, for example after
        // removeStoredValues has run.
        selectedTab=sharedPreferences.getInt(SHARED_PREFERENCE_NAVIGATION_TAB_KEY,SelectedTab.INVALID);
        currentScreen=sharedPreferences.getInt(SHARED_PREFERENCE_NAVIGATION_SCREEN_KEY,CurrentScreen.NO_SCREEN);
    }

    public void restoreSavedScreen() {

    }

    /**
     * Reads the screen from preferences rather than the field, so after a setter call it can
     * differ from currentScreen until the next save.
     */
    public int getSavedScreen() {
        return  sharedPreferences.getInt(SHARED_PREFERENCE_NAVIGATION_SCREEN_KEY,CurrentScreen.NO_SCREEN);
    }

    public boolean hasStoredValues() {
        return hasStoredValues;
    }
    public void setHomeSelectedTab() {
        selectedTab=SelectedTab.HOME;
    }
    public void setAssignmentsSelectedTab() {
        selectedTab=SelectedTab.ASSIGNMENTS;
    }
    public void setDiscountsSelectedTab() {
        selectedTab=SelectedTab.DISCOUNTS;
    }
    public void setSettingsSelectedTab() {
        selectedTab=SelectedTab.SETTINGS;
    }

    public void setNoScreen() { currentScreen=CurrentScreen.NO_SCREEN; }
    public void setActiveLoadScreen() {currentScreen=CurrentScreen.ACTIVE_LOAD;}
    public void setNoActiveLoadScreen() {currentScreen=CurrentScreen.NO_ACTIVE_LOAD;}
    public void setUploadDocumentScreen() {currentScreen=CurrentScreen.UPLOAD_DOCUMENT;}
    public void setSelectDocumentScreen() {currentScreen=CurrentScreen.SELECT_DOCUMENT;}
    public void setDocumentSummaryScreen() {currentScreen=CurrentScreen.DOCUMENT_SUMMARY;}
    public void setSettingsScreen() {currentScreen=CurrentScreen.SETTINGS;}
    public void setDiscountsScreen() {currentScreen=CurrentScreen.DISCOUNTS;}
    public void setAssignmentsScreen() {currentScreen=CurrentScreen.ASSIGNMENTS;}
    /**
     * Only DOCUMENT_PAGES has a setter; otherwise externalScreen keeps its default of 0.
     */
    public void setExternalScreenDocumentPages() {externalScreen=ExternalScreen.DOCUMENT_PAGES;}

    /**
     * Compares the in-memory tab, so it reflects the last setter or restore call, not what is
     * stored.
     */
    public boolean isHomeTab() {
        return selectedTab==SelectedTab.HOME;
    }


    public boolean isActiveLoadScreen() {
        return currentScreen==CurrentScreen.ACTIVE_LOAD;
    }
    public boolean isNoActiveLoadScreen() {
        return currentScreen==CurrentScreen.NO_ACTIVE_LOAD;
    }
    public boolean isUploadDocumentScreen() { return currentScreen==CurrentScreen.UPLOAD_DOCUMENT; }
    public boolean isSelectDocumentScreen() { return currentScreen==CurrentScreen.SELECT_DOCUMENT; }
    public boolean isDocumentSummaryScreen() { return currentScreen==CurrentScreen.DOCUMENT_SUMMARY; }
}
