/*
 * Declares getter and setter pairs for a load, the largest record in this set. It mixes plain
 * values, such as flags, quantities, weights, distance, times and text, with references to
 * ModelCarrier, ModelDriver and ModelTransportationCordinator objects. It also holds RealmList
 * collections of ModelEvent and ModelLoadDocument entries. Times such as date, startedAt and
 * finishedAt are strings, not numeric timestamps.
 */
package io.realm;

import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelCarrier;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelDriver;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelLoadDocument;
import com.dalsato.mobilelogistics.highlevelmanagers.model.ModelTransportationCordinator;

public interface ModelLoadRealmProxyInterface {
    /**
     * accepted and cancelled are separate booleans, so the interface does not stop both from being
     * true at once.
     */
    public boolean realmGet$accepted();
    public void realmSet$accepted(boolean accepted);
    /**
     * Each aggregate quantity and weight is a whole-number long paired with its own unit string,
     * so the number alone does not say what it counts or weighs.
     */
    public long realmGet$aggregateQuantity();
    public void realmSet$aggregateQuantity(long aggregateQuantity);
    public String realmGet$aggregateQuantityUom();
    public void realmSet$aggregateQuantityUom(String aggregateQuantityUom);
    public long realmGet$aggregateWeight();
    public void realmSet$aggregateWeight(long aggregateWeight);
    public String realmGet$aggregateWeightUom();
    public void realmSet$aggregateWeightUom(String aggregateWeightUom);
    /**
     * cancellationAck is a string, not a boolean, unlike the cancelled flag declared just below
     * it.
     */
    public String realmGet$cancellationAck();
    public void realmSet$cancellationAck(String cancellationAck);
    public boolean realmGet$cancelled();
    public void realmSet$cancelled(boolean cancelled);
    public ModelCarrier realmGet$carrier();
    public void realmSet$carrier(ModelCarrier carrier);
    public String realmGet$commodityType();
    public void realmSet$commodityType(String commodityType);
    public String realmGet$date();
    public void realmSet$date(String date);
    public String realmGet$declineDetails();
    public void realmSet$declineDetails(String declineDetails);
    /**
     * declineReasonId stores only a long id, not a reference to a reason object.
     */
    public long realmGet$declineReasonId();
    public void realmSet$declineReasonId(long declineReasonId);
    /**
     * distance is the only float field here; the other measures are longs.
     */
    public float realmGet$distance();
    public void realmSet$distance(float distance);
    public ModelDriver realmGet$driver();
    public void realmSet$driver(ModelDriver driver);
    /**
     * driverName is a separate string beside the driver reference, so it can differ from that
     * driver's first and last names.
     */
    public String realmGet$driverName();
    public void realmSet$driverName(String driverName);
    public String realmGet$finishedAt();
    public void realmSet$finishedAt(String finishedAt);
    public String realmGet$from();
    public void realmSet$from(String from);
    public boolean realmGet$highRiskHighValue();
    public void realmSet$highRiskHighValue(boolean highRiskHighValue);
    public String realmGet$highRiskHighValueInstructions();
    public void realmSet$highRiskHighValueInstructions(String highRiskHighValueInstructions);
    public long realmGet$id();
    public void realmSet$id(long id);
    public String realmGet$mgLoadId();
    public void realmSet$mgLoadId(String mgLoadId);
    /**
     * Events and documents are both RealmList collections, letting one load hold any number of
     * each.
     */
    public RealmList<ModelEvent> realmGet$modelEventsList();
    public void realmSet$modelEventsList(RealmList<ModelEvent> modelEventsList);
    public RealmList<ModelLoadDocument> realmGet$modelLoadDocumentList();
    public void realmSet$modelLoadDocumentList(RealmList<ModelLoadDocument> modelLoadDocumentList);
    public ModelTransportationCordinator realmGet$modelTransportationCordinator();
    public void realmSet$modelTransportationCordinator(ModelTransportationCordinator modelTransportationCordinator);
    public String realmGet$specialInstructions();
    public void realmSet$specialInstructions(String specialInstructions);
    public String realmGet$startedAt();
    public void realmSet$startedAt(String startedAt);
    public String realmGet$to();
    public void realmSet$to(String to);
    public long realmGet$trackingInterval();
    public void realmSet$trackingInterval(long trackingInterval);
}
