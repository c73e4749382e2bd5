/*
 * Holds one postal address as a Realm-persisted record: seven String parts, a long id primary key
 * and a loadId. Each realmGet$/realmSet$ pair implements the Realm proxy interface by reading or
 * writing the matching public field, so an unmanaged instance behaves as a plain bean. ModelEvent
 * reaches an address through its address link.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelAddressRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelAddress extends RealmObject implements ModelAddressRealmProxyInterface {
    /**
     * The id must be unique among stored addresses. A primitive long starts at 0, so two addresses
     * saved without setting an id would collide on key 0.
     */
    @PrimaryKey
    public long id;

    public String addrLine1;
    public String addrLine2;
    public String city;
    public String stateProvince;
    public String postalCode;
    public String countryCode;
    public String specialInstructions;

    /**
     * loadId is a plain number, not a Realm link, so nothing here keeps it matched to a stored
     * load's id.
     */
    public long loadId;

    @Override
    public String realmGet$addrLine1() {
        return addrLine1;
    }

    @Override
    public void realmSet$addrLine1(String addrLine1) {
        this.addrLine1 = addrLine1;
    }

    @Override
    public String realmGet$addrLine2() {
        return addrLine2;
    }

    @Override
    public void realmSet$addrLine2(String addrLine2) {
        this.addrLine2 = addrLine2;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public String realmGet$stateProvince() {
        return stateProvince;
    }

    @Override
    public void realmSet$stateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    @Override
    public String realmGet$postalCode() {
        return postalCode;
    }

    @Override
    public void realmSet$postalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String realmGet$countryCode() {
        return countryCode;
    }

    @Override
    public void realmSet$countryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String realmGet$specialInstructions() {
        return specialInstructions;
    }

    @Override
    public void realmSet$specialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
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
