/*
 * Persists a decline reason with a name and creation and update timestamps, keyed by an indexed
 * long id. The public no-argument constructor lets Realm create instances, and each accessor pair
 * reads or writes its public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelLoadDeclineReasonRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class ModelLoadDeclineReason extends RealmObject implements ModelLoadDeclineReasonRealmProxyInterface {

    @Index
    @PrimaryKey
    public long id;

    @Required
    public String name;
    @Required
    public String createdAt;
    @Required
    public String updatedAt;


    public ModelLoadDeclineReason() {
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
