/*
 * Mutable holder of display-ready strings that the presenter fills from a pending load for the
 * fragment.
 */
package com.dalsato.mobilelogistics.userinterface.transfer;

/**
 * Transferred load screen data
 */
final class TransferredLoadValues {
    public String assignedBy;
    public String deliveryAddress;
    public String deliveryDate;
    public String pickupAddress;
    public String pickupDate;
    public String title;
    public String transferExplanation;
}
