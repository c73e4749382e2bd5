package com.dalsato.mobilelogistics.userinterface.cancelation;

/**
 * Cancelled load screen data
 */
final class CancelledLoadValues {
    /**
     * One instance per presenter, overwritten whenever onStart finds a pending load.
     */
    public String deliveryAddress;
    public String deliveryDate;
    public String pickupAddress;
    public String pickupDate;
    public String title;
}
