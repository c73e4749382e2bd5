package com.dalsato.mobilelogistics.userinterface.home;

/**
 * Holds the start button settings for load details as one object.
 */
public class LoadDetailsActionButtonValues {
    //needs a container with all the relevant values for the start button of the LoadDetails

    int startButtonVisible;
    int startButtonColor;
    String startButtonText;
    boolean startButtonActive;
}
