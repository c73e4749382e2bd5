/*
 * Holds one transport load as the root Realm object. It carries identifiers, route and date text,
 * cargo totals with their units, timing and risk flags, and acceptance or decline state, plus
 * links to one carrier, one coordinator, one driver, and lists of events and documents. The linked
 * child records also carry a loadId copy of this id, so the relationship is stored both as a link
 * and as a number. ModelInterface declares single-field updates such as accepting, starting and
 * finishing, each keyed by load id. Each accessor pair reads or writes the matching public field.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelLoadRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class ModelLoad extends RealmObject implements ModelLoadRealmProxyInterface {

    /**
     * The id defaults to 0 when it is never set, so two new loads saved without an id would
     * collide on the same key.
     */
    @PrimaryKey
    @Index
    public long id;

    /**
     * mgLoadId is a separate String identifier, independent of the numeric primary key.
     */
    public String mgLoadId;
    /**
     * from, to and date are free text, and Realm does not check their format.
     */
    public String from;
    public String to;
    public String date;
    /**
     * cancelled and cancellationAck are stored independently, so a cancelled load may still have
     * no acknowledgement text.
     */
    public boolean cancelled;
    public String cancellationAck;
    /**
     * driverName is kept alongside the driver link below, and nothing in this class keeps the two
     * in step.
     */
    public String driverName;
    public String commodityType;
    /**
     * Each aggregate amount is paired with a unit string. The numbers are whole values, so
     * fractional quantities or weights cannot be stored here.
     */
    public long aggregateQuantity;
    public String aggregateQuantityUom;
    public long aggregateWeight;
    public String aggregateWeightUom;
    /**
     * distance is a float, the only fractional field on the load, and its unit is not stored.
     */
    public float distance;
    /**
     * trackingInterval holds a count whose unit is not recorded in this class.
     */
    public long trackingInterval;
    public String specialInstructions;
    /**
     * startedAt and finishedAt are text and stay null until something assigns them.
     */
    public String startedAt;
    public String finishedAt;
    /**
     * The high-risk flag and its instructions are independent fields, so the instructions may be
     * present or null whatever the flag says.
     */
    public boolean highRiskHighValue;
    public String highRiskHighValueInstructions;
    /**
     * accepted defaults to false. declineReasonId is a bare number with no link to a reason table,
     * and its default of 0 cannot be told apart from a real reason whose id is 0.
     */
    public boolean accepted;
    public long declineReasonId;
    public String declineDetails;

    /**
     * These are single links to one carrier, one coordinator and one driver, and each of those
     * records also stores its own loadId.
     */
    public ModelCarrier carrier;
    public ModelTransportationCordinator modelTransportationCordinator;
    public ModelDriver driver;
    /**
     * Events and documents are ordered Realm lists. Their getters below return a raw RealmList,
     * unlike ModelEvent's typed shipment getter, so callers must cast the element types
     * themselves.
     */
    public RealmList<ModelEvent> modelEventsList;
    public RealmList<ModelLoadDocument> modelLoadDocumentList;

    @Override
    public boolean realmGet$accepted() {
        return accepted;
    }

    @Override
    public void realmSet$accepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public String realmGet$driverName() {
        return driverName;
    }

    @Override
    public void realmSet$driverName(String driverName) {
        this.driverName = driverName;
    }

    @Override
    public String realmGet$mgLoadId() {
        return mgLoadId;
    }

    @Override
    public void realmSet$mgLoadId(String mgLoadId) {
        this.mgLoadId = mgLoadId;
    }

    @Override
    public String realmGet$from() {
        return from;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public String realmGet$to() {
        return to;
    }

    @Override
    public void realmSet$to(String to) {
        this.to = to;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public boolean realmGet$cancelled() {
        return cancelled;
    }

    @Override
    public void realmSet$cancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public String realmGet$commodityType() {
        return commodityType;
    }

    @Override
    public void realmSet$commodityType(String commodityType) {
        this.commodityType = commodityType;
    }

    @Override
    public long realmGet$aggregateQuantity() {
        return aggregateQuantity;
    }

    @Override
    public void realmSet$aggregateQuantity(long aggregateQuantity) {
        this.aggregateQuantity = aggregateQuantity;
    }

    @Override
    public String realmGet$aggregateQuantityUom() {
        return aggregateQuantityUom;
    }

    @Override
    public void realmSet$aggregateQuantityUom(String aggregateQuantityUom) {
        this.aggregateQuantityUom = aggregateQuantityUom;
    }

    @Override
    public long realmGet$aggregateWeight() {
        return aggregateWeight;
    }

    @Override
    public void realmSet$aggregateWeight(long aggregateWeight) {
        this.aggregateWeight = aggregateWeight;
    }

    @Override
    public String realmGet$aggregateWeightUom() {
        return aggregateWeightUom;
    }

    @Override
    public void realmSet$aggregateWeightUom(String aggregateWeightUom) {
        this.aggregateWeightUom = aggregateWeightUom;
    }

    @Override
    public float realmGet$distance() {
        return distance;
    }

    @Override
    public void realmSet$distance(float distance) {
        this.distance = distance;
    }

    @Override
    public long realmGet$trackingInterval() {
        return trackingInterval;
    }

    @Override
    public void realmSet$trackingInterval(long trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    @Override
    public String realmGet$specialInstructions() {
        return specialInstructions;
    }

    /**
     * The parameter name is singular, but it sets the plural specialInstructions field.
     */
    @Override
    public void realmSet$specialInstructions(String specialInstruction) {
        this.specialInstructions = specialInstruction;
    }

    @Override
    public String realmGet$startedAt() {
        return startedAt;
    }

    @Override
    public void realmSet$startedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    @Override
    public String realmGet$finishedAt() {
        return finishedAt;
    }

    @Override
    public void realmSet$finishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    @Override
    public boolean realmGet$highRiskHighValue() {
        return highRiskHighValue;
    }

    @Override
    public void realmSet$highRiskHighValue(boolean highRiskHighValue) {
        this.highRiskHighValue = highRiskHighValue;
    }

    @Override
    public String realmGet$highRiskHighValueInstructions() {
        return highRiskHighValueInstructions;
    }

    @Override
    public void realmSet$highRiskHighValueInstructions(String highRiskInstruction) {
        this.highRiskHighValueInstructions = highRiskInstruction;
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
    public ModelCarrier realmGet$carrier() {
        return carrier;
    }

    @Override
    public void realmSet$carrier(ModelCarrier carrier) {
        this.carrier = carrier;
    }

    @Override
    public ModelTransportationCordinator realmGet$modelTransportationCordinator() {
        return modelTransportationCordinator;
    }

    @Override
    public void realmSet$modelTransportationCordinator(ModelTransportationCordinator modelTransportationCordinator) {
        this.modelTransportationCordinator = modelTransportationCordinator;
    }

    @Override
    public ModelDriver realmGet$driver() {
        return driver;
    }

    @Override
    public void realmSet$driver(ModelDriver driver) {
        this.driver = driver;
    }

    /**
     * This returns the raw list type, so elements read from it come back as Object unless the
     * caller casts them.
     */
    @Override
    public RealmList realmGet$modelEventsList() {
        return modelEventsList;
    }

    @Override
    public void realmSet$modelEventsList(RealmList modelEventsList) {
        this.modelEventsList = modelEventsList;
    }

    @Override
    public RealmList realmGet$modelLoadDocumentList() {
        return modelLoadDocumentList;
    }

    @Override
    public void realmSet$modelLoadDocumentList(RealmList modelLoadDocumentList) {
        this.modelLoadDocumentList = modelLoadDocumentList;
    }

    @Override
    public String realmGet$cancellationAck() {
        return cancellationAck;
    }

    @Override
    public void realmSet$cancellationAck(String cancellationAck) {
        this.cancellationAck = cancellationAck;
    }

    @Override
    public long realmGet$declineReasonId() {
        return declineReasonId;
    }

    @Override
    public void realmSet$declineReasonId(long declineReasonId) {
        this.declineReasonId = declineReasonId;
    }

    @Override
    public String realmGet$declineDetails() {
        return declineDetails;
    }

    @Override
    public void realmSet$declineDetails(String declineDetails) {
        this.declineDetails = declineDetails;
    }
}
