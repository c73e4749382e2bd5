/*
 * Shows a one-button alert asking the driver to confirm a load switch. Tapping OK hands the result
 * back to the fragment that opened it. No cancel button is defined, so it reports only the
 * positive case.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalsato.mobilelogistics.R;

public class ActiveLoadSwitchDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.activeload_dialog_switch_text)
                .setTitle(R.string.activeload_dialog_switch_title)
                .setPositiveButton(R.string.activeload_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendBackOKResult();
                    }
                });
        return builder.create();
    }

    public void sendBackOKResult(){
        // The target fragment must have been set and must be an ActiveLoadFragment; otherwise the
        // cast or the call throws.
        ActiveLoadFragment listener = (ActiveLoadFragment) getTargetFragment();
        listener.onDialogPositiveClick(ActiveLoadSwitchDialogFragment.this);
    }

}
