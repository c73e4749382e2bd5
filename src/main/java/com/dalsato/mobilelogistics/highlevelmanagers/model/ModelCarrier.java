/*
 * Stores a carrier's identifier string, name and phone as a Realm record keyed by a long id, along
 * with a copy of the loadId. ModelLoad reaches it through its carrier link, and each accessor pair
 * reads or writes the matching public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelCarrierRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class ModelCarrier extends RealmObject implements ModelCarrierRealmProxyInterface {

    /**
     * The id is both indexed and the primary key. An id that is never set is 0.
     */
    @Index
    @PrimaryKey
    public long id;


    public String mcId;
    public String name;
    public String phone;
    /**
     * This is a plain long, not a link, so it can drift from the id of the load that points here.
     */
    public long loadId;

    @Override
    public String realmGet$mcId() {
        return mcId;
    }

    @Override
    public void realmSet$mcId(String mcId) {
        this.mcId = mcId;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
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
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }
}
