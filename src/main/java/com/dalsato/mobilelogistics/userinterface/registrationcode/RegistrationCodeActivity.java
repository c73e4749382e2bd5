/*
 * Hosts the registration code screen: it sets the activity layout, reuses the fragment the
 * fragment manager already holds in the container or adds a new one, and then registers that
 * fragment to receive the activity's touch events.
 */
package com.dalsato.mobilelogistics.userinterface.registrationcode;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/*---------------------------------------------------------------------------
 *
 * RegistrationCodeActivity implements the registration code screen.
 *
 *---------------------------------------------------------------------------
*/

public class RegistrationCodeActivity extends BaseActivity
{
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout supplies the container with the id used below, which the fragment is looked
        // up in and placed into.
        setContentView(R.layout.registrationcode_activity);

        // View
        RegistrationCodeFragment registrationCodeFragment =
                (RegistrationCodeFragment) getSupportFragmentManager().findFragmentById(R.id.registrationcode_fragment);

        // After a configuration change the fragment manager restores the earlier fragment, so a
        // second one is added only when none is found.
        if (registrationCodeFragment == null) {
            registrationCodeFragment = RegistrationCodeFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    registrationCodeFragment,
                    R.id.registrationcode_fragment);
        }
        // The touch listener is registered for a new or a restored fragment.
        setOnTouchListener( registrationCodeFragment );
    }
}
