/*
 * Decides what the upload-documents screen shows and where it leads, based on one load fixed when
 * the presenter is built. The constructor first makes the active load current if there is one,
 * then keeps the current load. onStart formats that load's id and its first and last event cities
 * for the view, and it hides the back button once all steps are complete. Navigation goes through
 * HomeNavigationNotifications.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

public class UploadDocumentsPresenter implements UploadDocumentsContract.Presenter {

    private LoadsInterface loads;

    private UploadDocumentsContract.View uploadDocumentsView;

    private final Load currentLoad;

    Context context;

    public UploadDocumentsPresenter(Context context, UploadDocumentsContract.View uploadDocumentsView) {

        this.uploadDocumentsView = uploadDocumentsView;

        this.context = context;

        this.loads = MobileLogisticsApplication.instance.getLoadInterface();

        // Set the current load to be the load the driver is working:
        // with none (a finished load's documents), the current load stays the one chosen before.
        if (loads.hasActiveLoad()) {
            loads.setCurrentLoad(loads.getActiveLoad().id);
        }
        // Read once and kept as final, so later changes to the current load do not reach this
        // presenter.
        currentLoad = loads.getCurrentLoad();
    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void noDocument() {
        // With no current load the tap does nothing; otherwise a load with all steps complete goes
        // to confirmation, and any other load goes back to the home start.
        if (currentLoad != null) {
            if (currentLoad.hasAllStepsCompleted()) {
                HomeNavigationNotifications.gotoConfirmation(context);
            } else {
                HomeNavigationNotifications.gotoHomeStart(context);
            }
        }
    }

    @Override
    public void addDocument() {

        HomeNavigationNotifications.gotoSelectDocument(context);
    }

    @Override
    public void back() {

        HomeNavigationNotifications.gotoHomeStart(context);
    }

    @Override
    public void onStart() {

        // Format load text data (mglid, city, city):
        String loadData = formatCurrentLoadData();

        uploadDocumentsView.showLoadData(loadData);

        if (currentLoad.hasAllStepsCompleted()) {
            uploadDocumentsView.hideBackButton();
        } else {
            uploadDocumentsView.showBackButton();
        }
    }

    private String formatCurrentLoadData() {


        // The two cities come from the first and last events of the load, each read through the
        // event's address.
        LoadEvent firstEvent = currentLoad.getFirstEvent();
        LoadEvent lastEvent = currentLoad.getLastEvent();

        return context.getResources().getString(R.string.uploaddocuments_subtitle,
                currentLoad.getMgLoadId(),
                firstEvent.address.city,
                lastEvent.address.city);
    }
}
