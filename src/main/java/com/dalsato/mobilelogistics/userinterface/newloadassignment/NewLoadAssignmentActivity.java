package com.dalsato.mobilelogistics.userinterface.newloadassignment;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * New Load Assignment screen: the driver accepts or declines the pending load.
 */
public class NewLoadAssignmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Layout first, so R.id.newloadassignment_fragment exists for the lookup and the add.
        setContentView(R.layout.newloadassignment_activity);

        NewLoadAssignmentFragment newLoadAssignmentFragment = (NewLoadAssignmentFragment)
                getSupportFragmentManager().findFragmentById(R.id.newloadassignment_fragment);

        // Only added when none exists yet, so a recreated activity keeps the restored fragment.
        if (null == newLoadAssignmentFragment) {
            newLoadAssignmentFragment = NewLoadAssignmentFragment.newInstance();

            // Attached only when the commit runs. Touches before its view exists are ignored by
            // the fragment's own null check.
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    newLoadAssignmentFragment, R.id.newloadassignment_fragment);
        }
        //We need to have the onTouchListener on the fragment, new or restored, to acknowledge the error
        setOnTouchListener(newLoadAssignmentFragment);
    }
}
