/*
 * Mutable display values for one load step, filled by ActiveLoadPresenter.fillLoadStepValues and
 * handed whole to the view through showStep.
 */
package com.dalsato.mobilelogistics.userinterface.home;

final class ActiveLoadStep {

    String addressFrom;
    String addressTo;
    int stepsCompleted;
    int stepsTotal;
    String stepsEvent;
    String stepsNumbers;
    String eventDateTime;
    String eventDateTimeTitle;
    String distance;
    String mapAddress;
    String buttonText;
    long minTimeinMillis;
    long maxTimeinMillis;

}
