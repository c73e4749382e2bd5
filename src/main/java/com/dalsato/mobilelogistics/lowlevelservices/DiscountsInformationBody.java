/*
 * Carrier contact details plus four flags; DiscountsServiceManager turns each true flag into one
 * entry of a services list.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class DiscountsInformationBody {

    public String carrier;
    public String email;
    public String phone;
    public String mcId;

    public boolean fuelDiscounts;
    public boolean tireDiscounts;
    public boolean serviceDiscounts;
    public boolean otherDiscounts;

}
