/*
 * Drives the confirmation screen. On start it reads the active load and the document page count,
 * formats them as strings and hands them to the view. Completing shows the loading state,
 * registers a one-shot local receiver for the "LoadFinished" broadcast and asks the loads
 * interface to finish the load. The receiver clears documents and goes home on success, logs out
 * on an expired token, and otherwise restores the screen and shows an error. onDestroy unregisters
 * the receiver and drops the context and view.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

/**
 * Listens to user actions from the UI {@link ConfirmationFragment}, retrieves the data and updates
 * the UI as required.
 */

public class ConfirmationPresenter implements ConfirmationContract.Presenter {

  Context context;
  private LoadsInterface loads;
  private DocumentsInterface documents;
  private Load activeLoad;

  /**
   * Set false when an error is shown, so acknowledgeError hides the notification only once per
   * error.
   */
  private boolean errorAcknowledged;
  /**
   * Extra name the receiver reads from the "LoadFinished" intent.
   */
  private final String ERROR_CODE_KEY = "ERROR_CODE";
  private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

  private final BroadcastReceiver loadFinishReceiver;

  public String loadData;
  public String loadPickups;
  public String loadDropoffs;
  public String loadMiles;

  private ConfirmationContract.View confirmationView;


  public ConfirmationPresenter(Context context, ConfirmationContract.View confirmationView) {
    this.confirmationView = confirmationView;
    this.context = context;
    this.loads = MobileLogisticsApplication.instance.getLoadInterface();
    this.documents = MobileLogisticsApplication.instance.getDocumentsInterface();

    loadFinishReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        //One time event
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

        // A missing extra yields the default 0 and is handled as success.
        int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
        if (errorCode == 0) { //0 is success

          // Uploaded documents are cleared only after the load is confirmed finished.
          documents.removeAllDocuments();
          HomeNavigationNotifications.gotoHomeStart(context);

        } else if (errorCode == ErrorCodes.TokenExpired) {

          HomeNavigationNotifications.gotoLogout(context);

        } else {

          // Restores the confirmation content so the user can tap complete again.
          errorAcknowledged = false;
          confirmationView.hideLoading();
          ErrorNotifications.show(context, getErrorMessage(errorCode));

        }
      }
    };
  }

  @Override
  public void onStart() {
    formatActiveLoadData();

    confirmationView.showLoadData(loadData, loadMiles);

    confirmationView.showLoadEventsData(loadPickups, loadDropoffs);

    confirmationView.showDocumentsData(String.valueOf(documents.getDocumentsPagesCount()));

  }

  private void formatActiveLoadData() {
    // When there is no active load, the four strings keep their previous values, null on the first
    // start, and are passed to the view as they are.
    activeLoad = loads.getActiveLoad();

    if (activeLoad != null) {
      LoadEvent firstLoadEvent = activeLoad.getFirstEvent();
      LoadEvent lastLoadEvent = activeLoad.getLastEvent();

      //build trip summary text
      loadData = context.getResources().getString(R.string.uploaddocuments_subtitle,
              activeLoad.getMgLoadId(),
              firstLoadEvent.address.city,
              lastLoadEvent.address.city
      );

      // Counts are converted to text here so the view only sets strings.
      loadPickups = String.valueOf(activeLoad.getPickupTotalCount());
      loadDropoffs = String.valueOf(activeLoad.getDropTotalCount());
      loadMiles = String.valueOf(activeLoad.getDistance());
    }

  }

  @Override
  public void acknowledgeError() {
    if (!errorAcknowledged) {
      errorAcknowledged = true;
      ErrorNotifications.hide(context);
    }
  }

  @Override
  public void onDestroy() {
    //Remove broadcast receiver to stop memory leaks
    LocalBroadcastManager.getInstance(context).unregisterReceiver(loadFinishReceiver);

    //To destroy all UI references and context
    context = null;
    confirmationView = null;
  }

  @Override
  public void complete() {
    // Shown before registering and posting so the screen is already in its waiting state when the
    // result arrives.
    confirmationView.showLoading();

    //We are waiting for result from loads.postSetLoadFinished()
    LocalBroadcastManager.getInstance(context).registerReceiver(loadFinishReceiver, new IntentFilter("LoadFinished"));
    // The receiver is registered first so the result broadcast has a listener when it is sent.
    loads.postSetLoadFinished();
  }

  private String getErrorMessage(int errorCode) {
    // Maps the error code to a string resource id and resolves it; this uses context, so it must
    // run before onDestroy clears it.
    return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
  }
}
