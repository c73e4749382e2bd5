/*
 * Holds one Discounts form entry: contact fields and chosen discount categories.
 */
package com.dalsato.mobilelogistics.userinterface.home;

public class DiscountsFormValues {

  String mcId;
  String carrier;
  String phone;
  String email;

  boolean fuelDiscounts;
  boolean tireDiscounts;
  boolean serviceDiscounts;
  boolean otherDiscounts;

}
