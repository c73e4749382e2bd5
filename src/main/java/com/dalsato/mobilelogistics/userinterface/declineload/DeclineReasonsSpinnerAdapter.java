package com.dalsato.mobilelogistics.userinterface.declineload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;

import java.util.ArrayList;

/**
 * Lists the decline reasons by their names.
 */
public class DeclineReasonsSpinnerAdapter extends ArrayAdapter<SettingsDeclineReason> {

    public DeclineReasonsSpinnerAdapter(Context context, int resource, ArrayList<SettingsDeclineReason> declineReasons) {
        // The given resource serves both the closed view and the drop-down, since no separate
        // drop-down resource is set.
        super(context, resource, declineReasons);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * The layout root must be a TextView. The reason name replaces the item's toString text.
     */
    private View showName(int position, View view) {
        ((TextView) view).setText(getItem(position).name);
        return view;
    }
}
