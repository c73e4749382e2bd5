/*
 * Holds the logic behind the camera screen, using the loads and documents interfaces taken from
 * the application object and answering through the view. Saving is asynchronous: savePhoto
 * registers a local broadcast receiver and starts the save, and on the save broadcast the receiver
 * moves to the photo viewer or shows an error. onDestroy unregisters that receiver and drops the
 * view and context, which the receiver checks before acting.
 */
package com.dalsato.mobilelogistics.userinterface.takephoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;

class TakePhotoPresenter implements TakePhotoContract.Presenter {

    /**
     * TakePhotoFragment builds its wanted picture size with these swapped, as 1920 wide by 1080
     * high, and uses it as target, upper limit and aspect ratio. It takes 1920x1080 when the
     * camera lists it, else the largest listed 16:9 size below it, such as 1280x720 (720 == 1280 *
     * 1080 / 1920), else the camera's first size.
     */
    static int PHOTO_WIDTH = 1080;

    static int PHOTO_HEIGHT = 1920;

    private static String TAG = "TakePhotoPresenter";

    private Context context;

    private TakePhotoContract.View takePhotoView;

    private LoadsInterface loads;

    private DocumentsInterface documents;

    private Load currentLoad;

    private boolean flashEnabled;

    private HomeNavigationState navigationState;

    private String subtitleData;

    private final String ERROR_CODE_KEY = "ERROR_CODE";

    TakePhotoPresenter(Context context, TakePhotoContract.View view) {
        this.takePhotoView = view;
        this.context = context;
        this.loads = MobileLogisticsApplication.instance.getLoadInterface();
        this.documents = MobileLogisticsApplication.instance.getDocumentsInterface();
        this.currentLoad = this.loads.getCurrentLoad();
        this.flashEnabled = false;
        this.navigationState = new HomeNavigationState(context);
    }

    @Override
    public void savePhoto(@NonNull byte[] bytes) {
        // The receiver is registered before the save starts, so a completion broadcast sent during
        // saveDocumentPhotoFile is not missed; it unregisters itself on the first broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(savePhotoReceiver, new IntentFilter("DocumentPagePhotoSaved"));
        documents.saveDocumentPhotoFile(bytes);
    }

    @Override
    public void cancel() {
        // Remove current document current page.
        this.documents.removeCurrentDocumentCurrentPage();

        // Check if there are any documents left.
        if (this.documents.hasAnyDocument()) {

            // Go to document pages screen.
            takePhotoView.goToDocumentPages();
        }
        else {
            // Go to home screen.
            this.navigationState.setHomeSelectedTab();
            // With no documents left, the home tab and the document selection screen are stored as
            // navigation state before the view moves to the home screen.
            this.navigationState.setSelectDocumentScreen();
            this.navigationState.saveNavigationStatusPreferences();
            takePhotoView.goToSelectDocument();
        }
    }

    @Override
    public void flash() {
        // Flips the flag and reports the new state; the fragment stores it in its own flag, also
        // starting false, and applies it to the camera on the next capture.
        if (flashEnabled) {
            flashEnabled = false;
            takePhotoView.showFlashDisabled();
        }
        else {
            flashEnabled = true;
            takePhotoView.showFlashEnabled();
        }

    }

    @Override
    public void acknowledgeError() {

    }

    @Override
    public void cameraPermissionDenied() {
        takePhotoView.showErrorMessage(context.getString(R.string.takephoto_error_camera_not_allowed_permission));
    }

    @Override
    public void onStart() {
        formatCurrentLoadData();

        String documentTitle = MappingUtils.getDocumentTypeString(context, this.documents.getCurrentDocumentType());
        takePhotoView.showLoadData(documentTitle, subtitleData);
    }

    private void formatCurrentLoadData() {
        // Rereads the current load each time instead of using the one fetched in the constructor;
        // with no current load, subtitleData keeps its earlier value.
        currentLoad = loads.getCurrentLoad();

        if (currentLoad != null) {
            LoadEvent firstEvent = currentLoad.getFirstEvent();
            LoadEvent lastEvent = currentLoad.getLastEvent();

            subtitleData = context.getResources().getString(R.string.uploaddocuments_subtitle, 
                    currentLoad.getMgLoadId(), firstEvent.address.city, lastEvent.address.city);
        }
    }

    @Override
    public void cameraError() {
        takePhotoView.showErrorMessage(context.getString(R.string.takephoto_error_in_camera));
    }

    @Override
    public void onDestroy() {
        // Unregister broadcasts.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(savePhotoReceiver);

        this.context = null;
        this.takePhotoView = null;
    }


    private final BroadcastReceiver savePhotoReceiver = new BroadcastReceiver() {

        @Override
        @UiThread
        public void onReceive(Context context, Intent intent) {

            // Unregister broadcast.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // Make sure there is a view before using it.
            if (takePhotoView!= null && takePhotoView.isActive()) {
                // Checking the view also covers the context field used in handle, since onDestroy
                // clears both together.
                handle(intent);
            }
            else {
                Log.e(TAG, "View is null or it is not active.");
            }

        }

        private void handle(Intent intent) {

            // A missing extra reads as 0, which counts as success; any other code is turned into a
            // message through ErrorDescriptions.
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY,0);

            if (errorCode == 0) {
                takePhotoView.goToViewPhoto();
            }
            else {
                takePhotoView.showErrorMessage(context.getString(new ErrorDescriptions().getResourceId(errorCode)));
            }

        }

    };



}
