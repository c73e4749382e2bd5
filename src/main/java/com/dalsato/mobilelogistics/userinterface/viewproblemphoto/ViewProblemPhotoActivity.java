/*
 * Hosts the problem-photo review screen: it sets the layout and adds one ViewProblemPhotoFragment
 * to the container, and that fragment holds the screen's logic.
 */
package com.dalsato.mobilelogistics.userinterface.viewproblemphoto;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

public class ViewProblemPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewproblemphoto_activity);
        ViewProblemPhotoFragment viewProblemPhotoFragment =
                (ViewProblemPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.viewproblemphoto_fragment);
        // On recreation the fragment manager restores the existing fragment under this id. A new
        // one is added only when none is found, so two copies never share the container.
        if (viewProblemPhotoFragment == null) {
            viewProblemPhotoFragment = ViewProblemPhotoFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), viewProblemPhotoFragment, R.id.viewproblemphoto_fragment);
        }
    }

}
