package com.dalsato.mobilelogistics.userinterface.changepassword;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * The parent view for the change password module.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.changepassword_activity);

        ChangePasswordFragment changePasswordFragment =
                (ChangePasswordFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.changepassword_fragment);

        // A fragment restored by the fragment manager after recreation already exists here, so it
        // is not created again.
        if (changePasswordFragment == null) {

            changePasswordFragment = ChangePasswordFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), changePasswordFragment,
                    R.id.changepassword_fragment);
        }

        // Touches anywhere in the activity reach the fragment, new or restored, which dismisses
        // the error banner through the presenter.
        setOnTouchListener(changePasswordFragment);
    }
}
