/*
 * Hosts the photo-review screen: it sets the layout and places one ViewPhotoFragment in its
 * container, and that fragment holds all display and navigation logic.
 */
package com.dalsato.mobilelogistics.userinterface.viewphoto;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

public class ViewPhotoActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewphoto_activity);
        ViewPhotoFragment viewPhotoFragment =
                (ViewPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.viewphoto_fragment);
        // After the activity is recreated, the fragment manager restores the earlier fragment
        // under this container id. A new one is created and added only when none is found, so two
        // copies never stack in the container.
        if (viewPhotoFragment == null) {
            // Create the fragment
            viewPhotoFragment = ViewPhotoFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), viewPhotoFragment, R.id.viewphoto_fragment);
        }
    }

}
