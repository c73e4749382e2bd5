/*
 * Hosts the photo-taking screen: it sets the layout and puts one of three camera fragments into
 * the takephoto_fragment container, chosen by the running Android version. TakePhotoFragment,
 * which drives the older Camera API, is used below Lollipop. TakePhoto2Fragment is used from
 * Lollipop up to below N, and TakePhoto3Fragment from N on.
 */
package com.dalsato.mobilelogistics.userinterface.takephoto;

import android.os.Build;
import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

public class TakePhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takephoto_activity);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Each branch first looks for a fragment already in the container, such as one
            // restored when the activity is recreated, and adds a new one only if none is found,
            // so recreation never stacks a second camera fragment.
            TakePhotoFragment takePhotoFragment =
                (TakePhotoFragment) getSupportFragmentManager().findFragmentById(R.id.takephoto_fragment);
            if (takePhotoFragment == null) {
                // Create the fragment
                takePhotoFragment = TakePhotoFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), takePhotoFragment, R.id.takephoto_fragment);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            TakePhoto2Fragment takePhotoFragment =
                (TakePhoto2Fragment) getSupportFragmentManager().findFragmentById(R.id.takephoto_fragment);
            if (takePhotoFragment == null) {
                // Create the fragment
                takePhotoFragment = TakePhoto2Fragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), takePhotoFragment, R.id.takephoto_fragment);
            }

        }
        else {
            TakePhoto3Fragment takePhotoFragment =
                (TakePhoto3Fragment) getSupportFragmentManager().findFragmentById(R.id.takephoto_fragment);
            if (takePhotoFragment == null) {
                // Create the fragment
                takePhotoFragment = TakePhoto3Fragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), takePhotoFragment, R.id.takephoto_fragment);
            }

        }


    }

}
