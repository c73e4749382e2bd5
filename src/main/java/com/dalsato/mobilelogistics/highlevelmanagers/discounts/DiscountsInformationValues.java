/*
 * A plain mutable holder for contact fields and four discount-kind flags, which DiscountsManager
 * copies into a request body.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.discounts;

public final class DiscountsInformationValues {
    public String phone;
    public String carrier;
    public String email;
    public String mcId;
    public boolean fuelDiscounts;
    public boolean tireDiscounts;
    public boolean otherDiscounts;
    public boolean serviceDiscounts;
}
