/*
 * Declares the confirmation screen's contract: the presenter offers complete, and the view shows
 * load, event, document and mileage summaries as ready-made strings, plus a loading state.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ConfirmationContract {
    interface Presenter extends BasePresenter
    {
        void complete();
    }

    interface View extends BaseView
    {
        void showLoadData(String loadData, String loadMiles);
        void showLoadEventsData(String pickups, String dropoffs);
        void showDocumentsData(String docScanned);
        void showMilesData(String milesPending);
        void showLoading();
        void hideLoading();
    }
}
