/*
 * Drives the settings screen: on start it fills the view with the driver's name, token and phone
 * from the login interface, and on request shows extra diagnostic values when the settings
 * interface allows them. Password, phone and feedback actions just post navigation through
 * HomeNavigationNotifications. Logout is a two-step chain over local broadcasts: device
 * de-registration must report success before the driver logout is posted, and each step's receiver
 * unregisters itself before reading its result. A failure at either step hides the loading state
 * and shows an error that the next acknowledgement hides, and onDestroy drops the receivers, the
 * context and the view.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.LoginInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.HiddenInformation;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

/**
 * @ingroup HighLevelManagers
 * @defgroup UIControllers User Interface controllers
 * @ingroup HighLevelManagers
 */
/**
 * @ingroup UIControllers
 * @defgroup Home Home Screen and Home operations controllers
 * @ingroup UIControllers
 */


public class SettingsPresenter implements SettingsContract.Presenter {

    /**
     * Extra name under which both result broadcasts carry their error code; a broadcast without it
     * reads as 0, which both receivers treat as success.
     */
    private final String ERROR_CODE_KEY = "ERROR_CODE";

    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    private final LoginInterface login;
    private final NotificationsInterface notifications;
    private final SettingsInterface settings;

    private SettingsContract.View settingsView;

    /**
     * Lets acknowledgeError hide the error notification once per shown error; every failure path
     * sets it back to false just before showing a new one.
     */
    boolean errorAcknowledged;

    /**
     * Used for resources, navigation and broadcast registration; onDestroy sets it to null, so
     * getErrorMessage and the public actions need the screen to still be alive.
     */
    private Context context;


    public SettingsPresenter(Context context, SettingsContract.View settingsView) {

        this.settingsView = settingsView;
        this.login = MobileLogisticsApplication.instance.getLoginInterface();
        this.settings = MobileLogisticsApplication.instance.getSettingsInterface();
        this.notifications = MobileLogisticsApplication.instance.getNotificationsInterface();

        this.context = context;


    }

    @Override
    public void onStart() {

        // Display user data:
        SettingsValues valuesToDisplay = new SettingsValues();
        // First and last name are joined with one space, so "Ana" and "Ruiz" show as "Ana Ruiz".
        valuesToDisplay.userName = login.getDriverFirstName() + " " + login.getDriverLastName();
        valuesToDisplay.sessionToken = context.getResources().getString(R.string.settings_token,login.getToken());
        valuesToDisplay.phoneNumber = context.getResources().getString(R.string.settings_phone,login.getPhoneNumber());

        settingsView.showSettingsValues(valuesToDisplay);



    }

    @Override
    public void acknowledgeError() {
        if(!errorAcknowledged){
            errorAcknowledged = true;
            ErrorNotifications.hide(context);
        }
    }

    @Override
    public void changePassword() {
        HomeNavigationNotifications.gotoChangePassword(context);
    }

    @Override
    public void changePhoneNumber() {
        HomeNavigationNotifications.gotoChangePhoneNumberIntro(context);
    }

    @Override
    public void submitFeedback() {
        HomeNavigationNotifications.gotoSubmitFeedback(context);
    }

    @Override
    public void logout() {
        // Loading is hidden again only on a failure; on success the logout navigation replaces the
        // screen instead.
        settingsView.showLoading();

        // Registering before posting the request means a result broadcast sent as soon as the
        // request is posted is still caught.
        LocalBroadcastManager.getInstance(context).registerReceiver(deregisterDeviceReceiver,
                new IntentFilter("NotificationsDeRegisterDevice"));

        notifications.postDeRegisterDevice();

    }

    /**
     * First step of logout: on a zero code it registers logoutReceiver and then posts the driver
     * logout, so the driver is logged out only after device de-registration has succeeded.
     */
    private final BroadcastReceiver deregisterDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            int error = intent.getIntExtra(ERROR_CODE_KEY, 0);

            if (error == 0) {

                LocalBroadcastManager.getInstance(context).registerReceiver(logoutReceiver,
                        new IntentFilter("LogoutDriver"));

                login.postLogoutDriver();

            } else {

                // General error is reported as a logout failure:
                if(error == ErrorCodes.Offline){
                    // An offline code is swapped for 3030 before the lookup, so the message comes
                    // from the 3030 entry of the error descriptions rather than the offline one.
                    error = 3030;
                }

                settingsView.hideLoading();

                // Reset before showing, so the next acknowledgeError call hides this new error.
                errorAcknowledged = false;

                ErrorNotifications.show(context,getErrorMessage(error));
            }


        }
    };

    /**
     * Second step of logout, registered only by deregisterDeviceReceiver after a successful
     * de-registration; success navigates to the logout destination, and failures are handled the
     * same way as in the first step, including the 3030 swap.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            int error = intent.getIntExtra(ERROR_CODE_KEY, 0);

            if (error == 0) {

                HomeNavigationNotifications.gotoLogout(context);


            } else {

                // General error is reported as a logout failure:
                if(error == ErrorCodes.Offline){
                    error = 3030;
                }

                settingsView.hideLoading();

                errorAcknowledged = false;

                ErrorNotifications.show(context,getErrorMessage(error));
            }


        }
    };


    @Override
    public void hiddenInformation() {

        // When hidden information is not allowed, the call does nothing and the view gets no
        // message.
        if( settings.allowHiddenInformation()){

            HiddenInformation hiddenInfoToShow = settings.getHiddenInformation();

            HiddenInformationValues hiddenInformationValues = new HiddenInformationValues();

            hiddenInformationValues.serverUrl = context.getResources().getString(R.string.settings_server,hiddenInfoToShow.serverUrl);
            hiddenInformationValues.authServerUrl = context.getResources().getString(R.string.settings_authserver,hiddenInfoToShow.authServerUrl);
            hiddenInformationValues.firebaseToken = context.getResources().getString(R.string.settings_firebaseetoken,hiddenInfoToShow
                    .firebaseToken);
            // With coordinates, the pair is built as text first, so latitude 10.5 and longitude
            // -3.2 give "Lat=10.5, Long=-3.2", which is then placed into the location format;
            // without them the unavailable text goes there instead.
            if(hiddenInfoToShow.hasLatAndLong()){
                String latLongStr = "Lat=" + hiddenInfoToShow.latitude + ", Long=" + hiddenInfoToShow.longitude;
                hiddenInformationValues.location = context.getResources().getString(R.string.settings_location, latLongStr );

            }else{
                hiddenInformationValues.location = context.getResources().getString(R.string.settings_location, context.getResources()
                        .getString(R.string.settings_location_unavailable));
            }

            settingsView.showHiddenInformation(hiddenInformationValues);


        }

    }



    /**
     * Resolves a numeric code in two steps: the descriptions table maps it to a string resource
     * id, and the context turns that id into text, so the context must not yet be cleared.
     */
    private String getErrorMessage(final int errorCode) {
        int errorMessageResourceId = errorDescriptions.getResourceId(errorCode);
        return context.getResources().getString(errorMessageResourceId);
    }

    @Override
    public void onDestroy() {

        // Both listeners are removed here, so a result that arrives after the screen is gone
        // reaches neither.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deregisterDeviceReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(logoutReceiver);

        this.context = null;
        this.settingsView = null;
    }

}
