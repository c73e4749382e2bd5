/*
 * Holds one country's lookup key, the string and drawable resource ids for its name and flag, and
 * its dialing prefix without a plus sign. There are no setters. The constructor is
 * package-private, so only classes in this package create instances.
 */
package com.dalsato.mobilelogistics.userinterface.common;

public final class CountryCallingCode {
    private String key;
    private int nameResourceId;
    private int flagResourceId;
    private String phonePrefix;

    CountryCallingCode(String key, int nameResourceId, int flagResourceId, String phonePrefix){
        this.key = key;
        this.nameResourceId = nameResourceId;
        this.flagResourceId = flagResourceId;
        this.phonePrefix = phonePrefix;
    }

    int getFlagResourceId() {
        return this.flagResourceId;
    }

    public String getPhonePrefix() {
        return this.phonePrefix;
    }

    int getNameResourceId() {
        return this.nameResourceId;
    }

    public String getCountryKey(){
        return this.key;
    }
}
