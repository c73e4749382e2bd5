/*
 * Alert dialog that shows the old and new numbers from its arguments and, on OK, calls back into
 * the fragment set as its target.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalsato.mobilelogistics.R;

public class ChangePhoneVerificationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both keys must be put in the arguments by the caller, as
        // ChangePhoneVerificationFragment.showDialog does; a missing key gives null here.
        String oldPhoneNumber = getArguments().getString("oldPhoneNumber");
        String newPhoneNumber = getArguments().getString("newPhoneNumber");
        builder.setMessage(getString(R.string.changenumberverification_dialog_message, oldPhoneNumber, newPhoneNumber))
                .setPositiveButton(R.string.changenumberverification_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User taps OK button
                        sendBackOKResult();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void sendBackOKResult()
    {
        // The target must be a ChangePhoneVerificationFragment or the cast fails, so showDialog
        // sets it before showing the dialog.
        ChangePhoneVerificationFragment listener = (ChangePhoneVerificationFragment) getTargetFragment();
        listener.onDialogPositiveClick(this);
    }
}
