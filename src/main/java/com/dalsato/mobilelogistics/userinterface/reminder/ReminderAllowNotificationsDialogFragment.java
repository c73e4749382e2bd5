package com.dalsato.mobilelogistics.userinterface.reminder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalsato.mobilelogistics.R;

/**
 * Asks the user to allow push notifications and reports the choice to its target fragment.
 */
public class ReminderAllowNotificationsDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.reminder_allow_push_subtitle)
                .setTitle(R.string.reminder_allow_push_title)
                .setPositiveButton(R.string.reminder_allow_push_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Send back the OK result to the container fragment that launched me.
                        sendBackOKResult();
                    }
                })
                .setNegativeButton(R.string.reminder_allow_dont_allow, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        sendBackDontAllowResult();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The target fragment must be a ReminderFragment, set through setTargetFragment, or the cast
     * fails.
     */
    public void sendBackOKResult()
    {
        // Tell the target fragment the user chose OK.
        ReminderFragment listener = (ReminderFragment)getTargetFragment();

        listener.onDialogPositiveClick( this );
    }

    public void sendBackDontAllowResult()
    {
        // Tell the target fragment the user chose not to allow.
        ReminderFragment listener = (ReminderFragment)getTargetFragment();

        listener.onDialogNegativeClick( this );
    }
}
