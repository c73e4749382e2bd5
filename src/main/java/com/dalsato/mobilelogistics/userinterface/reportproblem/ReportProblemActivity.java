package com.dalsato.mobilelogistics.userinterface.reportproblem;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 *
 * This is the activity that shows the Report a Problem screen.
 */

public class ReportProblemActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reportproblem_activity);

        // On recreation the fragment manager already holds the restored fragment, so a new one is
        // only created on the first launch.
        ReportProblemFragment reportProblemFragment = (ReportProblemFragment)
                getSupportFragmentManager().findFragmentById(R.id.reportproblem_fragment);

        if (reportProblemFragment == null) {
            // Create the fragment
            reportProblemFragment = ReportProblemFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), reportProblemFragment, R.id.reportproblem_fragment);

        }
        // The touch listener is set up for the new fragment and for one restored after recreation.
        setOnTouchListener(reportProblemFragment);


    }
}
