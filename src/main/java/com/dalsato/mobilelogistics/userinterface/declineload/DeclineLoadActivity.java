/*
 * Hosts the decline-load screen. It inflates the layout and reuses the fragment the fragment
 * manager restored into the container, or adds a new one if there is none. It then routes the
 * activity's touches to that fragment.
 */
package com.dalsato.mobilelogistics.userinterface.declineload;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

public class DeclineLoadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.declineload_activity);

        DeclineLoadFragment declineLoadFragment = (DeclineLoadFragment) getSupportFragmentManager().
                findFragmentById(R.id.declineload_fragment);
        // The lookup is null only on first creation. After recreation the fragment manager has
        // already restored the fragment, and adding another would stack a duplicate in the same
        // container.
        if (declineLoadFragment == null) {

            declineLoadFragment = DeclineLoadFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), declineLoadFragment,
                    R.id.declineload_fragment);
        }
        // Passes touches to the fragment, new or restored, so a touch can clear a shown error.
        setOnTouchListener(declineLoadFragment);
    }

}
