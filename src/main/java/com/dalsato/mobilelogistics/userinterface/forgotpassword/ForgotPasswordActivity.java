/*
 * Hosts the forgot-password screen: it sets the layout, then reuses the fragment already in the
 * container or creates and adds a new one. It then hands that fragment the activity's touch
 * events, so a touch anywhere dismisses the error banner.
 */
package com.dalsato.mobilelogistics.userinterface.forgotpassword;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgotpassword_activity);

        ForgotPasswordFragment forgotPasswordFragment =
                (ForgotPasswordFragment) getSupportFragmentManager().findFragmentById(R.id.forgotpassword_fragment);

        // The lookup is null only on first creation; after recreation the fragment manager has
        // restored the fragment, and adding another would stack a duplicate.
        if (forgotPasswordFragment == null) {
            // Create the fragment
            forgotPasswordFragment = ForgotPasswordFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), forgotPasswordFragment, R.id.forgotpassword_fragment);
        }
        // The fragment, new or restored, receives the activity's touches.
        setOnTouchListener(forgotPasswordFragment);
    }
}
