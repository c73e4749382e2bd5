/*
 * Pairs the two sides of the load details screen. The View only displays values it is given and
 * reports user choices. The Presenter takes those choices and pushes values back to the View.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.support.v4.app.DialogFragment;

import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

import java.util.ArrayList;

public class LoadDetailsContract {

    /**
     * Event names passed to eventSelected and the names in showLoadEventTabs are matched against
     * tab text exactly.
     */
    interface View extends BaseView {
        void showLoadId(String loadId);
        void showLoadOverview(LoadOverviewValues overviewValues);
        void showOverview();
        void eventSelected(String loadEventName);
        void showLoadEventTabs(ArrayList<LoadEventTabName> loadEvents);
        void showLoadEventList(ArrayList<LoadEventListItem> loadEventListItems);
        void showLoadEvent(LoadEventValues loadEventValues);
        void showStartButton(LoadDetailsActionButtonValues buttonValues);
        void showDocuments(ArrayList<Document> documents);
        void showMap(String addressString);
        void showSwitchDialog();
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
        void showLoading();
        void hideLoading();
    }

    /**
     * Events cross this interface as plain names: eventTabSelected receives a tab's text and
     * loadEventSelected a list item's name, so both must use the View's tab strings.
     */
    interface Presenter extends BasePresenter {
        void addDocument();
        void overview();
        void eventTabSelected(String tabName);
        void loadEventSelected(String loadEventName);
        void actionStart();
        void destinationAddress(String addressString);
        void switchLoad();
    }
}
