package com.dalsato.mobilelogistics.userinterface.resetpassword;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Reset password Activity. Contains only one fragment (the view for the reset password process).
 */
public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.resetpassword_activity);

        // After recreation the fragment manager already holds the fragment, so a new one is made
        // only when none is found.
        ResetPasswordFragment resetPasswordFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentById(R.id.resetpassword_fragment);

        if(resetPasswordFragment == null) {
            // Create the fragment
            resetPasswordFragment = ResetPasswordFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), resetPasswordFragment, R.id.resetpassword_fragment);
        }
        // Registers the fragment, new or restored, for touch events so a touch can acknowledge errors.
        setOnTouchListener(resetPasswordFragment);
    }

}
