/*
 * Plain holder for the six display strings that the presenter fills from the pending load.
 */
package com.dalsato.mobilelogistics.userinterface.newloadassignment;

/**
 * New load assignment screen data
 */
final class NewLoadAssignmentValues {
    public String assignedBy;
    public String deliveryAddress;
    public String deliveryDate;
    public String pickupAddress;
    public String pickupDate;
    public String title;
}
