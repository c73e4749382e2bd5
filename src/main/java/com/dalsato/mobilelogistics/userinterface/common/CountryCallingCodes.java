/*
 * Builds a fixed table of three countries when constructed, keyed by lowercase two-letter code,
 * and hands out a fresh list of them on each request.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import com.dalsato.mobilelogistics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CountryCallingCodes {
    public static final String CANADA_KEY = "ca";
    public static final String MEXICO_KEY = "mx";
    public static final String UNITED_STATES_KEY = "us";
    private final HashMap<String, CountryCallingCode> codes;

    public CountryCallingCodes() {
        codes = new HashMap<>(0);
        fillCountryCodes();
    }

    private void fillCountryCodes() {
        codes.put(UNITED_STATES_KEY, new CountryCallingCode(UNITED_STATES_KEY, R.string.country_us, R.drawable.usa_flag, "1"));
        // Canada has the same prefix "1" as the United States, so a prefix alone cannot identify a
        // country; the key can.
        codes.put(CANADA_KEY, new CountryCallingCode(CANADA_KEY, R.string.country_ca, R.drawable.canada_flag, "1"));
        codes.put(MEXICO_KEY, new CountryCallingCode(MEXICO_KEY, R.string.country_mx, R.drawable.mexico_flag, "52"));
    }

    public List<CountryCallingCode> getCountryCallingCodes() {
        // Each call gives a new list that callers may sort or edit without changing the table.
        // HashMap defines no iteration order, so callers that need an order must sort.
        return new ArrayList<>(codes.values());
    }
}
