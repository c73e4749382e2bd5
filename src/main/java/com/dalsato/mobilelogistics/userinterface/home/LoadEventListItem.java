package com.dalsato.mobilelogistics.userinterface.home;

/**
 * Class containing the load event values to fill the list item items in the events list
 */

public class LoadEventListItem {
    String date;
    String time;
    String name;
    String city;

    public LoadEventListItem(String date, String time, String name, String city) {
        this.date = date;
        this.time = time;
        this.name = name;
        this.city = city;
    }
}
