package com.dalsato.mobilelogistics.userinterface.reminder;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Hosts ReminderFragment in R.id.reminder_fragment.
 */
public class ReminderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold R.id.reminder_fragment, because both the lookup below and the add
        // use that container.
        setContentView(R.layout.reminder_activity);

        ReminderFragment reminderFragment =
                (ReminderFragment) getSupportFragmentManager().findFragmentById(R.id.reminder_fragment);

        // Only added when none exists yet, so a recreated activity keeps the restored fragment.
        if (reminderFragment == null) {
            reminderFragment = ReminderFragment.newInstance();
            // The new fragment is placed in the same container that the lookup searched.
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), reminderFragment,
                    R.id.reminder_fragment);
        }
        // Passes touches to the fragment, new or restored, so a touch can clear a shown error.
        setOnTouchListener(reminderFragment);
    }
}
