/*
 * Runs the chain of requests made when the home screen starts. It fetches pending load updates,
 * handles the first update according to its type and, once no updates remain, fetches all of the
 * driver's loads and opens the home start screen. Each step registers a one-shot local broadcast
 * receiver for a named action and then asks LoadsInterface to start the request. Each reply
 * carries an error code, where 0 means success. Failures go to handleError. onStart begins the
 * chain, and onDestroy removes any receiver still waiting for a reply.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

public class LoadUpdatesPresenter implements LoadUpdatesContract.Presenter {

    private LoadsInterface loads;
    private LoadUpdatesContract.View loadUpdatesView;
    Context context;
    /**
     * Extra read from every reply. A reply without this extra reads as 0, which is treated as
     * success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
    /**
     * Set to false when an error notification is shown, so acknowledgeError hides the notification
     * only once for each shown error.
     */
    private boolean errorAcknowledged;

    public LoadUpdatesPresenter(Context context, LoadUpdatesContract.View loadUpdatesView) {
        this.loadUpdatesView = loadUpdatesView;
        this.context = context;
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
    }

    /**
     * A token expiry logs the driver out. An offline error retries by fetching all loads rather
     * than the updates. Any other code shows a localized message that stays until acknowledged.
     */
    private void handleError(int errorCode) {
        if (errorCode == ErrorCodes.TokenExpired) {
            HomeNavigationNotifications.gotoLogout(this.context);
        }else if (errorCode == ErrorCodes.Offline) {
            requestAllLoads();
        }
        else {
            errorAcknowledged = false;
            ErrorNotifications.show(this.context,getErrorMessage(errorCode));
        }
    }

    private String getErrorMessage(int errorCode) {
        // Maps the error code to a string resource through ErrorDescriptions, then resolves that
        // resource with the presenter's context.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }

    @Override
    public void onStart() {
        // When updates are already held in LoadsInterface, the fetch is skipped and the first
        // update is handled directly.
        if(loads.hasLoadUpdates()) {
            requestFirstLoadFromUpdates();
        } else {
            requestLoadUpdates();
        }
    }


    @Override
    public void acknowledgeError() {
        if (!errorAcknowledged) {
            errorAcknowledged = true;
            ErrorNotifications.hide(this.context);
        }
    }

    @Override
    public void onDestroy() {
        // All four receivers are unregistered even if only one is registered.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(loadUpdatesReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(requestLoadReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(loadUdatedSynchReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(requestAllLoadsOfDriverReceiver);
    }

    /***********************
      Request Load Updates
     ************************/
    private void requestLoadUpdates() {
        // The receiver is registered before the request starts, so a reply broadcast right away is
        // not missed.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.loadUpdatesReceiver,new IntentFilter("GetLoadUpdates"));
        loads.requestLoadUpdates();
    }

    private final BroadcastReceiver loadUpdatesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes each registration handle exactly one reply. The next
            // request registers the receiver again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // With updates present, the first one is handled. If loads exist and the updates
                // are not yet processed, the flow goes straight to home start without fetching.
                // Otherwise the processed flag is reset and all loads are fetched.
                if(loads.hasLoadUpdates() ) {
                    requestFirstLoadFromUpdates();
                } else if(loads.hasLoads() && ! loads.hasLoadUpdatesProcessed()) {
                    HomeNavigationNotifications.gotoHomeStart(context);
                } else {
                    loads.resetLoadUpdatesProcessed();
                    requestAllLoads();
                }
            } else {
                handleError(errorCode);
            }
        }
    };

    /*****************************
     Request First Update Load
     ****************************/
    private void requestFirstLoadFromUpdates() {
        // Retender and transfer updates fetch the load from the previous driver. New assignments
        // and cancellations fetch it directly, and both paths answer on "GetLoad". An updated load
        // is synced instead. A type matching none of these registers nothing, so the chain stops
        // there.
        if(loads.isFirstLoadUpdateTypeRetender() || loads.isFirstLoadUpdateTypeTransfer()) {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(requestLoadReceiver, new IntentFilter("GetLoad"));
            loads.requestLoadFromPreviousDriver(loads.getFirstLoadUpdateId());
        } else if(loads.isFirstLoadUpdateTypeNewAssignment() || loads.isFirstLoadUpdateTypeCancellation()) {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(requestLoadReceiver, new IntentFilter("GetLoad"));
            loads.requestLoad(loads.getFirstLoadUpdateId());
        } else if(loads.isFirstLoadUpdateTypeUpdated()) {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(loadUdatedSynchReceiver, new IntentFilter("UpdateDeliveredLoad"));
            loads.requestSyncLoadUpdated(loads.getFirstLoadUpdateId());
        }
    }

    private final BroadcastReceiver requestLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // The type of the first update is checked again when the reply arrives to choose
                // the screen. Retender and transfer both open the transfer screen.
                if (loads.isFirstLoadUpdateTypeNewAssignment()) {
                    HomeNavigationNotifications.gotoNewLoadAssignment(context);
                } else if (loads.isFirstLoadUpdateTypeCancellation()) {
                    HomeNavigationNotifications.gotoLoadCancellation(context);
                } else if (loads.isFirstLoadUpdateTypeTransfer()) {
                    HomeNavigationNotifications.gotoLoadTransfer(context);
                } else if (loads.isFirstLoadUpdateTypeRetender()) {
                    HomeNavigationNotifications.gotoLoadTransfer(context);
                }
            } else {
                handleError(errorCode);
            }
        }
    };

    /*****************************
     Request Updated Load
     ****************************/
    private final BroadcastReceiver loadUdatedSynchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // After a sync, any remaining update starts another round through
                // requestFirstLoadFromUpdates. The flow reaches the full load fetch only once no
                // updates are left.
                if(loads.hasLoadUpdates()) {
                    requestFirstLoadFromUpdates();
                } else  {
                    requestAllLoads();
                }
            } else {
                handleError(errorCode);
            }
        }
    };

    /***********************
     Request All Loads
     ***********************/
    private void requestAllLoads()
    {
        // This is also the fallback after an offline error, so the receiver handling this reply
        // may be registered from handleError.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.requestAllLoadsOfDriverReceiver,new IntentFilter("GetLoads"));
        loads.requestAllLoadsOfDriver();
    }

    private final BroadcastReceiver requestAllLoadsOfDriverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // The home start screen opens only after the full load list has been fetched
                // without error.
                HomeNavigationNotifications.gotoHomeStart(context);
            } else {
                handleError(errorCode);
            }
        }
    };
}
