package com.dalsato.mobilelogistics.userinterface.transfer;

import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

/**
 * Transfer screen.
 * Looks very similar to the New Load Assignment screen with different presentation logic
 */
public class TransferActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);

        TransferFragment transferFragment =
                (TransferFragment) getSupportFragmentManager().findFragmentById(R.id.transfer_fragment);

        // The fragment manager restores an existing fragment after recreation, so a new one is
        // created and added only on first launch.
        if (null == transferFragment) {
            transferFragment = TransferFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    transferFragment, R.id.transfer_fragment);
        }

        //We need to have the onTouchListener on the fragment, new or restored, to acknowledge the error
        setOnTouchListener(transferFragment);
    }
}
