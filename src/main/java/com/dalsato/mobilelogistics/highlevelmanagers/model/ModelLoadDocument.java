/*
 * Stores one document page attached to a load, keyed by a long id, with its type, page text and a
 * copy of the loadId. ModelLoad holds these records in its document list, and each accessor pair
 * reads or writes its public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelLoadDocumentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelLoadDocument extends RealmObject implements ModelLoadDocumentRealmProxyInterface {

    @PrimaryKey
    public long id;

    public String documentType;
    /**
     * page is a String, so it can hold any text, not only a page number.
     */
    public String page;
    public long loadId;


    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public String realmGet$documentType() {
        return documentType;
    }

    @Override
    public void realmSet$documentType(String documentType) {
        this.documentType = documentType;
    }

    @Override
    public String realmGet$page() {
        return page;
    }

    @Override
    public void realmSet$page(String page) {
        this.page = page;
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
