package com.dalsato.mobilelogistics.userinterface.cancelation;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Cancellation screen: the driver acknowledges that the pending load was cancelled.
 */
public class CancellationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancellation_activity);

        CancellationFragment cancellationFragment =
                (CancellationFragment) getSupportFragmentManager().findFragmentById(R.id.cancellation_fragment);

        // Only added when none exists yet, so a recreated activity keeps the restored fragment.
        if (null == cancellationFragment) {
            cancellationFragment = CancellationFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    cancellationFragment, R.id.cancellation_fragment);
        }
        //We need to have the onTouchListener on the fragment, new or restored, to acknowledge the error
        setOnTouchListener(cancellationFragment);
    }
}
