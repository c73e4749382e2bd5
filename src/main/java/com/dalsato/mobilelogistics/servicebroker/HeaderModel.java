package com.dalsato.mobilelogistics.servicebroker;

import io.realm.HeaderModelRealmProxyInterface;
import io.realm.RealmObject;

/*Esta clase es un modelo generado por realm para contener los headers relacionados con un request por eso lleva el timeStamp como
relacion. 
 */

public class HeaderModel extends RealmObject implements HeaderModelRealmProxyInterface {
    /**
     * BuildRequest sends at most two headers, taken from index 0 and 1 of the list.
     */
    public String name;
    public String value;
    /**
     * Copied from the owning request's timeStamp so RemoveQueueItemFromDB can delete headers by
     * that value.
     */
    public long timeStamp;

    /**
     * Enqueue creates rows with createObject and the setters, not with this constructor.
     */
    public HeaderModel(String Name, String Value){
        name = Name;
        value = Value;
    }

    public HeaderModel(){

    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$timeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
