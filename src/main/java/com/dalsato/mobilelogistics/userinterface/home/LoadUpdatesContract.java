package com.dalsato.mobilelogistics.userinterface.home;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

///
/// This contract manages the interface between the Presenter and the View of the Load Updates
/// screen.
///
public class LoadUpdatesContract {
    interface Presenter extends BasePresenter {
    }
    interface View extends BaseView {
    }
}
