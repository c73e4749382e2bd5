/*
 * Records one stop of a load as a Realm object: its type, time window bounds, arrival and
 * departure times, its position in the stop order, an address link and a list of shipments.
 * ModelInterface finds an event by loadId together with sequenceNum and writes arrivedAt or
 * departedAt onto it. Each accessor pair reads or writes the matching public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelEventRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelEvent extends RealmObject implements ModelEventRealmProxyInterface {
    @PrimaryKey
    public long id;

    public String type;
    public long loadId;
    /**
     * All four times are Strings, so Realm neither validates nor orders them as dates. Any sort or
     * comparison on them works on the text.
     */
    public String arrivedAt;
    public String departedAt;
    public String earliest;
    public String latest;
    /**
     * sequenceNum is the event's place within its load. Paired with loadId, it is the lookup used
     * by loadEventArrived and loadEventDeparted, so two events of one load that share a number
     * would make that lookup ambiguous.
     */
    public int sequenceNum;
    /**
     * This is a single link, and the address also keeps its own loadId.
     */
    public ModelAddress address;
    public RealmList<ModelShipment> modelShipmentsList;


    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public long realmGet$loadId() {
        return loadId;
    }

    @Override
    public void realmSet$loadId(long loadId) {
        this.loadId = loadId;
    }

    @Override
    public ModelAddress realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(ModelAddress address) {
        this.address = address;
    }

    @Override
    public String realmGet$earliest() {
        return earliest;
    }

    @Override
    public void realmSet$earliest(String earliest) {
        this.earliest = earliest;
    }

    @Override
    public String realmGet$latest() {
        return latest;
    }

    @Override
    public void realmSet$latest(String latest) {
        this.latest = latest;
    }

    @Override
    public int realmGet$sequenceNum() {
        return sequenceNum;
    }

    @Override
    public void realmSet$sequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public String realmGet$arrivedAt() {
        return arrivedAt;
    }

    @Override
    public void realmSet$arrivedAt(String arrivedAt) {
        this.arrivedAt = arrivedAt;
    }

    @Override
    public String realmGet$departedAt() {
        return departedAt;
    }

    @Override
    public void realmSet$departedAt(String departedAt) {
        this.departedAt = departedAt;
    }

    /**
     * The getter returns the typed list the proxy interface declares, so retrieveLoads can iterate
     * the shipments; the setter keeps a raw RealmList.
     */
    @Override
    public RealmList<ModelShipment> realmGet$modelShipmentsList() {
        return modelShipmentsList;
    }

    @Override
    public void realmSet$modelShipmentsList(RealmList modelShipmentsList) {
        this.modelShipmentsList = modelShipmentsList;
    }
}
