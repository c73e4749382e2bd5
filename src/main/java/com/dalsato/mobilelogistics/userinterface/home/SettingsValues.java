package com.dalsato.mobilelogistics.userinterface.home;

/**
 * @ingroup Home
 * @defgroup Settings Settings controllers
 * @ingroup Home
 */

/**
 * @ingroup Settings
 * \brief Wrapper class to SettingsContract View
 */
final class SettingsValues {
    
    /**
     * Display-ready text; sessionToken and phoneNumber are already formatted with their labels.
     */
    String userName;
    String sessionToken;
    String phoneNumber;
    
    
}
