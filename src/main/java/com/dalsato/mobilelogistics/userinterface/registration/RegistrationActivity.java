package com.dalsato.mobilelogistics.userinterface.registration;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

public class RegistrationActivity extends BaseActivity {

  /**
   * (non-Javadoc)
   * @see android.support.v4.app.FragmentActivity#onCreate
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.registration_activity);

    // Set up the registration fragment
    RegistrationFragment registrationFragment =
        (RegistrationFragment) getSupportFragmentManager()
            .findFragmentById(R.id.registration_fragment);

    // Create the fragment & add it to the activity using the fragment manager.
    if (registrationFragment == null) {
      registrationFragment = RegistrationFragment.newInstance();
      // Only added when no fragment exists yet, so a recreated activity keeps the restored
      // fragment instead of stacking a second one.
      ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), registrationFragment,
          R.id.registration_fragment);
    }
    // Set on touch listener, for a new or a restored fragment
    setOnTouchListener(registrationFragment);
  }
}
