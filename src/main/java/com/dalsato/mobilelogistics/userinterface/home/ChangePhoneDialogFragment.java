/*
 * Confirmation dialog for a new phone number. It shows the number passed in its arguments above a
 * prompt. The positive button reports back to its target fragment, which must be a
 * ChangePhoneFragment. The negative button also reports back and then dismisses the dialog.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalsato.mobilelogistics.R;

public class ChangePhoneDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle bundle = getArguments();
        // Requires arguments with "newPhoneNumber", as set by ChangePhoneFragment.showDialog.
        // getArguments returns null if none were set.
        String phoneNumber = bundle.getString("newPhoneNumber");

        // The message is the number, then a blank line, then the prompt text.
        builder.setMessage(phoneNumber + "\n\n" + getString(R.string.changenumber_dialog_message))
                .setTitle(R.string.changenumber_dialog_title)
                .setPositiveButton(R.string.changenumber_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendBackOKResult();
                    }
                })
                .setNegativeButton(R.string.changenumber_dialog_edit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User wants to edit the number
                        sendBackCancelResult();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void sendBackOKResult() {
        // Fails with a ClassCastException unless the target fragment was set to a
        // ChangePhoneFragment.
        ChangePhoneFragment listener = (ChangePhoneFragment) getTargetFragment();
        listener.onDialogPositiveClick(this);
    }

    public void sendBackCancelResult() {
        ChangePhoneFragment listener = (ChangePhoneFragment) getTargetFragment();

        listener.onDialogNegativeClick(this);
        // The fragment is told before the dialog closes, so it can refocus the number field.
        dismiss();
    }
}
