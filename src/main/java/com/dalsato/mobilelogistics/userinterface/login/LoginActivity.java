package com.dalsato.mobilelogistics.userinterface.login;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Hosts LoginFragment in R.id.login_fragment.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first so the container exists for findFragmentById and the add.
        setContentView(R.layout.login_activity);

        LoginFragment loginFragment =
                (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);

        // Only added when none exists yet, so a recreated activity keeps the restored fragment.
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            // The fragment is attached only when the commit runs. Until then its onTouch sees no
            // presenter and does nothing.
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), loginFragment,
                    R.id.login_fragment);
        }
        // Passes touches to the fragment, new or restored, so a touch can clear a shown error.
        setOnTouchListener(loginFragment);
    }
}
