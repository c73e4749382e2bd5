package com.dalsato.mobilelogistics.userinterface.home;

/**
 * Class containing all the Overview values used in the Load Details screen.
 */

final class LoadOverviewValues {
    String commodityType;
    String quantity;
    String weight;
    String distance;
    String quantityUom;
}
