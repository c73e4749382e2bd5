/*
 * Contract of the load manager that other managers call. It offers queries about the driver's
 * loads by state (pending, to be started, initiated, active, completed, trackable) and requests
 * that refresh loads from the service. It also covers inspection and removal of queued load
 * updates, and posts that report accept, decline, acknowledgements, arrival and departure events,
 * active-load switches, critical alerts and load documents.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.loads;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.DeclineValues;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadDocument;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhoto;

import java.util.ArrayList;
import java.util.List;

public interface LoadsInterface {

    boolean hasLoads();

    void requestLoadUpdates();

    void removeLoadFromUpdates(long loadId);

    boolean hasLoadUpdates();

    boolean hasLoadUpdatesProcessed();

    void resetLoadUpdatesProcessed();

    void getUpdatesFromNotifications();

    boolean hasPendingLoad();

    boolean hasLoadToBeStarted() ;

    boolean hasInitiatedLoad();

    boolean hasSwitchLoad();

    void setCurrentLoad(@NonNull long currentLoadId);

    Load getLoadForDetails();

    Load getCurrentLoad();

    Load getPendingLoad();

    Load getLoadToBeStarted();

    void requestAllLoadsOfDriver();

    List<Load> getLoadsAssigned(@NonNull List<Load> myLoads) ;

    Load getLoadById(long loadId);

    void postSetLoadStarted(long loadId);

    void postSetLoadFinished();

    /**
     * These five checks and getFirstLoadUpdateId read a single first update; their names match
     * LoadUpdate's predicates for cancellation, new assignment, retender, transfer and updated.
     */
    boolean isFirstLoadUpdateTypeCancellation();

    boolean isFirstLoadUpdateTypeNewAssignment();

    boolean isFirstLoadUpdateTypeRetender();

    boolean isFirstLoadUpdateTypeTransfer();

    boolean isFirstLoadUpdateTypeUpdated();

    long getFirstLoadUpdateId();

    void postLoadAccept(long loadId);

    void postLoadReassignmentAck(long loadId);

    void postLoadCancellationAck(long loadId);

    void postLoadDecline(long loadId, @NonNull DeclineValues body);

    void registerForOfflineDataSynch();

    void postLoadEventArrived(long loadId, int sequenceNum, @NonNull String timestamp);

    void postLoadEventDeparted(long loadId, int sequenceNum, @NonNull String timestamp);

    /**
     * LocationTrackingManager calls this on each tracking broadcast and each start request: true
     * lets location requests start, while false on the broadcast path stops both the requests and
     * the posting task.
     */
    boolean hasLoadsToTrackPosition();

    /**
     * LocationTrackingManager reads this once per timer tick; each Load's id, isActiveLoad,
     * trackingInterval and first-event earliest date feed that load's posting schedule.
     */
    ArrayList<Load> getLoadsToTrackPosition();

    Load getActiveLoad();

    ArrayList<Load> getLoadsUnCompletedSorted();

    void postSwitchActiveLoad(long loadId);

    boolean wasUploadingProblemPhotos();

    void postLoadCriticalAlertAddImageFromStorage(@NonNull ArrayList<ProblemPhoto> photoList);

    /**
     * Takes the CriticalAlertValues holder as the alert body.
     */
    void postLoadCriticalAlertCreate(@NonNull CriticalAlertValues criticalAlertValues);

    boolean hasActiveLoad();

    void addLoadDocuments(long loadId, ArrayList<Document> documents);

    ArrayList<LoadDocument> getLoadDocuments(long loadId);

    boolean isRegisteredDevice();

    ArrayList<Load> getLoadsCompleted();

    void requestLoad(long loadId);

    void requestLoadFromPreviousDriver(long loadId);

    void requestSyncLoadUpdated(long loadId);

    void requestLoadsToUpdateDocsUploaded();
}
