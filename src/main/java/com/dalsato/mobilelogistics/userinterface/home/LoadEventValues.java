package com.dalsato.mobilelogistics.userinterface.home;

/**
 * Class containing the load event values
 */
final class LoadEventValues {
    String address;
    String appointment;
    String quantity;
    String quantityLBS;
    String quantityUOM;
    String comments;
    String instructions;
}
