package com.dalsato.mobilelogistics.highlevelmanagers.loads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.highlevelmanagers.authentication.SessionInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.highlevelmanagers.common.NotificationsIds;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Page;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.CriticalAlert;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.DeclineValues;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadDocument;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.notifications.NotificationsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhoto;
import com.dalsato.mobilelogistics.lowlevelservices.CriticalAlertBody;
import com.dalsato.mobilelogistics.lowlevelservices.CriticalAlertImageBody;
import com.dalsato.mobilelogistics.lowlevelservices.DeclineReasonBody;
import com.dalsato.mobilelogistics.lowlevelservices.EventStepValues;
import com.dalsato.mobilelogistics.lowlevelservices.LoadServiceInterface;
import com.dalsato.mobilelogistics.lowlevelservices.LoadsServiceDelegate;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Supports the retrieval and updates for the loads assigned to the driver.
 */

public final class LoadsManager implements LoadsInterface {
    // Constants
    private static final String TAG = "LoadsManager";
    private static final SimpleDateFormat DateFormat =
            new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.US);
    static {
        DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private static String ERROR_CODE_KEY = "ERROR_CODE";
    //for multicasting sync tasks
    private final String JSON_STRING = "JSON";
    private final String URL_STRING = "URL";
    // Interfaces and Services for dependencies
    private final LoadServiceInterface loadServiceInterface;
    private final SessionInterface sessionInterface;
    private final ModelInterface modelInterface;
    private final NotificationsInterface notificationsInterface;
    private final Context context;
    // Attributes
    private final List<Load> loads;
    private final List<LoadUpdate> loadUpdates;
    private Load currentLoad;
    private boolean updatesProcessed;
    private Load pendingLoad;
    private boolean switchLoad;
    private CriticalAlertValues localCriticalAlertValues;
    private BroadcastReceiver loadUpdatesReceiver;
    private BroadcastReceiver offlineDataSynchReceiver;
    // Constructor
    public LoadsManager(Context context, final SessionInterface sessionInterface,
                        NotificationsInterface notificationsInterface,
                        ModelInterface modelInterface, LoadServiceInterface loadServiceManager) {
        this.context = context;
        this.sessionInterface = sessionInterface;
        loadServiceInterface = loadServiceManager;
        this.notificationsInterface = notificationsInterface;
        loads = new ArrayList<>(0);
        loadUpdates = new ArrayList<>(0);
        pendingLoad = null;
        switchLoad = false;
        this.modelInterface = modelInterface;

        loadUpdatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on first delivery, so each
                // getUpdatesFromNotifications call handles exactly one "GetLoadUpdates" result;
                // calling it again registers it anew.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);

                if (errorCode == 0) {
                    if (hasLoadUpdates()) {
                        // Only the first (oldest, after sorting) update is acted on per round;
                        // retenders and transfers are fetched as the previous driver, while
                        // cancellations and new assignments use the regular load request.
                        if (isFirstLoadUpdateTypeRetender() || isFirstLoadUpdateTypeTransfer()) {
                            requestLoadTransferFromNotification(getFirstLoadUpdateId());
                        } else if (isFirstLoadUpdateTypeCancellation()
                                || isFirstLoadUpdateTypeNewAssignment()) {
                            requestLoadFromNotification(getFirstLoadUpdateId());
                        } else if (isFirstLoadUpdateTypeUpdated()) {
                            requestSyncLoadUpdated(getFirstLoadUpdateId());
                        }
                    } else {
                        // With no pending updates the same "GetLoadFromNotifications" action is
                        // still sent with code 0, so listeners always receive one answer.
                        sendBroadcast("GetLoadFromNotifications", 0);
                    }
                } else {
                    // Error 4005 ends the session before the error is forwarded, so listeners see
                    // the logout already applied.
                    if (errorCode == ErrorCodes.TokenExpired) {
                        sessionInterface.logout();
                    }
                    sendBroadcast("GetLoadFromNotifications", errorCode);
                }
            }
        };

        offlineDataSynchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent action carries the service type; only the four actions registered in
                // registerForOfflineDataSynch reach this switch.
                String serviceType = intent.getAction();
                String jsonString = intent.getStringExtra(JSON_STRING);
                String URL = intent.getStringExtra(URL_STRING);
                switch (serviceType) {
                    //LoadService Finish
                    case "200":
                        // Each case applies the synced server result both to the in-memory list
                        // and to the persisted model so the two stay consistent.
                        Load updatedLoad = new Gson().fromJson(jsonString, Load.class);
                        updateFinishedAt(updatedLoad);
                        modelInterface.updateFinishedAt(updatedLoad.id, updatedLoad.finishedAt);
                        Log.d("Offline Sync", "Load Finished");
                        break;
                    //LoadService Set Started
                    case "100":
                        updatedLoad = new Gson().fromJson(jsonString, Load.class);
                        updateStartedAt(updatedLoad);
                        modelInterface.updateStartedAt(updatedLoad.id, updatedLoad.startedAt);
                        Log.d("Offline Sync", "Set Started");
                        break;
                    //LoadService Arrive
                    case "120":
                        updatedLoad = new Gson().fromJson(jsonString, Load.class);
                        // Arrival is applied only when the URL, the JSON and the parsed event with
                        // an arrival time are all present; otherwise the broadcast is ignored.
                        if (updatedLoad != null && URL != null && jsonString != null) {
                            // The sequence number is the path segment between "events/" and the
                            // last slash of the request URL, so ".../events/3/arrive" gives 3; the
                            // 7 skips the length of "events/".
                            int sequenceNum = Integer.parseInt(URL.substring(URL.indexOf
                                    ("events/") + 7, URL.lastIndexOf("/")));
                            LoadEvent event = updatedLoad.getEvent(sequenceNum);
                            if (event != null && event.arrivedAt != null) {
                                loadEventArrived(updatedLoad.id, sequenceNum, updatedLoad
                                        .getEvent(sequenceNum).arrivedAt);
                                modelInterface.loadEventArrived(updatedLoad.id, sequenceNum,
                                        updatedLoad.getEvent(sequenceNum).arrivedAt);
                                Log.d("Offline Sync", "Event Arrived");
                            }
                        }
                        break;
                    //LoadService Depart
                    case "130":
                        updatedLoad = new Gson().fromJson(jsonString, Load.class);
                        if (updatedLoad != null && URL != null && jsonString != null) {
                            int sequenceNum = Integer.parseInt(URL.substring(URL.indexOf
                                    ("events/") + 7, URL.lastIndexOf("/")));
                            LoadEvent event = updatedLoad.getEvent(sequenceNum);
                            // Departure is applied only when the event exists and carries a
                            // departure time.
                            if (event != null && event.departedAt != null) {
                                loadEventDeparted(updatedLoad.id, sequenceNum,
                                        updatedLoad.getEvent
                                                (sequenceNum).departedAt);
                                modelInterface.loadEventDeparted(updatedLoad.id, sequenceNum,
                                        updatedLoad.getEvent
                                                (sequenceNum).departedAt);
                                Log.d("Offline Sync", "Event Departed");
                            }
                        }
                        break;
                }
            }
        };
    }

    // LoadsInterface - Public

    /**
     * Requests from the server the list of load updates for this driver that need to be
     * synchronized with the UI and notifies when the request was completed.
     */
    @Override
    public void getUpdatesFromNotifications() {
        // The receiver must be registered before the request is issued, otherwise a fast
        // "GetLoadUpdates" broadcast could be missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadUpdatesReceiver, new
                IntentFilter("GetLoadUpdates"));
        requestLoadUpdates();
    }

    @Override
    public void registerForOfflineDataSynch(){
        // These action strings must match the service types handled in offlineDataSynchReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("100");
        filter.addAction("200");
        filter.addAction("120");
        filter.addAction("130");
        LocalBroadcastManager.getInstance(context).registerReceiver(offlineDataSynchReceiver, 
                                                                    filter);
    }

    /**
     * Clears the member list of loads updates and stores the newly received ones in the same list
     * that are then sorted according to which is the oldest.
     * Then sends a broadcast indicating the success of the request.
     */
    @Override
    public void requestLoadUpdates() {
        Date now = new Date();
        // Every request carries the device's formatted current time alongside the session token.
        final String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoadIds) {
                LoadUpdate[] arrayOfLoadUpdates = new Gson().fromJson(rawLoadIds, LoadUpdate[]
                        .class);
                List<LoadUpdate> receivedLoadUpdates = Arrays.asList(arrayOfLoadUpdates);
                // The update list is replaced, not merged, and then sorted so that index 0 is the
                // update the isFirstLoadUpdateType checks look at.
                loadUpdates.clear();
                loadUpdates.addAll(receivedLoadUpdates);
                sortLoadUpdates();

                sendBroadcast("GetLoadUpdates", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("GetLoadUpdates", error);
            }
        };

        loadServiceInterface.loadUpdates(sessionInterface.getToken(), dalsatoDate, delegate);
    }

    /**
     * Requests detailed information from the server about a load with the specified id.
     * Sends a broadcasts indicating the success of the request.
     *
     * @param loadId Valid id of a load.
     */
    @Override
    public void requestLoad(final long loadId) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoad) {
                // The fetched load becomes the pending load and is persisted before its status is
                // checked.
                pendingLoad = new Gson().fromJson(rawLoad, Load.class);

                modelInterface.storePendingLoad(pendingLoad);

                // A load already cancelled, accepted or declined needs no driver decision, so it
                // is dropped from the updates, the pending load and the model.
                if (pendingLoad.isCancelled() || pendingLoad.isAccepted() || pendingLoad
                        .isDeclined()) {
                    removeLoadFromUpdates(loadId);
                    pendingLoad = null;
                    modelInterface.deleteLoad(loadId);
                }
                sendBroadcast("GetLoad", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("GetLoad", error);
            }
        };

        loadServiceInterface.loadGet(sessionInterface.getToken(), dalsatoDate, loadId, delegate);
    }

    /**
     * Requests detailed information from the server about a load that is in the process of being
     * transferred between two drivers, the request is performed using the previous driver id and
     * the id for the load.
     * Sends a broadcasts indicating the success of the request.
     *
     * @param loadId Valid id of a load.
     */
    @Override
    public void requestLoadFromPreviousDriver(long loadId) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoad) {
                // Unlike requestLoad, a load fetched as previous driver is kept pending regardless
                // of its status.
                pendingLoad = new Gson().fromJson(rawLoad, Load.class);

                modelInterface.storePendingLoad(pendingLoad);

                sendBroadcast("GetLoad", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("GetLoad", error);
            }
        };

        loadServiceInterface.loadGetAsPreviousDriver(sessionInterface.getToken(), dalsatoDate,
                loadId, delegate);
    }

    /**
     * Requests a load from the server and updates the local persistence with the new one based on
     * the id of a previously delivered load.
     *
     * @param loadId Valid load identifier.
     */
    @Override
    public void requestSyncLoadUpdated(final long loadId) {
        Date now = new Date();
        final String dalsatoDate = DateFormat.format(now);
        loadServiceInterface.loadGet(sessionInterface.getToken(), dalsatoDate, loadId, new
                ServiceBrokerDelegate() {
                    @Override
                    public void notifyRequestSuccess(String rawLoad) {
                        pendingLoad = new Gson().fromJson(rawLoad, Load.class);
                        // The fetched load replaces the local copy and the model before the server
                        // is told it was received; only after that acknowledgement succeeds is the
                        // update removed.
                        replaceLoadinList(pendingLoad);

                        modelInterface.updateLoad(pendingLoad);

                        Date now = new Date();
                        String dalsatoDate = DateFormat.format(now);
                        loadServiceInterface.loadUpdatedAck(sessionInterface.getToken(), dalsatoDate,
                                loadId, new ServiceBrokerDelegate() {
                                    @Override
                                    public void notifyRequestSuccess(String rawLoad) {
                                        removeLoadFromUpdates(loadId);
                                        pendingLoad = null;
                                        sendBroadcast("UpdateDeliveredLoad", 0);
                                    }

                                    @Override
                                    public void notifyRequestError(int httpCode) {
                                        int error = Errors.getLoadsRequestErrors(httpCode);

                                        // Error 3001 on the acknowledgement is reported to
                                        // listeners as success, and the update stays in the list.
                                        if (error == ErrorCodes.Offline) {
                                            sendBroadcast("UpdateDeliveredLoad", 0);
                                        } else {
                                            if (error == ErrorCodes.TokenExpired) {
                                                sessionInterface.logout();
                                            }
                                            sendBroadcast("UpdateDeliveredLoad", error);
                                        }
                                    }
                                });

                    }

                    @Override
                    public void notifyRequestError(int httpCode) {
                        int error = Errors.getLoadsRequestErrors(httpCode);

                        if (error == ErrorCodes.TokenExpired) {
                            sessionInterface.logout();
                        }
                        // Error 3001 on the fetch drops the update and the pending load locally,
                        // yet the error code is still broadcast.
                        if (error == ErrorCodes.Offline) {
                            removeLoadFromUpdates(loadId);
                            pendingLoad = null;
                        }
                        sendBroadcast("UpdateDeliveredLoad", error);
                    }
                });
    }

    /**
     * Marks a local load as accepted and completed, setting all of its dates to the given one.
     *
     * @param loadId    A valid load identifier.
     * @param dalsatoDate The date to set on the load and its events.
     */
    private void completeLoadUpdated(long loadId, String dalsatoDate) {
        // Only the first local load with the id is changed; every event gets the same date for
        // arrival and departure.
        for (Load l : loads) {
            if (l.id == loadId) {
                l.accepted = true;
                l.startedAt = dalsatoDate;
                l.finishedAt = dalsatoDate;
                l.cancelled = false;
                for (LoadEvent le : l.events) {
                    le.arrivedAt = dalsatoDate;
                    le.departedAt = dalsatoDate;
                }
                break;
            }
        }
    }

    /**
     * Requests detailed information from the server about a new load or a canceled one, the
     * request is performed using the driver id and the id for the load.
     * Sends a broadcasts indicating the success of the request.
     *
     * @param loadId Valid id of a load.
     */
    private void requestLoadFromNotification(final long loadId) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoad) {
                pendingLoad = new Gson().fromJson(rawLoad, Load.class);

                modelInterface.storePendingLoad(pendingLoad);

                // The update stays first until the driver's decision or acknowledgement removes
                // it, as the home screen picks the screen to open from its type.
                sendBroadcast("GetLoadFromNotifications", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("GetLoadFromNotifications", error);
            }
        };

        loadServiceInterface.loadGet(sessionInterface.getToken(), dalsatoDate, loadId, delegate);
    }

    /**
     * Requests detailed information from the server about a load that is in the process of being
     * transferred between two drivers, the request is performed using the previous driver id and
     * the id for the load.
     * Sends a broadcasts indicating the success of the request.
     *
     * @param loadId Valid id of a load.
     */
    private void requestLoadTransferFromNotification(long loadId) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoad) {
                pendingLoad = new Gson().fromJson(rawLoad, Load.class);

                // Transfers and retenders are not removed from the updates here; they stay until
                // an acknowledgement or decision removes them.
                modelInterface.storePendingLoad(pendingLoad);

                sendBroadcast("GetLoadFromNotifications", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("GetLoadFromNotifications", error);
            }
        };

        loadServiceInterface.loadGetAsPreviousDriver(sessionInterface.getToken(), dalsatoDate,
                loadId, delegate);
    }

    /**
     * Submits the acceptance of the load specified on the request.
     * Sends a broadcast with a notification indicating the success of the operation.
     *
     * @param loadId Valid load identifier.
     */
    @Override
    public void postLoadAccept(final long loadId) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoads) {
                // Marks that a driver decision went through so the UI can react via
                // hasLoadUpdatesProcessed.
                updatesProcessed = true;

                // The switch option is offered when the accepted pending load's first event is
                // earlier than that of the active load; this reads pendingLoad, so it must be set
                // by a prior fetch.
                if (getActiveLoad() != null && FormattingUtils.compareDate(pendingLoad
                        .getFirstEvent().earliest, getActiveLoad()
                        .getFirstEvent().earliest)) {
                    switchLoad = true;
                }

                removeLoadFromUpdates(loadId);

                modelInterface.acceptLoad(loadId);
                sendBroadcast("AcceptLoad", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.Offline) {
                    // On error 3001 the acceptance is applied locally as if it had succeeded: the
                    // pending load is marked accepted and added to the list if absent.
                    pendingLoad.accepted = true;
                    addAcceptedLoadToLoads(pendingLoad);
                    modelInterface.acceptLoad(pendingLoad.id);
                    if (getActiveLoad() != null && FormattingUtils.compareDate(pendingLoad
                            .getFirstEvent().earliest, getActiveLoad()
                            .getFirstEvent().earliest)) {
                        switchLoad = true;
                    }
                    removeLoadFromUpdates(loadId);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }

                // The error code is broadcast even when the local fallback was applied.
                sendBroadcast("AcceptLoad", error);
            }
        };
        loadServiceInterface.loadAccept(sessionInterface.getToken(), dalsatoDate,
                loadId, delegate);
    }

    /**
     * Submits the decline of the load specified on the request and delete it locally.
     * Sends a broadcast with a notification indicating the success of the operation.
     *
     * @param loadId Valid load identifier.
     */
    @Override
    public void postLoadDecline(final long loadId, @NonNull final DeclineValues declineValue) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        // The decline reason is captured before the request so the body is built from the values
        // passed in.
        DeclineReasonBody declineBody = new DeclineReasonBody(declineValue.reasonId, declineValue
                .details);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoads) {
                updatesProcessed = true;

                // A declined load is removed everywhere: updates, pending load, model and
                // in-memory list.
                removeLoadFromUpdates(loadId);
                pendingLoad = null;
                modelInterface.deleteLoad(loadId);
                removeLoadFromLoads(loadId);
                sendBroadcast("DeclineLoad", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                // Error 3001 applies the same local removal as success, but listeners still
                // receive the error code.
                if (error == ErrorCodes.Offline) {
                    removeLoadFromUpdates(loadId);
                    pendingLoad = null;
                    modelInterface.deleteLoad(loadId);
                    removeLoadFromLoads(loadId);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }

                sendBroadcast("DeclineLoad", error);
            }
        };

        loadServiceInterface.loadDecline(sessionInterface.getToken(), dalsatoDate, loadId,
                declineBody, delegate);
    }

    /**
     * Calls the endpoint for canceled load acknowledgement to remove it locally.
     *
     * @param loadId Valid load identifier.
     */
    @Override
    public void postLoadCancellationAck(final long loadId) {
        Date now = new Date();

        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoads) {
                updatesProcessed = true;

                // On success the cancelled load is removed everywhere: updates, pending load,
                // model and in-memory list, as in the 3001 branch.
                removeLoadFromUpdates(loadId);
                pendingLoad = null;
                modelInterface.deleteLoad(loadId);
                removeLoadFromLoads(loadId);
                sendBroadcast("AcknowledgeCancelLoad", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.Offline) {
                    removeLoadFromUpdates(loadId);
                    pendingLoad = null;
                    modelInterface.deleteLoad(loadId);
                    removeLoadFromLoads(loadId);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }

                sendBroadcast("AcknowledgeCancelLoad", error);
            }
        };

        loadServiceInterface.loadCancellationAck(sessionInterface.getToken(), dalsatoDate,
                loadId, delegate);
    }

    /**
     * Calls the endpoint for transferred load acknowledgement to remove it locally.
     *
     * @param loadId Valid load identifier.
     */
    @Override
    public void postLoadReassignmentAck(final long loadId) {
        Date now = new Date();

        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String rawLoads) {
                updatesProcessed = true;

                removeLoadFromUpdates(loadId);
                pendingLoad = null;
                modelInterface.deleteLoad(loadId);
                removeLoadFromLoads(loadId);
                sendBroadcast("AcknowledgeReassignedLoad", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.Offline) {
                    removeLoadFromUpdates(loadId);
                    pendingLoad = null;
                    modelInterface.deleteLoad(loadId);
                    removeLoadFromLoads(loadId);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }

                sendBroadcast("AcknowledgeReassignedLoad", error);
            }
        };

        loadServiceInterface.loadReAssignmentAck(sessionInterface.getToken(), dalsatoDate, loadId,
                delegate);
    }

    /**
     * Requests from the server the complete list of loads assigned to the driver and updates the
     * local ones with the actual received.
     */
    @Override
    public void requestAllLoadsOfDriver() {
        Date now = new Date();
        final String dalsatoDate = DateFormat.format(now);

        loadServiceInterface.loads(sessionInterface.getToken(), dalsatoDate, new
                ServiceBrokerDelegate() {
                    @Override
                    public void notifyRequestSuccess(String rawLoads) {
                        // Only accepted, non-cancelled loads are kept, and the persisted model is
                        // wiped and rewritten from that filtered set.
                        Load[] arrayOfLoads = new Gson().fromJson(rawLoads, Load[].class);
                        List<Load> fetchedLoads = Arrays.asList(arrayOfLoads);

                        loads.clear();
                        loads.addAll(getLoadsAssigned(fetchedLoads));

                        modelInterface.deleteAllLoads();
                        modelInterface.storeLoads(loads);

                        // Location tracking is notified first so it can recheck
                        // hasLoadsToTrackPosition against the new list.
                        sendBroadcast("LocationTrackingUpdate", 0);
                        sendBroadcast("GetLoads", 0);
                    }

                    @Override
                    public void notifyRequestError(int httpCode) {
                        int error = Errors.getLoadsRequestErrors(httpCode);

                        if (error == ErrorCodes.Offline) {
                            //falls back to the loads kept in the persisted model
                            loads.clear();
                            loads.addAll(modelInterface.retrieveLoads());
                            sendBroadcast("LocationTrackingUpdate", 0);
                            sendBroadcast("GetLoads", 0);
                        } else {
                            if (error == ErrorCodes.TokenExpired) {
                                sessionInterface.logout();
                            }
                            sendBroadcast("GetLoads", error);
                        }
                    }
                });
    }

    /**
     * Sets the device's current date and time as the load's started at, the operation is requested
     * from the server.
     *
     * @param loadId A valid load identifier.
     */
    @Override
    public void postSetLoadStarted(final long loadId) {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String loadJson) {
                Load updatedLoad = new Gson().fromJson(loadJson, Load.class);
                updateStartedAt(updatedLoad);
                modelInterface.updateStartedAt(loadId, updatedLoad.startedAt);
                sendBroadcast("LocationTrackingUpdate", 0);
                sendBroadcast("LoadSetStarted", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);
                // On error 3001 the start is recorded locally with a fresh device time instead of
                // the server's value.
                if (error == ErrorCodes.Offline) {
                    Date now = new Date();
                    String dalsatoDate = DateFormat.format(now);
                    updateStartedAt(loadId, dalsatoDate);
                    modelInterface.updateStartedAt(loadId, dalsatoDate);
                    sendBroadcast("LocationTrackingUpdate", 0);
                    sendBroadcast("LoadSetStarted", 0);
                } else {
                    if (error == ErrorCodes.TokenExpired) {
                        sessionInterface.logout();
                    }
                    sendBroadcast("LoadSetStarted", error);
                }
            }
        };

        loadServiceInterface.loadsSetStarted(sessionInterface.getToken(), dalsatoDate, loadId,
                delegate);
    }

    /**
     * Sets the device's current date and time as the load's finished at, the operation is requested
     * from the server.
     */
    @Override
    public void postSetLoadFinished() {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);
        // Requires an active load; the id is captured now so the callbacks update that load even
        // if the active one changes meanwhile.
        final long activeLoadId = getActiveLoad().id;

        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String loadJson) {
                Load updatedLoad = new Gson().fromJson(loadJson, Load.class);
                updateFinishedAt(activeLoadId, updatedLoad.finishedAt);
                modelInterface.updateFinishedAt(activeLoadId, updatedLoad.finishedAt);
                sendBroadcast("LocationTrackingUpdate", 0);
                sendBroadcast("LoadFinished", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.Offline) {
                    Date now = new Date();
                    String dalsatoDate = DateFormat.format(now);
                    updateFinishedAt(activeLoadId, dalsatoDate);
                    modelInterface.updateFinishedAt(activeLoadId, dalsatoDate);

                    sendBroadcast("LocationTrackingUpdate", 0);
                    sendBroadcast("LoadFinished", 0);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                } else {
                    sendBroadcast("LoadFinished", error);
                }
            }
        };

        loadServiceInterface.loadFinish(sessionInterface.getToken(), dalsatoDate, activeLoadId,
                delegate);
    }

    /**
     * Unsets the started date of the active load and then starts the specified load, the
     * operations are requested from the server.
     *
     * @param loadId A valid load identifier of the load to start.
     */
    @Override
    public void postSwitchActiveLoad(final long loadId) {
        // Requires an active load; its id is captured before the unset request.
        final long activeLoadId = getActiveLoad().id;

        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);

        // The two requests are chained: the new load is started only after the active one was
        // unset, so at most one load is started at a time.
        ServiceBrokerDelegate unsetStartedLoadDelegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String loadJson) {
                Load unStartedLoad = new Gson().fromJson(loadJson, Load.class);
                // The in-memory list takes the unset date from the server, but the model is
                // updated only for the newly started load.
                updateStartedAt(unStartedLoad);

                Date now = new Date();
                String dalsatoDate = DateFormat.format(now);

                ServiceBrokerDelegate setStartedLoadDelegate = new ServiceBrokerDelegate() {
                    @Override
                    public void notifyRequestSuccess(String loadStartedJson) {
                        Load startedLoad = new Gson().fromJson(loadStartedJson, Load.class);
                        updateStartedAt(startedLoad);
                        modelInterface.updateStartedAt(loadId, startedLoad.startedAt);
                        switchLoad = false;
                        sendBroadcast("LocationTrackingUpdate", 0);
                        sendBroadcast("LoadSwitch", 0);
                    }

                    @Override
                    public void notifyRequestError(int httpCode) {
                        int error = Errors.getLoadsRequestErrors(httpCode);
                        if (error == ErrorCodes.TokenExpired) {
                            sessionInterface.logout();
                        }
                        sendBroadcast("LoadSwitch", error);
                    }
                };

                loadServiceInterface.loadsSetStarted(sessionInterface.getToken(), dalsatoDate,
                        loadId, setStartedLoadDelegate);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);
                // On error 3001 both steps are applied locally: the active load is unset and the
                // target load started with the device time.
                if (error == ErrorCodes.Offline) {
                    Date now = new Date();
                    String dalsatoDate = DateFormat.format(now);

                    updateStartedAt(activeLoadId, null);
                    modelInterface.updateStartedAt(activeLoadId, null);
                    updateStartedAt(loadId, dalsatoDate);
                    modelInterface.updateStartedAt(loadId, dalsatoDate);
                    switchLoad = false;
                    sendBroadcast("LocationTrackingUpdate", 0);
                    sendBroadcast("LoadSwitch", 0);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                } else {
                    sendBroadcast("LoadSwitch", error);
                }
            }
        };

        loadServiceInterface.loadsSetUnStarted(sessionInterface.getToken(), dalsatoDate,
                activeLoadId, unsetStartedLoadDelegate);
    }

    /**
     * Sets the arrival for a load event specified with the load and event identifiers using the
     * specified date on the server.
     *
     * @param loadId      A valid load identifier.
     * @param sequenceNum A valid sequence number for a event.
     * @param dateTime    A properly formatted date for the server.
     */
    @Override
    public void postLoadEventArrived(final long loadId, final int sequenceNum, @NonNull final
    String dateTime) {
        // The arrival step carries its own timestamp for the request and the driver-chosen arrival
        // time separately.
        EventStepValues stepValues = new EventStepValues();
        stepValues.dalsatoToken = sessionInterface.getToken();
        stepValues.loadId = loadId;
        stepValues.sequenceNum = sequenceNum;
        Date now = new Date();
        stepValues.dalsatoTimeStamp = DateFormat.format(now);
        stepValues.arrivedAt = dateTime;

        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String loadJson) {
                Load updatedLoad = new Gson().fromJson(loadJson, Load.class);
                // Events are sorted before the load replaces the local copy, so getEvent and later
                // readers see them in order.
                updatedLoad.sortEvents();

                replaceLoadinList(updatedLoad);

                // The model receives the arrival time as returned by the server, not the one that
                // was sent.
                modelInterface.loadEventArrived(loadId, sequenceNum, updatedLoad.getEvent
                        (sequenceNum).arrivedAt);

                sendBroadcast("LocationTrackingUpdate", 0);
                sendBroadcast("LoadEventArrived", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.Offline) {
                    // On error 3001 the arrival time given by the caller is applied locally and
                    // reported as success.
                    loadEventArrived(loadId, sequenceNum, dateTime);
                    modelInterface.loadEventArrived(loadId, sequenceNum, dateTime);
                    sendBroadcast("LocationTrackingUpdate", 0);
                    sendBroadcast("LoadEventArrived", 0);
                } else {
                    if (error == ErrorCodes.TokenExpired) {
                        sessionInterface.logout();
                    }
                    sendBroadcast("LoadEventArrived", error);
                }
            }
        };

        loadServiceInterface.loadsEventsArrived(stepValues, delegate);
    }

    /**
     * Sets the departure for a load event specified by the load id and the sequence number using
     * the specified date on the server.
     *
     * @param loadId      A valid load identifier.
     * @param sequenceNum A valid sequence number for a event.
     * @param dateTime    A properly formatted date for the server.
     */
    @Override
    public void postLoadEventDeparted(final long loadId, final int sequenceNum, @NonNull final
    String dateTime) {
        EventStepValues stepValues = new EventStepValues();
        stepValues.dalsatoToken = sessionInterface.getToken();
        stepValues.loadId = loadId;
        stepValues.sequenceNum = sequenceNum;
        Date now = new Date();
        stepValues.dalsatoTimeStamp = DateFormat.format(now);
        stepValues.departedAt = dateTime;

        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {
            @Override
            public void notifyRequestSuccess(String loadJson) {
                Load updatedLoad = new Gson().fromJson(loadJson, Load.class);
                // Same ordering as for arrivals: sort, replace locally, then persist the server's
                // departure time.
                updatedLoad.sortEvents();

                replaceLoadinList(updatedLoad);

                modelInterface.loadEventDeparted(loadId, sequenceNum, updatedLoad.getEvent
                        (sequenceNum).departedAt);

                sendBroadcast("LocationTrackingUpdate", 0);
                sendBroadcast("LoadEventDeparted", 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.Offline) {
                    // On error 3001 the given departure time is applied locally and reported as
                    // success.
                    loadEventDeparted(loadId, sequenceNum, dateTime);
                    modelInterface.loadEventDeparted(loadId, sequenceNum, dateTime);
                    sendBroadcast("LocationTrackingUpdate", 0);
                    sendBroadcast("LoadEventDeparted", 0);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                    sendBroadcast("LoadEventDeparted", error);
                } else {
                    sendBroadcast("LoadEventDeparted", error);
                }
            }
        };

        loadServiceInterface.loadsEventsDeparted(stepValues, delegate);
    }

    /**
     * Submits a problem for the load, first submits the critical alert and then it submits the
     * photographic evidence if present.
     *
     * @param criticalAlertValues The values describing the problem.
     */
    @Override
    public void postLoadCriticalAlertCreate(@NonNull final CriticalAlertValues
                                                    criticalAlertValues) {
        CriticalAlertBody criticalAlertBody = new CriticalAlertBody();
        criticalAlertBody.loadId = criticalAlertValues.loadId;
        criticalAlertBody.comments = criticalAlertValues.comments;
        criticalAlertBody.completeAssignment = criticalAlertValues.completeAssignment;
        criticalAlertBody.lat = criticalAlertValues.lat;
        criticalAlertBody.lon = criticalAlertValues.lon;
        Date now = new Date();
        criticalAlertBody.createdDate = DateFormat.format(now);

        LoadsServiceDelegate delegate = new LoadsServiceDelegate() {
            @Override
            public void notifyRequestLoadsSuccess(String loadsJson) {
                CriticalAlert criticalAlert = new Gson().fromJson(loadsJson, CriticalAlert.class);
                // The values are kept in a field so the chained image and submit requests can read
                // the alert id and remaining photos.
                localCriticalAlertValues = criticalAlertValues;
                localCriticalAlertValues.criticalAlertId = criticalAlert.id;
                sessionInterface.setCriticalAlertId(criticalAlert.id);

                // With no photos the alert is submitted right away; otherwise photos are uploaded
                // first and submission follows the last one.
                if (localCriticalAlertValues.problemPhotos.size() == 0) {
                    postLoadCriticalAlertSubmit();
                } else {
                    postLoadCriticalAlertAddImage();
                }
            }

            @Override
            public void notifyRequestLoadsError(int httpCode) {
                localCriticalAlertValues = null;
                int error = Errors.getLoadsRequestErrors(httpCode);

                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("LoadCriticalAlertSubmit", error);
            }
        };
        loadServiceInterface.loadCriticalAlert(sessionInterface.getToken(),
                criticalAlertBody.createdDate, criticalAlertBody, delegate);
    }

    /**
     * Completes the submission of a problem for the active load using the critical alert id
     * stored in the session and the photographic evidence read from file storage.
     *
     * @param problemPhotos The photos of the problem.
     */
    @Override
    public void postLoadCriticalAlertAddImageFromStorage(@NonNull ArrayList<ProblemPhoto>
                                                                 problemPhotos) {
        // When an earlier photo upload was under way a fresh values object is created; otherwise
        // the existing field is reused and must be non-null.
        if (sessionInterface.isUploadingProblemPhotos()) {
            localCriticalAlertValues = new CriticalAlertValues();
        }
        // Uses the active load, so an active load must exist.
        localCriticalAlertValues.loadId = getActiveLoad().id;
        localCriticalAlertValues.criticalAlertId = sessionInterface.getCriticalAlertId();
        localCriticalAlertValues.problemPhotos = problemPhotos;

        // The photos left are sent to the stored alert, which is submitted after the last one.
        if (problemPhotos.size() == 0) {
            sessionInterface.setUploadingProblemPhotosFinished();
            postLoadCriticalAlertSubmit();
        } else {
            postLoadCriticalAlertAddImage();
        }
    }

    /**
     * Submits the photographic evidence for the problem submitted while there are remaining
     * images to upload, one image at a time.
     */
    private void postLoadCriticalAlertAddImage() {
        // The session flag records that uploads began so an interrupted run can be detected via
        // wasUploadingProblemPhotos.
        sessionInterface.setUploadingProblemPhotosStarted();
        CriticalAlertImageBody criticalAlertImageBody = new CriticalAlertImageBody();
        criticalAlertImageBody.loadId = localCriticalAlertValues.loadId;
        criticalAlertImageBody.criticalAlertId = localCriticalAlertValues.criticalAlertId;
        // Always uploads the head of the list; it is removed only after success, so a failure
        // leaves it first.
        criticalAlertImageBody.fileName = localCriticalAlertValues.problemPhotos.get(0)
                .getFilename();
        criticalAlertImageBody.path = localCriticalAlertValues.problemPhotos.get(0).getPath();
        Date now = new Date();

        LoadsServiceDelegate delegate = new LoadsServiceDelegate() {
            @Override
            public void notifyRequestLoadsSuccess(String loadsJson) {
                // Each success drops the uploaded photo and recurses until the list is empty, then
                // clears the session flag and submits.
                localCriticalAlertValues.problemPhotos.remove(0);
                if (localCriticalAlertValues.problemPhotos.size() == 0) {
                    sessionInterface.setUploadingProblemPhotosFinished();
                    postLoadCriticalAlertSubmit();
                } else {
                    postLoadCriticalAlertAddImage();
                }
            }

            @Override
            public void notifyRequestLoadsError(int httpCode) {
                // A failed upload discards the in-memory values, so the remaining photos are no
                // longer reachable here.
                localCriticalAlertValues = null;
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("LoadCriticalAlertSubmit", error);
            }
        };

        loadServiceInterface.loadCriticalAlertAddImage(sessionInterface.getToken(),
                DateFormat.format(now),
                criticalAlertImageBody, delegate);
    }

    /**
     * Completes the submission for a problem to the server.
     */
    private void postLoadCriticalAlertSubmit() {
        Date now = new Date();

        LoadsServiceDelegate delegate = new LoadsServiceDelegate() {
            @Override
            public void notifyRequestLoadsSuccess(String loadsJson) {
                // The values are cleared on both outcomes, ending this alert's chain.
                localCriticalAlertValues = null;
                sendBroadcast("LoadCriticalAlertSubmit", 0);
            }

            @Override
            public void notifyRequestLoadsError(int httpCode) {
                localCriticalAlertValues = null;
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                }
                sendBroadcast("LoadCriticalAlertSubmit", error);
            }
        };

        loadServiceInterface.loadCriticalAlertSubmit(sessionInterface.getToken(), DateFormat
                        .format(now),
                localCriticalAlertValues.loadId, localCriticalAlertValues.criticalAlertId,
                delegate);
    }

    /**
     * Requests an update to the documents uploaded for each load so they are visible in the
     * interface.
     */
    @Override
    public void requestLoadsToUpdateDocsUploaded() {
        Date now = new Date();
        String dalsatoDate = DateFormat.format(now);

        ServiceBrokerDelegate delegate = new ServiceBrokerDelegate() {

            @Override
            public void notifyRequestSuccess(String rawLoads) {
                Load[] arrayOfLoads = new Gson().fromJson(rawLoads, Load[].class);
                List<Load> fetchedLoads = Arrays.asList(arrayOfLoads);
                // Only documents of loads already present locally are replaced; other fetched
                // loads are ignored.
                updateLoadDocuments(fetchedLoads);

                modelInterface.updateLoadDocuments(fetchedLoads);

                // Error 3001 is reported as success with no change to the documents.
                sendBroadcast(NotificationsIds.LOAD_DOCUMENTS_UPDATED, 0);
            }

            @Override
            public void notifyRequestError(int httpCode) {
                int error = Errors.getLoadsRequestErrors(httpCode);
                if (error == ErrorCodes.Offline) {
                    sendBroadcast(NotificationsIds.LOAD_DOCUMENTS_UPDATED, 0);
                } else if (error == ErrorCodes.TokenExpired) {
                    sessionInterface.logout();
                    sendBroadcast(NotificationsIds.LOAD_DOCUMENTS_UPDATED, error);
                } else {
                    sendBroadcast(NotificationsIds.LOAD_DOCUMENTS_UPDATED, error);
                }
            }
        };

        loadServiceInterface.loads(sessionInterface.getToken(), dalsatoDate, delegate);
    }

    /**
     * Replaces the documents of each local load with the documents of the fetched load with the
     * same id.
     *
     * @param fetchedLoads Loads fetched from the server.
     */
    private void updateLoadDocuments(List<Load> fetchedLoads) {
        for (Load l : fetchedLoads) {
            Load updatedLoad = getLoadById(l.id);
            if (updatedLoad != null) {
                updatedLoad.loadDocuments.clear();
                updatedLoad.loadDocuments.addAll(l.loadDocuments);
            }
        }
    }

    /**
     * Replaces the documents of a specific local load with one entry per page of the given
     * documents.
     */
    @Override
    public void addLoadDocuments(long id, ArrayList<Document> documents) {
        // getLoadById never returns null; for an unknown id the documents go into a throwaway new
        // Load.
        Load l = getLoadById(id);
        l.loadDocuments.clear();

        for (Document doc : documents) {
            for (Page newPage : doc.getPages()) {
                LoadDocument ld = new LoadDocument();
                ld.loadId = id;
                ld.documentType = MappingUtils.getDocumentTypeForUpload(context,
                        doc.getDocumentType());
                // One entry is added per page, so a document of three pages yields three entries
                // with pages "1", "2", "3".
                ld.page = String.valueOf(newPage.getPageNum());
                l.loadDocuments.add(ld);
            }
        }
    }

    /**
     * Used to detect cases when array of loads has been populated.
     *
     * @return true if there are one or more elements in the array and false if there are none.
     */
    @Override
    public boolean hasLoads() {
        return loads != null && loads.size() > 0;
    }

    private void addLoadDocuments(List<Load> fetchedLoads) {
        for (Load l : fetchedLoads) {
            Load updatedLoad = getLoadById(l.id);
            if (updatedLoad != null) {
                updatedLoad.loadDocuments.clear();
                updatedLoad.loadDocuments.addAll(l.loadDocuments);
            }
        }
    }

    /**
     * Sends a broadcast to multicasting to information processing callers using a notification
     * identifier and an error.
     *
     * @param notificationsIdentifier A constant for a notification.
     * @param error                   The identifier for an error.
     */
    private void sendBroadcast(String notificationsIdentifier, int error) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(notificationsIdentifier);
        // Every broadcast carries the error code, 0 meaning success.
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filters the loads fetched from the server, keeping only the ones that have been accepted
     * and not canceled.
     *
     * @param fetchedLoads Loads fetched from the server.
     */
    @Override
    public List<Load> getLoadsAssigned(@NonNull List<Load> fetchedLoads) {
        List<Load> filtered = new ArrayList<>(0);
        for (Load l : fetchedLoads) {
            if (l.isAccepted() && !l.isCancelled()) {
                filtered.add(l);
                Log.d(TAG, "Assigned load " + l.id);
            }
        }
        return filtered;
    }

    /**
     * Used to notify if there are any loads in the loads assigned to the driver that:
     * - has not been canceled
     * - has not been finished
     *
     * @return True when there are loads for the driver that have not been canceled neither
     * finished.
     */
    @Override
    public boolean hasLoadsToTrackPosition() {
        // True as soon as one loaded, unfinished and uncancelled load is found.
        boolean hasLoadsToTrackLocation = false;

        for (Load l : loads) {
            if (isUncompletedLoad(l)) {
                hasLoadsToTrackLocation = true;
                break;
            }
        }

        return hasLoadsToTrackLocation;
    }

    @Override
    public ArrayList<Load> getLoadsToTrackPosition() {
        return getLoadsUnCompleted();
    }

    /**
     * Filters the local loads list for the ones that are still uncompleted according to the status.
     *
     * @return List of uncompleted loads.
     */
    public ArrayList<Load> getLoadsUnCompleted() {
        ArrayList<Load> filtered = new ArrayList<>(0);
        for (Load l : loads) {
            if (isUncompletedLoad(l)) {
                l.sortEvents();
                filtered.add(l);
            }
        }
        return filtered;
    }

    /**
     * Filters the local loads list for the ones that are still uncompleted according to the status,
     * where the active load is inserted first into another list of loads that are filtered
     * uncompleted and ordered by the earliest date of the load.
     *
     * @return List of uncompleted loads with the active load placed first.
     */
    @Override
    public ArrayList<Load> getLoadsUnCompletedSorted() {
        // The active load is put first; the rest are ordered by the earliest date of their first
        // event, oldest first.
        ArrayList<Load> filtered = new ArrayList<>(0);
        ArrayList<Load> finalList = new ArrayList<>(0);
        for (Load l : loads) {
            if (isUncompletedLoad(l)) {
                l.sortEvents();
                if (l.isActiveLoad()) {
                    finalList.add(l);
                } else {
                    filtered.add(l);
                }
            }
        }
        if (filtered != null) {
            Collections.sort(filtered, new Comparator<Load>() {
                @Override
                public int compare(Load load, Load t1) {
                    // The comparator returns -1, 1 or 0 from two compareDate calls, so equal dates
                    // keep their relative order in the stable sort.
                    return FormattingUtils.compareDate(load.getFirstEventEarliestDate(),
                            t1.getFirstEventEarliestDate()) ? -1 : FormattingUtils
                            .compareDate
                            (t1.getFirstEventEarliestDate(), load.getFirstEventEarliestDate())
                            ? 1 : 0;
                }
            });
        }
        finalList.addAll(filtered);

        return finalList;
    }

    /**
     * Check whether or not the load is uncompleted.
     *
     * @param l A valid load.
     * @return True when load's finished at is null and it is not cancelled.
     */
    private boolean isUncompletedLoad(Load l) {
        // A load counts as uncompleted only while it has no finished time and is not cancelled.
        return l.finishedAt == null && !l.cancelled;
    }

    /**
     * Check if the load is completed.
     *
     * @param l A valid load.
     * @return True when the load's finished at is not null.
     */
    private boolean isCompletedLoad(Load l) {
        return l.finishedAt != null;
    }

    /**
     * Returns the list of completed loads.
     *
     * @return ArrayList of loads that are completed.
     */
    @Override
    public ArrayList<Load> getLoadsCompleted() {
        ArrayList<Load> filtered = new ArrayList<>(0);
        for (Load l : loads) {
            if (isCompletedLoad(l)) {
                l.sortEvents();
                if (l.finishedAt == null) {
                    l.finishedAt = l.getLastEvent().departedAt;
                }
                filtered.add(l);
            }
        }
        Collections.sort(filtered, new Comparator<Load>() {
            @Override
            public int compare(Load load, Load t1) {
                // Completed loads are ordered by finished time with the earlier one first.
                return FormattingUtils.compareDate(load.finishedAt, t1.finishedAt) ? 1
                        : FormattingUtils.compareDate(t1.finishedAt, load.finishedAt) ? -1 : 0;
            }
        });
        return filtered;
    }

    /**
     * Returns an ArrayList with all loadDocuments for a specific load.
     */
    @Override
    public ArrayList<LoadDocument> getLoadDocuments(long loadId) {
        ArrayList<LoadDocument> filtered = new ArrayList<>(0);
        // An unknown id yields an empty list because getLoadById returns a new empty Load.
        Load load = getLoadById(loadId);
        for (LoadDocument ld : load.loadDocuments) {
            filtered.add(ld);
        }
        return filtered;
    }

    /**
     * Returns the load with the specified id and sorts its events.
     *
     * @param loadId A valid load id.
     * @return A single load that matches the load id, or a new empty load if there is none.
     */
    @Override
    public Load getLoadById(long loadId) {
        // A new empty Load is returned when no id matches, so callers get an object, never null.
        Load filtered = new Load();

        for (Load l : loads) {
            if (l.id == loadId) {
                filtered = l;
                break;
            }
        }

        filtered.sortEvents();
        return filtered;
    }

    /**
     * Returns the active load if there is one, otherwise the only load if there is exactly one,
     * otherwise null.
     *
     * @return The active load if it is available otherwise the single load if there is only one.
     */
    @Override
    public Load getLoadForDetails() {
        Load filtered = getActiveLoad();
        // With no active load the single load is used only when the list holds exactly one.
        if (filtered == null && loads.size() == 1) {
            filtered = loads.get(0);
        }
        return filtered;
    }

    /**
     * Returns the load that was started, or null if there is no active load.
     *
     * @return The active load.
     */
    @Override
    public Load getActiveLoad() {
        Load filtered = null;
        for (Load l : loads) {
            if (l.isActiveLoad()) {
                filtered = l;
                break;
            }
        }
        if (filtered != null) {
            filtered.sortEvents();
        }
        return filtered;
    }

    /**
     * Returns the load last selected with setCurrentLoad.
     */
    @Override
    public Load getCurrentLoad() {
        return currentLoad;
    }

    /**
     * Sets the current load to the local load with the specified id, if present.
     *
     * @param loadId A valid load identifier.
     */
    @Override
    public void setCurrentLoad(@NonNull long loadId) {
        // An unknown id leaves the current load unchanged.
        for (Load l : loads) {
            if (l.id == loadId) {
                currentLoad = l;
                break;
            }
        }
    }

    /**
     * Returns the accepted load pending to be started.
     *
     * @return The accepted load not yet started when it is the only one, otherwise null.
     */
    @Override
    public Load getLoadToBeStarted() {
        Load toBeStarted = null;
        // A load is returned only when exactly one accepted, not started load exists; with two or
        // more this gives null.
        if (hasLoadToBeStarted()) {
            for (Load l : loads) {
                if (l.isAcceptedNotStarted()) {
                    toBeStarted = l;
                    break;
                }
            }
            toBeStarted.sortEvents();
        }
        return toBeStarted;
    }

    /**
     * Replaces the local load having the same id with the given one.
     *
     * @param newLoad The load to put in the list.
     * @return True if the replacement was successful.
     */
    private boolean replaceLoadinList(@NonNull Load newLoad) {
        int toBeRemovedIdx = -1;
        for (Load l : loads) {
            if (l.id == newLoad.id) {
                toBeRemovedIdx = loads.indexOf(l);
                break;
            }
        }
        if (toBeRemovedIdx != -1) {
            // The replacement is appended at the end, so the load's position in the list changes.
            loads.remove(toBeRemovedIdx);
            loads.add(newLoad);
        }
        return toBeRemovedIdx != -1;
    }

    /**
     * Copies the started date of the given load to the local load with the same id.
     *
     * @param newLoad The load holding the started date.
     * @return True if the replacement was successful.
     */
    private boolean updateStartedAt(@NonNull Load newLoad) {
        boolean updateSuccessful = false;
        for (int x = 0; x < loads.size(); x++) {
            if (loads.get(x).id == newLoad.id) {
                loads.get(x).startedAt = newLoad.startedAt;
                updateSuccessful = true;
                break;
            }
        }
        return updateSuccessful;
    }

    /**
     * Copies the finished date of the given load to the local load with the same id.
     *
     * @param newLoad The load holding the finished date.
     * @return True if the replacement was successful.
     */
    private boolean updateFinishedAt(@NonNull Load newLoad) {
        boolean updateSuccessful = false;
        for (int x = 0; x < loads.size(); x++) {
            if (loads.get(x).id == newLoad.id) {
                loads.get(x).finishedAt = newLoad.finishedAt;
                updateSuccessful = true;
                break;
            }
        }
        return updateSuccessful;
    }

    /**
     * Checks out if there is an active load.
     *
     * @return True if there is a load that has started only.
     */
    @Override
    public boolean hasActiveLoad() {
        boolean hasActive = false;
        for (Load l : loads) {
            if (l.isActiveLoad()) {
                hasActive = true;
                break;
            }
        }
        return hasActive;
    }

    /**
     * Checks out if there is an initiated active load, started and not finished.
     *
     * @return True if there is a load that has started and not ended.
     */
    @Override
    public boolean hasInitiatedLoad() {
        boolean hasInitiated = false;
        for (Load l : loads) {
            if (l.isActiveLoad() && l.isInitedLoad()) {
                hasInitiated = true;
                break;
            }
        }
        return hasInitiated;
    }

    /**
     * Notifies when there is one or more loads waiting approval from the driver to create a UI
     * accordingly.
     *
     * @return True when there are one or more updates.
     */
    @Override
    public boolean hasLoadUpdates() {
        // Counts updates waiting for the driver, whatever their type.
        return loadUpdates.size() > 0;
    }

    /**
     * Notifies when updates were processed as feedback, notifies when POST request was success.
     *
     * @return True when there has been one or more updates successfully processed.
     */
    @Override
    public boolean hasLoadUpdatesProcessed() {
        return updatesProcessed;
    }

    /**
     * Resets the flag indicating that load updates were processed.
     */
    @Override
    public void resetLoadUpdatesProcessed() {
        updatesProcessed = false;
    }

    /**
     * Checks out if there is a load waiting for approval from the driver.
     *
     * @return True while there is an updated load waiting for user approval.
     */
    @Override
    public boolean hasPendingLoad() {
        return pendingLoad != null;
    }

    @Override
    public Load getPendingLoad() {
        return pendingLoad;
    }

    /**
     * Verifies if the first load update is a cancellation.
     *
     * @return True if the top load updates is canceled.
     */
    @Override
    public boolean isFirstLoadUpdateTypeCancellation() {
        return loadUpdates != null && loadUpdates.size() > 0 && loadUpdates.get(0)
                .isCancellation();
    }

    /**
     * Verifies if the first load update is a transfer between drivers.
     *
     * @return True if the top load updates is transferred.
     */
    @Override
    public boolean isFirstLoadUpdateTypeTransfer() {
        return loadUpdates != null && loadUpdates.size() > 0 && loadUpdates.get(0).isTransfer();
    }

    /**
     * Verifies if the first load update is a retender.
     *
     * @return True when the top load updates type is retender.
     */
    @Override
    public boolean isFirstLoadUpdateTypeRetender() {
        return loadUpdates != null && loadUpdates.size() > 0 && loadUpdates.get(0).isRetender();
    }

    /**
     * Checks out if the top load update is a new assignment to the driver.
     *
     * @return True when the top load updates type is new assignment.
     */
    @Override
    public boolean isFirstLoadUpdateTypeNewAssignment() {
        return loadUpdates != null && loadUpdates.size() > 0 && loadUpdates.get(0)
                .isNewAssignment();
    }

    /**
     * Checks out if the top load update is an update of a load of the driver.
     *
     * @return True when the top load updates type is updated.
     */
    @Override
    public boolean isFirstLoadUpdateTypeUpdated() {
        return loadUpdates != null && loadUpdates.size() > 0 && loadUpdates.get(0).isUpdated();
    }

    /**
     * Provides the id for the first load update in the list so it can be loaded to be displayed in
     * the UI.
     *
     * @return A valid load identifier.
     */
    @Override
    public long getFirstLoadUpdateId() {
        // Requires at least one update; callers check hasLoadUpdates first.
        return loadUpdates.get(0).loadId;
    }

    /**
     * Iterates to find the load update with this specific id and removes it.
     *
     * @param loadId A valid load identifier.
     */
    @Override
    public void removeLoadFromUpdates(long loadId) {
        Iterator<LoadUpdate> it = loadUpdates.iterator();
        while (it.hasNext()) {
            LoadUpdate loadUpdate = it.next();
            if (loadUpdate.loadId == loadId) {
                // Only the first update for the id is removed.
                it.remove();
                break;
            }
        }
    }

    /**
     * Iterates to find the load with this specific load id and removes it.
     *
     * @param loadId A valid load identifier to be removed from list.
     */
    public void removeLoadFromLoads(long loadId) {
        Iterator<Load> it = loads.iterator();
        while (it.hasNext()) {
            Load load = it.next();
            if (load.id == loadId) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Makes use of the Collections class to sort the list.
     */
    private void sortLoadUpdates() {
        // Relies on LoadUpdate's natural ordering, which puts the update handled next at index 0.
        Collections.sort(loadUpdates);
    }

    /**
     * Returns true when there is only one load with the filters: has been assigned not cancelled
     * and not started.
     *
     * @return Whether or not there is one load that can be started.
     */
    @Override
    public boolean hasLoadToBeStarted() {
        // Exactly one such load is required; zero or several return false.
        return acceptedLoadsCount() == 1;
    }

    /**
     * Returns the number of loads matching the filters have been assigned and are not cancelled
     * and have not been started.
     *
     * @return Total loads still accepted to be started on.
     */
    private int acceptedLoadsCount() {
        int acceptedCount = 0;
        for (Load l : loads) {
            if (l.isAcceptedNotStarted()) {
                acceptedCount++;
            }
        }
        return acceptedCount;
    }

    /**
     * Checks out to determine whether or not the switch loads menu option should be shown.
     *
     * @return Flag indicating an accepted load starts earlier than the active load.
     */
    @Override
    public boolean hasSwitchLoad() {
        return switchLoad;
    }

    /**
     * Notify if there are any pending notifications that must be processed.
     *
     * @return Whether or not there are pending notifications that must be processed.
     */
    public boolean hasPendingNotifications() {
        return notificationsInterface.hasPendingNotifications();
    }

    /**
     * Flag indicating if the device is registered.
     *
     * @return True if the device is currently registered to push notifications.
     */
    @Override
    public boolean isRegisteredDevice() {
        return sessionInterface.isRegisteredToPushNotifications();
    }

    @Override
    public boolean wasUploadingProblemPhotos() {
        return sessionInterface.isUploadingProblemPhotos();
    }

    private boolean updateStartedAt(long loadId, String startedAt) {
        boolean updateSuccessful = false;
        for (int x = 0; x < loads.size(); x++) {
            if (loads.get(x).id == loadId) {
                loads.get(x).startedAt = startedAt;
                updateSuccessful = true;
                break;
            }
        }
        return updateSuccessful;
    }

    private boolean updateFinishedAt(long loadId, String finished) {
        boolean updateSuccessful = false;
        for (int x = 0; x < loads.size(); x++) {
            if (loads.get(x).id == loadId) {
                loads.get(x).finishedAt = finished;
                updateSuccessful = true;
                break;
            }
        }
        return updateSuccessful;
    }

    private void loadEventArrived(long loadId, int sequenceNum, String dateTime) {
        Load load = getLoadById(loadId);
        for (LoadEvent le : load.events) {
            if (le.loadId == loadId && le.sequenceNum == sequenceNum) {
                le.arrivedAt = dateTime;
            }
        }
    }

    private void loadEventDeparted(long loadId, int sequenceNum, String dateTime) {
        Load load = getLoadById(loadId);
        for (LoadEvent le : load.events) {
            if (le.loadId == loadId && le.sequenceNum == sequenceNum) {
                le.departedAt = dateTime;
            }
        }
    }

    private void addAcceptedLoadToLoads(Load pendingLoad) {
        boolean found = false;
        // An already present load is only flagged as accepted; an absent one is appended as the
        // pending object itself.
        for (Load l : loads) {
            if (l.id == pendingLoad.id) {
                l.accepted = true;
                found = true;
                break;
            }
        }
        if (!found) {
            loads.add(pendingLoad);
        }
    }
}
