/*
 * Fills the no-active-load screen with the driver's full name and the number of uncompleted loads,
 * and forwards the three menu actions to navigation. From each onStart it listens for
 * "UploadLoadDocumentsFinished". When that arrives with error code 0, it asks LoadsInterface to
 * request the loads whose documents were uploaded. The receiver unregisters itself after one
 * reply. onDestroy removes it and drops the context and view.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.LoginInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

public class NoActiveLoadPresenter implements NoActiveLoadContract.Presenter {

    private Context context;
    private final LoginInterface login;
    private final LoadsInterface loads;
    private NoActiveLoadContract.View noActiveLoadView;
    /**
     * This single instance is created once in the constructor, so every unregister call refers to
     * the same object that was registered.
     */
    private BroadcastReceiver uploadedDocumentsFinishedReceiver;

    private final String ERROR_CODE_KEY = "ERROR_CODE";


    public NoActiveLoadPresenter(Context context, NoActiveLoadContract.View noActiveLoadView) {
        this.context = context;
        this.noActiveLoadView = noActiveLoadView;
        this.login = MobileLogisticsApplication.instance.getLoginInterface();
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
        this.uploadedDocumentsFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering inside the callback limits handling to one broadcast per
                // registration until the next onStart.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                // A non-zero error code leads to no request.
                if (errorCode == 0) {
                    loads.requestLoadsToUpdateDocsUploaded();
                }
            }
        };
    }
    @Override
    public void onStart() {
        // The driver's first and last names are joined with a single space.
        noActiveLoadView.setDriverName(login.getDriverFirstName() + " " +login.getDriverLastName());
        // The badge shows how many loads are uncompleted; an empty list hides it.
        noActiveLoadView.setBadgeCount(loads.getLoadsUnCompletedSorted().size());

        registerToDocumentUploadNotifications();
    }

    private void registerToDocumentUploadNotifications() {
        // An earlier registration is dropped first, so a repeated start registers it only once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadedDocumentsFinishedReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(uploadedDocumentsFinishedReceiver,new IntentFilter("UploadLoadDocumentsFinished"));
    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered while the context is still set. Clearing these after destroy
        // means a navigation call made later would get a null context.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadedDocumentsFinishedReceiver);
        context = null;
        noActiveLoadView = null;
    }

    @Override
    public void assignments() {
        // All three navigation actions pass the stored context, so they work only before onDestroy
        // clears it.
        HomeNavigationNotifications.gotoAssignments(context);
    }

    @Override
    public void discounts() {
        HomeNavigationNotifications.gotoDiscounts(context);
    }

    @Override
    public void settings() {
        HomeNavigationNotifications.gotoSettings(context);
    }
}
