package com.dalsato.mobilelogistics.highlevelmanagers.model;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.PackagingType;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;

import java.util.List;

/**
 * Storage contract between the entities package and the Realm model classes in this package.
 */
public interface ModelInterface {
    void storeLoads(List<Load> loadList);

    void storeDeclineReasons(List<SettingsDeclineReason> declineReasonList);

    void storePackagingTypes(List<PackagingType> packagingTypeList);

    List<Load> retrieveLoads();

    List<SettingsDeclineReason> retrieveDeclineReasons();

    List<PackagingType> retrievePackagingTypes();

    /**
     * The parameter is the load's primary key value.
     */
    void deleteLoad(long pk_long);

    void deleteDeclineReasons();

    void deletePackagingTypes();

    void updateLoad(Load load);

    /**
     * loadId is an int here, while every model class stores ids as long. Ids above
     * Integer.MAX_VALUE cannot be passed through this method.
     */
    void loadEventArrived(long eventId, int loadId, String arrivedAt);

    void loadEventDeparted(long eventId, int loadId, String departedAt);

    void storePendingLoad(Load load);

    /**
     * The completion date is passed in as a String, just as the models store it.
     */
    void completeLoadUpdated(long loadId,String completeDate );

    void acceptLoad(long loadId);

    void deleteAllLoads();

    void updateLoadDocuments(List<Load> loadEntityList);

    void updateStartedAt(long loadId, String startedAt);

    void updateFinishedAt(long loadId, String finishedAt);
}
