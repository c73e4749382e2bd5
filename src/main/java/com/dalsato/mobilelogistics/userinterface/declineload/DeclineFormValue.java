/*
 * Mutable holder passing the selected decline reason id and free text to the presenter.
 */
package com.dalsato.mobilelogistics.userinterface.declineload;

final class DeclineFormValue {

    public int reasonId;
    public String otherReason;

}
