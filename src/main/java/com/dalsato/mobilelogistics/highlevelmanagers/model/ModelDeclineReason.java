/*
 * Persists a named decline reason keyed by a long id, with accessor pairs that read or write the
 * public fields directly. ModelLoad holds no link to this class, only a numeric declineReasonId.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelDeclineReasonRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelDeclineReason extends RealmObject implements ModelDeclineReasonRealmProxyInterface {
    @PrimaryKey
    public long id;

    public String name;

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
}
