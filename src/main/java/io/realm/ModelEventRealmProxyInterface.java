/*
 * Declares getter and setter pairs for an event on a load: a ModelAddress reference, arrivedAt,
 * departedAt, earliest and latest held as strings, id and loadId as longs, a list of ModelShipment
 * entries, an int sequenceNum and a string type.
 */
package io.realm;

import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelAddress;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelShipment;

public interface ModelEventRealmProxyInterface {
    /**
     * Holds a whole ModelAddress object rather than an address id.
     */
    public ModelAddress realmGet$address();
    public void realmSet$address(ModelAddress address);
    public String realmGet$arrivedAt();
    public void realmSet$arrivedAt(String arrivedAt);
    public String realmGet$departedAt();
    public void realmSet$departedAt(String departedAt);
    public long realmGet$id();
    public void realmSet$id(long id);
    public String realmGet$earliest();
    public void realmSet$earliest(String earliest);
    public String realmGet$latest();
    public void realmSet$latest(String latest);
    public long realmGet$loadId();
    public void realmSet$loadId(long loadId);
    /**
     * Shipments are held as a RealmList, so one event can carry any number of them.
     */
    public RealmList<ModelShipment> realmGet$modelShipmentsList();
    public void realmSet$modelShipmentsList(RealmList<ModelShipment> modelShipmentsList);
    public int realmGet$sequenceNum();
    public void realmSet$sequenceNum(int sequenceNum);
    public String realmGet$type();
    public void realmSet$type(String type);
}
