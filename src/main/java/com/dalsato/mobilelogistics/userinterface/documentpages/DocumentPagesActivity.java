/*
 * Sets up the document pages screen. It inflates the activity layout and places a
 * DocumentPagesFragment in its container, creating one only when the fragment manager does not
 * already hold it.
 */
package com.dalsato.mobilelogistics.userinterface.documentpages;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Main activity for this module's use case.
 */
public class DocumentPagesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documentpages_activity);

        DocumentPagesFragment documentPagesFragment = (DocumentPagesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.documentpages_fragment);

        // After a configuration change the fragment manager restores the earlier fragment, so
        // adding unconditionally would put a second copy in the same container.
        if (documentPagesFragment == null) {
            // Create the fragment
            documentPagesFragment = DocumentPagesFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), documentPagesFragment, R.id.documentpages_fragment);
        }
    }
}
