package com.dalsato.mobilelogistics.userinterface.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the countries of the phone number spinners, each with its flag and name.
 */
public class CountryCallingCodesSpinnerAdapter extends ArrayAdapter<CountryCallingCode> {

    public CountryCallingCodesSpinnerAdapter(Context context, List<CountryCallingCode> countryCallingCodes) {
        super(context, android.R.layout.simple_spinner_item, countryCallingCodes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Position of the country with the given key, or -1 when there is none.
     */
    public int getPosition(String countryKey) {
        // Overloads ArrayAdapter.getPosition rather than overriding it. The first match wins, and
        // a null key matches nothing.
        for (int position = 0; position < getCount(); position++) {
            if (getItem(position).getCountryKey().equals(countryKey)) {
                return position;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super recycles or inflates the row with toString text, and showCountry then replaces the
        // text and icon.
        return showCountry(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return showCountry(position, super.getDropDownView(position, convertView, parent));
    }

    private View showCountry(int position, View view) {
        CountryCallingCode countryCallingCode = getItem(position);
        // The cast holds because the platform spinner item layouts are a single TextView.
        TextView textView = (TextView) view;
        textView.setText(countryCallingCode.getNameResourceId());
        // Flag on the left only; 0 leaves the other sides without a drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(countryCallingCode.getFlagResourceId(), 0, 0, 0);
        return view;
    }
}
