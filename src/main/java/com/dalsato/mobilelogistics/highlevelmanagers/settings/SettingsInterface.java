/*
 * Declares settings access: request methods that return nothing and fill decline reason and
 * packaging type lists, getters and presence checks on those lists, a packaging name lookup by
 * code, and diagnostic hidden information with a flag saying whether it is allowed.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.settings;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.PackagingType;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;

import java.util.ArrayList;

public interface SettingsInterface {
    void requestDeclineReasons();
    void requestPackagingTypes();
    boolean hasPackagingTypes();
    boolean hasDeclineReasons();
    ArrayList<SettingsDeclineReason> getDeclineReasons();
    ArrayList<PackagingType> getPackagingTypes();
    String getPackagingTypeName(String packagingCode);
    HiddenInformation getHiddenInformation();
    boolean allowHiddenInformation();
}
