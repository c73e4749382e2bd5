package com.dalsato.mobilelogistics.userinterface.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalsato.mobilelogistics.R;

/**
 * Custom dialog used in the Load details screen events
 */

public class LoadDetailsSwitchDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Instantiate a new builder class to create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // build the layout
        builder.setMessage(R.string.loaddetails_dialog_switch_text).setTitle(R.string.loaddetails_dialog_switch_title)
               .setPositiveButton(R.string.loaddetails_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendBackOKResult();
                    }
                })
               .setNegativeButton(R.string.loaddetails_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendBackCancelResult();
                    }
                });
        // Return the created dialog
        return builder.create();
    }

    public void sendBackOKResult() {
        // If user hit OK on the dialog notify listener
        LoadDetailsFragment listener = (LoadDetailsFragment) getTargetFragment();
        listener.onDialogPositiveClick(this);
    }

    public void sendBackCancelResult() {
        // If user hit Cancel on the dialog notify listener
        LoadDetailsFragment listener = (LoadDetailsFragment) getTargetFragment();
        listener.onDialogNegativeClick(this);
        // Only Cancel dismisses explicitly here; the OK path leaves the dialog to close through
        // AlertDialog's normal button handling.
        dismiss();
    }
}
