/*
 * Stores one shipment as a Realm record with its status, quantity and unit, weight and a copy of
 * the loadId. ModelEvent holds these records in its shipment list, and each accessor pair reads or
 * writes the public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelShipmentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelShipment extends RealmObject implements ModelShipmentRealmProxyInterface {
    /**
     * Every numeric field here is a boxed Long, so id, quantity, weight and loadId can be null,
     * unlike the primitive longs in the other models. Callers that unbox them must check for null
     * first.
     */
    @PrimaryKey
    public Long id;

    public String status;
    public Long quantity;
    public String quantityUom;
    public Long weight;
    public Long loadId;

    @Override
    public Long realmGet$weight() {
        return weight;
    }

    @Override
    public void realmSet$weight(Long weight) {
        this.weight = weight;
    }

    @Override
    public String realmGet$quantityUom() {
        return quantityUom;
    }

    @Override
    public void realmSet$quantityUom(String quantityUom) {
        this.quantityUom = quantityUom;
    }

    @Override
    public Long realmGet$quantity() {
        return quantity;
    }

    @Override
    public void realmSet$quantity(Long quantity) {
        this.quantity = quantity;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public Long realmGet$loadId() {
        return loadId;
    }

    @Override
    public void realmSet$loadId(Long loadId) {
        this.loadId = loadId;
    }
}
