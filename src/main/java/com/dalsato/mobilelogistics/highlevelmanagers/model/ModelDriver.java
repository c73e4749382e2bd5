/*
 * Stores a driver's first name, last name and phone as a Realm record keyed by a long id, along
 * with a copy of the loadId. ModelLoad links one driver through its driver field, and each
 * accessor pair reads or writes the matching public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelDriverRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelDriver extends RealmObject implements ModelDriverRealmProxyInterface {
    @PrimaryKey
    public long id;

    /**
     * This is a plain number rather than a Realm link, so deleting or renumbering a load leaves it
     * unchanged.
     */
    public long loadId;
    public String firstName;
    public String lastName;
    public String phone;

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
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
    public long realmGet$loadId() {
        return loadId;
    }

    @Override
    public void realmSet$loadId(long loadId) {
        this.loadId = loadId;
    }
}
