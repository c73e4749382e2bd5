/*
 * Stores a transportation coordinator's name, phone and email as a Realm record keyed by a long
 * id, along with a copy of the loadId. ModelLoad links one coordinator through
 * modelTransportationCordinator, and each accessor pair reads or writes the public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelTransportationCordinatorRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelTransportationCordinator extends RealmObject
        implements ModelTransportationCordinatorRealmProxyInterface {

    @PrimaryKey
    public long id;

    /**
     * This is a plain number, not a link, so nothing here keeps it equal to the id of the load
     * that points to this record.
     */
    public long loadId;
    public String name;
    public String phone;
    public String email;


    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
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
