/*
 * Keeps in-memory lists of decline reasons and packaging types fetched from the settings service,
 * mirrors them in the model's storage, and announces each fetch result with a local broadcast
 * carrying an error code. Each request method sends the session token together with a delegate;
 * its callbacks replace the list on success, reload the stored list when offline, or log out when
 * the token has expired. The getters only read the lists those callbacks fill, so they stay empty
 * until a request or an offline fallback has finished. It also assembles a diagnostic bundle of
 * server URLs, Firebase token and current position, which is allowed only off the production
 * server.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.settings;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.PackagingType;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.locationtracking.LocationTrackingManager;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelInterface;
import com.dalsato.mobilelogistics.lowlevelservices.ServicesEnvironments;
import com.dalsato.mobilelogistics.lowlevelservices.SettingsServiceDelegate;
import com.dalsato.mobilelogistics.lowlevelservices.SettingsServiceInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsManager implements SettingsInterface {

    /**
     * Used both to reach the local broadcast manager and to read the default packaging name string
     * resource.
     */
    private final Context context;

    private final SessionInterface sessionInterface;
    private final SettingsServiceInterface settingsServiceInterface;
    private final LocationTrackingInterface locationTrackingInterface;
    private final ModelInterface modelInterface;
    private final ServicesEnvironments servicesEnvironments;

    private static String ERROR_CODE_KEY = "ERROR_CODE";

    /**
     * Both lists are final and start empty, so callbacks refill them in place with clear and
     * addAll, and the has methods return false until a callback has run.
     */
    private final List<SettingsDeclineReason> declineReasons;
    private final List<PackagingType> packagingTypes;

    public SettingsManager(Context context,
                           SessionInterface sessionInterface,
                           SettingsServiceInterface settingsServiceInterface,
                           LocationTrackingManager locationTrackingInterface,
                           ModelInterface modelInterface, ServicesEnvironments servicesEnvironments) {
        this.context = context;
        this.settingsServiceInterface = settingsServiceInterface;
        this.sessionInterface = sessionInterface;
        this.locationTrackingInterface = locationTrackingInterface;
        this.declineReasons = new ArrayList<>(0);
        this.packagingTypes = new ArrayList<>(0);
        this.servicesEnvironments = servicesEnvironments;
        this.modelInterface = modelInterface;
    }

    /*
    INTERFACE IMPLEMENTATION
     */

    @Override
    public void requestDeclineReasons() {
        // The anonymous delegate keeps a reference to this manager, so its callbacks can update
        // the lists whenever the service answers.
        SettingsServiceDelegate delegate = new SettingsServiceDelegate() {
            @Override
            public void notifyRequestSettingsSuccess(String rawDeclineString) {
                Gson gson = new Gson();

                // Gson turns the raw JSON array into SettingsDeclineReason objects, one per array
                // element.
                SettingsDeclineReason[] arrayOfDeclineReasons = gson.fromJson(rawDeclineString, SettingsDeclineReason[].class);

                List<SettingsDeclineReason> updatedDeclineReasons = Arrays.asList(arrayOfDeclineReasons);

                // Clearing before adding replaces the whole previous set instead of appending to
                // it, while keeping the same list instance.
                declineReasons.clear();
                declineReasons.addAll(updatedDeclineReasons);

                // The stored copy is replaced the same way, so a later offline fallback reloads
                // this newest set.
                modelInterface.deleteDeclineReasons();
                modelInterface.storeDeclineReasons(updatedDeclineReasons);

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("SettingsGetDeclineReasons");
                // An error code of 0 tells listeners of this action that the list is ready to
                // read.
                intent.putExtra(ERROR_CODE_KEY, 0);

                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void notifyRequestSettingsError(int errorHttpCode) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("SettingsGetDeclineReasons");

                // Errors converts the HTTP status into the app's own error code, which the
                // branches below compare.
                int error = Errors.getSettingsErrors(errorHttpCode);

                // 3001: fall back to stored reasons; 4005: session no longer valid
                if (error == ErrorCodes.Offline) {
                    SettingsManager.this.declineReasons.clear();
                    SettingsManager.this.declineReasons.addAll(modelInterface.retrieveDeclineReasons());

                    // The offline path also broadcasts 0, so listeners treat it like a success and
                    // read the stored list just loaded.
                    intent.putExtra(ERROR_CODE_KEY, 0);
                    broadcastManager.sendBroadcast(intent);
                } else {
                    if (error == ErrorCodes.TokenExpired) {
                        // An expired token logs out and sends no broadcast, so listeners of this
                        // action get no reply for this request.
                        SettingsManager.this.sessionInterface.logout();
                    } else {
                        // Any other mapped error is passed on to listeners unchanged.
                        intent.putExtra(ERROR_CODE_KEY, error);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }
        };

        // The token is read when the request is made, not when the callback runs.
        this.settingsServiceInterface.declineReasons(sessionInterface.getToken(), delegate);
    }

    @Override
    public void requestPackagingTypes() {
        SettingsServiceDelegate delegate = new SettingsServiceDelegate() {
            @Override
            public void notifyRequestSettingsSuccess(String rawPackagingString) {
                Gson gson = new Gson();

                // Follows the same parse, replace, store and broadcast steps as the decline
                // reasons, but under the action name SettingsGetPackagingTypes.
                PackagingType[] arrayOfPackagingTypes = gson.fromJson(rawPackagingString, PackagingType[].class);

                List<PackagingType> updatedPackagingTypes = Arrays.asList(arrayOfPackagingTypes);

                packagingTypes.clear();
                packagingTypes.addAll(updatedPackagingTypes);

                modelInterface.deletePackagingTypes();
                modelInterface.storePackagingTypes(updatedPackagingTypes);

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("SettingsGetPackagingTypes");
                intent.putExtra(ERROR_CODE_KEY, 0);

                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void notifyRequestSettingsError(int errorHttpCode) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("SettingsGetPackagingTypes");

                int error = Errors.getSettingsErrors(errorHttpCode);

                // 3001: fall back to stored types; 4005: session no longer valid
                if (error == ErrorCodes.Offline) {
                    SettingsManager.this.packagingTypes.clear();
                    SettingsManager.this.packagingTypes.addAll(modelInterface.retrievePackagingTypes());

                    intent.putExtra(ERROR_CODE_KEY, 0);
                    broadcastManager.sendBroadcast(intent);
                } else {
                    if (error == ErrorCodes.TokenExpired) {
                        SettingsManager.this.sessionInterface.logout();
                    } else {
                        intent.putExtra(ERROR_CODE_KEY, error);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }
        };

        this.settingsServiceInterface.packagingTypes(sessionInterface.getToken(), delegate);
    }

    @Override
    public boolean hasPackagingTypes() {
        return this.packagingTypes.size() > 0;
    }

    @Override
    public boolean hasDeclineReasons() { return this.declineReasons.size() > 0; }

    @Override
    public ArrayList<SettingsDeclineReason> getDeclineReasons() {
        // Returns a copy, so callers can change the result without touching the list the callbacks
        // refill.
        return new ArrayList<>(this.declineReasons);
    }

    @Override
    public ArrayList<PackagingType> getPackagingTypes() { return new ArrayList<>(this.packagingTypes); }

    @Override
    public String getPackagingTypeName(String packagingCode) {
        // Starts from the default string and scans in list order; with types [BX named Box], code
        // BX gives Box, while code PL, or any code before packaging types have loaded, gives the
        // default.
        String packagingName = context.getResources().getString(R.string.assignments_default_quantytyuom);

        for (PackagingType pT : this.packagingTypes) {
            if (pT.code.equals(packagingCode)) {
                packagingName = pT.name;
                break;
            }
        }

        return packagingName;
    }

    @NonNull
    @Override
    public HiddenInformation getHiddenInformation() {
        // A new object is built on each call, so it reflects the URLs, token and location at that
        // moment.
        HiddenInformation hiddenInformation = new HiddenInformation();

        hiddenInformation.serverUrl = servicesEnvironments.getServerUrl();
        hiddenInformation.authServerUrl = servicesEnvironments.getAuthServerUrl();

        hiddenInformation.firebaseToken = MobileLogisticsApplication.instance.getFireBaseToken();

        Location currentLocation = this.locationTrackingInterface.getCurrentLocation();

        // With no known location, latitude and longitude stay null and hasLatAndLong returns
        // false.
        if (currentLocation != null) {
            hiddenInformation.latitude = String.valueOf(currentLocation.getLatitude());
            hiddenInformation.longitude = String.valueOf(currentLocation.getLongitude());
        }

        return hiddenInformation;
    }

    @Override
    public boolean allowHiddenInformation() {
        // Hidden information is allowed only when the services environment is not the production
        // server.
        return !servicesEnvironments.isProductionServer();
    }
}
