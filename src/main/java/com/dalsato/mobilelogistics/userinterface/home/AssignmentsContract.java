/*
 * Pairs the assignments presenter and view: the presenter takes a status filter, a tap on the
 * started load and a detail request by load id, and the view shows loading state and the list of
 * loads.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

import java.util.ArrayList;

public class AssignmentsContract {
    interface Presenter extends BasePresenter {
        void loadStatusFilter(int statusFilter);
        void activeLoadSelected();
        void loadDetails(long loadId);
    }
    interface View extends BaseView {
        void showLoading();
        void hideLoading();
        void showAssignments(ArrayList<Load> loads);
    }
}
