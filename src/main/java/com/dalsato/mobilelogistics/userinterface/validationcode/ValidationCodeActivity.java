/*
 * Hosts the validation code fragment in its layout container and registers that fragment, new or
 * restored, as the touch listener of the base activity.
 */
package com.dalsato.mobilelogistics.userinterface.validationcode;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Activity hosting the Validation Code Fragment
 */
public class ValidationCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registrationcode_activity);

        ValidationCodeFragment validationCodeFragment =
                (ValidationCodeFragment) getSupportFragmentManager().findFragmentById(R.id.registrationcode_fragment);
        // After a configuration change the fragment manager restores the fragment itself, so a new
        // one is added only when none is found; this avoids stacking two copies.
        if (validationCodeFragment == null) {
            // Create the fragment
            validationCodeFragment = ValidationCodeFragment.newInstance();

            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), validationCodeFragment, R.id.registrationcode_fragment);
        }
        // add the on touch listener to the fragment, new or restored
        setOnTouchListener(validationCodeFragment);
    }
}
