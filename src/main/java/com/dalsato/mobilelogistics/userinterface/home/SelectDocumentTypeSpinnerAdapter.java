package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsato.mobilelogistics.userinterface.common.DocumentTypeValue;

import java.util.List;

/**
 * Lists the document types by their display names.
 */
public class SelectDocumentTypeSpinnerAdapter extends ArrayAdapter<DocumentTypeValue> {

    public SelectDocumentTypeSpinnerAdapter(Context context, List<DocumentTypeValue> documentTypeValues) {
        super(context, android.R.layout.simple_spinner_item, documentTypeValues);
        // The row and the drop-down use the platform single-TextView layouts, which the cast in
        // showName relies on.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
     * setText with an int resolves the string resource, so the item's toString is never shown.
     */
    private View showName(int position, View view) {
        ((TextView) view).setText(getItem(position).getNameResourceId());
        return view;
    }
}
