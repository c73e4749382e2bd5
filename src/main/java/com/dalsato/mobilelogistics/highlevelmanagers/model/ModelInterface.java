/*
 * Declares the storage contract for loads, decline reasons and packaging types, taking and
 * returning entity classes rather than the Realm model classes. Beyond full store and retrieve,
 * loads get partial updates for accepting, completion, start, finish, documents, and per-event
 * arrival and departure.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.PackagingType;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;

import java.util.List;

public interface ModelInterface {
    void storeLoads(List<Load> loadList);

    void storeDeclineReasons(List<SettingsDeclineReason> declineReasonList);

    void storePackagingTypes(List<PackagingType> packagingTypeList);

    List<Load> retrieveLoads();

    List<SettingsDeclineReason> retrieveDeclineReasons();

    List<PackagingType> retrievePackagingTypes();

    void deleteLoad(long loadId);

    void deleteDeclineReasons();

    void deletePackagingTypes();

    void updateLoad(Load load);

    /**
     * The event is found by its load id and its sequence number within the load.
     */
    void loadEventArrived(long loadId, int sequenceNum, String arrivedAt);

    /**
     * Mirrors loadEventArrived, writing the departure time onto the event matched by load id and
     * sequence number.
     */
    void loadEventDeparted(long loadId, int sequenceNum, String departedAt);

    void storePendingLoad(Load load);

    /**
     * completeDate is passed as a String, like every time value held in the models.
     */
    void completeLoadUpdated(long loadId,String completeDate );

    void acceptLoad(long loadId);

    void deleteAllLoads();

    void updateLoadDocuments(List<Load> loadEntityList);

    void updateStartedAt(long loadId, String startedAt);

    void updateFinishedAt(long loadId, String finishedAt);
}
