/*
 * Persists loads and two lookup lists, packaging types and decline reasons, in the default Realm,
 * converting between the plain entity classes and their Realm model classes in both directions.
 * Apart from the two exists checks and updateLoad, which delegates, each storage method opens the
 * default instance, does all its work inside one synchronous executeTransaction, and closes the
 * instance before returning; the retrieve methods therefore copy every field into new plain
 * objects that stay usable after close. A stored load is a set of separate rows (load, driver,
 * carrier, coordinator, events with addresses and shipments, documents), each carrying a loadId so
 * that deleteLoad and retrieveLoads can find them by query. The realm field is shared state: many
 * methods overwrite it, and existsPackagingType and existsDeclineReason query whatever instance it
 * last held. Construction seeds the default lookup rows, and updateLoad is deleteLoad followed by
 * storeLoads.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import android.content.Context;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.Address;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Carrier;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Driver;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadDocument;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.PackagingType;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.SettingsDeclineReason;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Shipment;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.TransportationCordinator;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  High level class used to manage the stored data.
 */
public class ModelManager implements ModelInterface {

    private Context context;
    /**
     * Overwritten with a fresh default instance by many methods below and closed again at their
     * end. existsPackagingType and existsDeclineReason query through it, so they only work while a
     * caller here has it open, which the store and seed methods ensure by assigning it just before
     * their transaction.
     */
    private Realm realm;

    /**
     * Seeds the packaging types first, then the decline reasons, each in its own transaction. Both
     * seeders skip rows whose code or id already exists, so constructing the manager again on a
     * populated database adds nothing.
     */
    public ModelManager(Context context) {
        setPackagingTypesDefaultValues();
        setDeclineReasonsDefaultValues();
    }

    /**
     * Update the date when a load is started.
     *
     * @param loadId        identifier for the load to update.
     * @param startedAt     the date when the load is started.
     */
    @Override
    public void updateStartedAt(final long loadId, final String startedAt) {
        // This method and updateFinishedAt use a local instance and leave the realm field
        // untouched.
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // findFirst returns one match by id; if storeLoads was called twice with the same
                // load, only the first row found receives the new date.
                ModelLoad modelLoad = realm.where(ModelLoad.class).equalTo("id", loadId).findFirst();
                // A missing load is ignored silently.
                if (modelLoad != null) {
                    modelLoad.realmSet$startedAt(startedAt);
                }
            }
        });
        // executeTransaction runs on this thread and commits before it returns, so the write is
        // finished by the time the instance is closed.
        localRealm.close();
    }

    /**
     * Update the date when a load is finished.
     *
     * @param loadId        identifier for the load to update.
     * @param finishedAt    the date when the load is finished.
     */
    @Override
    public void updateFinishedAt(final long loadId, final String finishedAt) {
        // Same lookup and update as updateStartedAt, writing the finish date instead of the start
        // date.
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ModelLoad load = realm.where(ModelLoad.class).equalTo("id", loadId).findFirst();
                // A missing load is ignored silently, as in updateStartedAt.
                if (load != null) {
                    load.realmSet$finishedAt(finishedAt);
                }
            }
        });
        localRealm.close();
    }

    /**
     * Store the input loads
     *
     * @param loads     list of input loads.
     */
    @Override
    public void storeLoads(final List<Load> loads) {
        // All loads in the list are written in one transaction, so if any step throws, Realm
        // cancels the transaction and none of the batch is kept. No check is made for an existing
        // load with the same id; each call adds new rows.
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Preconditions for every load: driver, carrier, transportationCordinator and each
                // event's address must be non-null, and events, shipments and loadDocuments must
                // be non-null lists, because each is dereferenced without a check. An empty input
                // list leaves the database unchanged.
                for (Load l : loads) {
                    //save load
                    ModelLoad modelLoad = realm.createObject(ModelLoad.class);
                    // The load's own id becomes the key that the other rows point back to, either
                    // through l.id or their own loadId field.
                    modelLoad.realmSet$id(l.id);
                    modelLoad.realmSet$mgLoadId(l.mgLoadId);
                    modelLoad.realmSet$driverName(l.driverName);
                    modelLoad.realmSet$specialInstructions(l.specialInstructions);
                    modelLoad.realmSet$startedAt(l.startedAt);
                    modelLoad.realmSet$finishedAt(l.finishedAt);
                    modelLoad.realmSet$accepted(l.accepted);
                    modelLoad.realmSet$declineDetails(l.declineDetails);
                    modelLoad.realmSet$date(l.date);
                    modelLoad.realmSet$highRiskHighValue(l.highRiskHighValue);
                    modelLoad.realmSet$highRiskHighValueInstructions(l.highRiskHighValueInstructions);
                    modelLoad.realmSet$aggregateWeight(l.aggregateWeight);
                    modelLoad.realmSet$aggregateWeightUom(l.aggregateWeightUom);
                    modelLoad.realmSet$aggregateQuantity(l.aggregateQuantity);
                    modelLoad.realmSet$aggregateQuantityUom(l.aggregateQuantityUom);
                    modelLoad.realmSet$commodityType(l.commodityType);
                    modelLoad.realmSet$from(l.from);
                    modelLoad.realmSet$to(l.to);
                    modelLoad.realmSet$trackingInterval(l.trackingInterval);
                    modelLoad.realmSet$distance(l.distance);
                    modelLoad.realmSet$cancelled(l.cancelled);
                    modelLoad.realmSet$cancellationAck(l.cancellationAck);
                    modelLoad.realmSet$declineReasonId(l.declineReasonId);

                    //driver
                    ModelDriver modelDriver = realm.createObject(ModelDriver.class);
                    // Driver, carrier and coordinator rows take loadId from l.id, which is what
                    // deleteLoad matches on.
                    modelDriver.realmSet$id(l.driver.id);
                    modelDriver.realmSet$firstName(l.driver.firstName);
                    modelDriver.realmSet$lastName(l.driver.lastName);
                    modelDriver.realmSet$phone(l.driver.phone);
                    modelDriver.realmSet$loadId(l.id);
                    modelLoad.realmSet$driver(modelDriver);

                    //carrier
                    ModelCarrier modelCarrier = realm.createObject(ModelCarrier.class);
                    // The carrier is always created here, which retrieveLoads relies on, since it
                    // reads the carrier without a null check.
                    modelCarrier.realmSet$id(l.carrier.id);
                    modelCarrier.realmSet$name(l.carrier.name);
                    modelCarrier.realmSet$mcId(l.carrier.mcId);
                    modelCarrier.realmSet$phone(l.carrier.phone);
                    modelCarrier.realmSet$loadId(l.id);
                    modelLoad.realmSet$carrier(modelCarrier);

                    //transporation coordinator
                    ModelTransportationCordinator modelTransportationCordinator = realm.createObject(ModelTransportationCordinator.class);
                    // Stored both as a separate row and as a link on the load; retrieveLoads reads
                    // it back through that link.
                    modelTransportationCordinator.realmSet$id(l.transportationCordinator.id);
                    modelTransportationCordinator.realmSet$name(l.transportationCordinator.name);
                    modelTransportationCordinator.realmSet$phone(l.transportationCordinator.phone);
                    modelTransportationCordinator.realmSet$email(l.transportationCordinator.email);
                    modelTransportationCordinator.realmSet$loadId(l.id);
                    modelLoad.realmSet$modelTransportationCordinator(modelTransportationCordinator);

                    //events
                    for (LoadEvent le : l.events) {
                        // One event row per input event, linked into the load's event list below
                        // once its address and shipments are attached.
                        ModelEvent modelEvent = realm.createObject(ModelEvent.class);
                        modelEvent.realmSet$id(le.id);
                        modelEvent.realmSet$sequenceNum(le.sequenceNum);
                        modelEvent.realmSet$type(le.type);
                        modelEvent.realmSet$earliest(le.earliest);
                        modelEvent.realmSet$latest(le.latest);
                        modelEvent.realmSet$arrivedAt(le.arrivedAt);
                        modelEvent.realmSet$departedAt(le.departedAt);
                        // The event's loadId is copied from the event itself, not from l, and
                        // retrieveLoads and deleteLoad find events by this field. An event whose
                        // loadId differs from l.id is therefore not returned with this load; for
                        // example, an event with loadId 7 stored under load 5 is later read back
                        // with load 7, if that exists.
                        modelEvent.realmSet$loadId(le.loadId);

                        //address
                        ModelAddress modelAddress = realm.createObject(ModelAddress.class);
                        // Each event gets its own address row even when two events share the same
                        // address id.
                        modelAddress.realmSet$id(le.address.id);
                        modelAddress.realmSet$addrLine1(le.address.addrLine1);
                        modelAddress.realmSet$addrLine2(le.address.addrLine2);
                        modelAddress.realmSet$city(le.address.city);
                        modelAddress.realmSet$stateProvince(le.address.stateProvince);
                        modelAddress.realmSet$postalCode(le.address.postalCode);
                        modelAddress.realmSet$countryCode(le.address.countryCode);
                        modelAddress.realmSet$specialInstructions(le.address.specialInstructions);
                        // The address takes loadId from the load rather than from the event, so
                        // deleteLoad removes it together with the load.
                        modelAddress.realmSet$loadId(l.id);
                        modelEvent.realmSet$address(modelAddress);

                        //shipments
                        for (Shipment sh : le.shipments) {
                            // Shipments are reached on retrieval through the event's list link, so
                            // their own loadId does not affect retrieveLoads, only deleteLoad.
                            ModelShipment modelShipment = realm.createObject(ModelShipment.class);
                            modelShipment.realmSet$id(sh.id);
                            modelShipment.realmSet$weight(sh.weight);
                            modelShipment.realmSet$quantity(sh.quantity);
                            modelShipment.realmSet$quantityUom(sh.quantityUom);
                            modelShipment.realmSet$status(sh.status);
                            // Copied from the shipment; deleteLoad removes the shipment only when
                            // this equals the id of the load being deleted.
                            modelShipment.realmSet$loadId(sh.loadId);
                            modelEvent.realmGet$modelShipmentsList().add(modelShipment);
                        }

                        // The event is linked only after its address and shipments are set; all of
                        // this is in the same transaction, so the order only matters for
                        // readability.
                        modelLoad.realmGet$modelEventsList().add(modelEvent);
                    }

                    //load documents
                    for (LoadDocument ld : l.loadDocuments) {
                        // Documents are both linked into the load's list and tagged with their own
                        // loadId; retrieveLoads and updateLoadDocuments use the loadId query, not
                        // the list.
                        ModelLoadDocument modelLoadDocument = realm.createObject(ModelLoadDocument.class);
                        modelLoadDocument.realmSet$id(ld.id);
                        modelLoadDocument.realmSet$documentType(ld.documentType);
                        modelLoadDocument.realmSet$page(ld.page);
                        // As with events, this is the document's own loadId, which must equal l.id
                        // for the document to come back with this load.
                        modelLoadDocument.realmSet$loadId(ld.loadId);
                        modelLoad.realmGet$modelLoadDocumentList().add(modelLoadDocument);
                    }
                }
            }
        });
        localRealm.close();
    }

    /**
     * Retrieve stored loads.
     *
     * @return  list of stored loads.
     */
    @Override
    public List<Load> retrieveLoads() {

        // Filled inside the transaction and returned after the instance is closed; it holds only
        // plain copies, never live Realm objects. It is empty when no loads are stored.
        final List<Load> storedLoads = new ArrayList<>(0);
        Realm localRealm = Realm.getDefaultInstance();
        // Reads are done inside a write transaction here; nothing is modified, so the commit
        // changes no data.
        localRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // findAll with no sort; the order of the returned loads follows the query's
                // natural order.
                RealmResults<ModelLoad> result = realm.where(ModelLoad.class).findAll();
                // Every field is copied out one by one because the Realm objects become unusable
                // once the instance is closed at the end of the method.
                for (ModelLoad modelLoad : result) {
                    Load newLoad = new Load();
                    newLoad.id = modelLoad.realmGet$id();
                    newLoad.mgLoadId = modelLoad.realmGet$mgLoadId();
                    newLoad.driverName = modelLoad.realmGet$driverName();
                    newLoad.specialInstructions = modelLoad.realmGet$specialInstructions();
                    newLoad.startedAt = modelLoad.realmGet$startedAt();
                    newLoad.finishedAt = modelLoad.realmGet$finishedAt();
                    newLoad.accepted = modelLoad.realmGet$accepted();
                    newLoad.declineDetails = modelLoad.realmGet$declineDetails();
                    newLoad.date = modelLoad.realmGet$date();
                    newLoad.highRiskHighValue = modelLoad.realmGet$highRiskHighValue();
                    newLoad.highRiskHighValueInstructions = modelLoad.realmGet$highRiskHighValueInstructions();
                    newLoad.aggregateWeight = modelLoad.realmGet$aggregateWeight();
                    newLoad.aggregateWeightUom = modelLoad.realmGet$aggregateWeightUom();
                    newLoad.aggregateQuantity = modelLoad.realmGet$aggregateQuantity();
                    newLoad.aggregateQuantityUom = modelLoad.realmGet$aggregateQuantityUom();
                    newLoad.commodityType = modelLoad.realmGet$commodityType();
                    newLoad.from = modelLoad.realmGet$from();
                    newLoad.to = modelLoad.realmGet$to();
                    newLoad.trackingInterval = modelLoad.realmGet$trackingInterval();
                    newLoad.distance = modelLoad.realmGet$distance();
                    newLoad.cancelled = modelLoad.realmGet$cancelled();
                    newLoad.cancellationAck = modelLoad.realmGet$cancellationAck();
                    newLoad.declineReasonId = modelLoad.realmGet$declineReasonId();

                    // The driver is copied only when the link is present; otherwise newLoad.driver
                    // keeps whatever value the Load constructor gives it.
                    if (modelLoad.realmGet$driver() != null) {
                        Driver newDriver = new Driver();
                        newDriver.id = modelLoad.realmGet$driver().realmGet$id();
                        newDriver.firstName = modelLoad.realmGet$driver().realmGet$firstName();
                        newDriver.lastName = modelLoad.realmGet$driver().realmGet$lastName();
                        newDriver.phone = modelLoad.realmGet$driver().realmGet$phone();
                        newLoad.driver = newDriver;
                    }

                    // Read without a null check, unlike driver and coordinator, so every stored
                    // load must have a carrier link; storeLoads and storePendingLoad always create
                    // one.
                    Carrier newCarrier = new Carrier();
                    newCarrier.id = modelLoad.realmGet$carrier().realmGet$id();
                    newCarrier.name = modelLoad.realmGet$carrier().realmGet$name();
                    newCarrier.mcId = modelLoad.realmGet$carrier().realmGet$mcId();
                    newCarrier.phone = modelLoad.realmGet$carrier().realmGet$phone();
                    newLoad.carrier = newCarrier;

                    // Same optional handling as the driver.
                    if (modelLoad.realmGet$modelTransportationCordinator() != null) {
                        TransportationCordinator newTransportationCordinator = new TransportationCordinator();
                        newTransportationCordinator.id = modelLoad.realmGet$modelTransportationCordinator().realmGet$id();
                        newTransportationCordinator.name = modelLoad.realmGet$modelTransportationCordinator().realmGet$name();
                        newTransportationCordinator.phone = modelLoad.realmGet$modelTransportationCordinator().realmGet$phone();
                        newTransportationCordinator.email = modelLoad.realmGet$modelTransportationCordinator().realmGet$email();
                        newLoad.transportationCordinator = newTransportationCordinator;
                    }

                    //events
                    for (ModelEvent modelEvent : realm.where(ModelEvent.class).equalTo("loadId", modelLoad.realmGet$id()).findAll()) {
                        // Events are found by querying ModelEvent by loadId, not by walking the
                        // load's event list, and the results are not sorted by sequenceNum.
                        LoadEvent loadEvent = new LoadEvent();
                        loadEvent.id = modelEvent.realmGet$id();
                        loadEvent.sequenceNum = modelEvent.realmGet$sequenceNum();
                        loadEvent.type = modelEvent.realmGet$type();
                        loadEvent.earliest = modelEvent.realmGet$earliest();
                        loadEvent.latest = modelEvent.realmGet$latest();
                        loadEvent.arrivedAt = modelEvent.realmGet$arrivedAt();
                        loadEvent.departedAt = modelEvent.realmGet$departedAt();
                        // Keeps the event's own loadId, which by the query above equals this
                        // load's id.
                        loadEvent.loadId = modelEvent.realmGet$loadId();

                        //address
                        Address newAddress = new Address();
                        // The address link is read without a null check; both store paths always
                        // attach an address to every event.
                        newAddress.id = modelEvent.realmGet$address().realmGet$id();
                        newAddress.addrLine1 = modelEvent.realmGet$address().realmGet$addrLine1();
                        newAddress.addrLine2 = modelEvent.realmGet$address().realmGet$addrLine2();
                        newAddress.city = modelEvent.realmGet$address().realmGet$city();
                        newAddress.stateProvince = modelEvent.realmGet$address().realmGet$stateProvince();
                        newAddress.postalCode = modelEvent.realmGet$address().realmGet$postalCode();
                        newAddress.countryCode = modelEvent.realmGet$address().realmGet$countryCode();
                        newAddress.specialInstructions = modelEvent.realmGet$address().realmGet$specialInstructions();
                        loadEvent.address = newAddress;

                        //shipments
                        for (ModelShipment modelSh : modelEvent.realmGet$modelShipmentsList()) {
                            // Shipments come from the event's list link, so every shipment
                            // attached at store time returns, whatever its own loadId.
                            Shipment newShipment = new Shipment();
                            newShipment.id = modelSh.realmGet$id();
                            newShipment.weight = modelSh.realmGet$weight();
                            newShipment.quantity = modelSh.realmGet$quantity();
                            newShipment.quantityUom = modelSh.realmGet$quantityUom();
                            newShipment.status = modelSh.realmGet$status();
                            newShipment.loadId = modelSh.realmGet$loadId();
                            loadEvent.shipments.add(newShipment);
                        }

                        // Assumes the Load constructor gives events, shipments and loadDocuments
                        // non-null lists, since add is called on them directly.
                        newLoad.events.add(loadEvent);
                    }

                    //load documents
                    for (ModelLoadDocument modelLoadDocument : realm.where(ModelLoadDocument.class).equalTo("loadId", modelLoad.realmGet$id()).findAll()) {
                        // Documents are looked up by loadId, so after updateLoadDocuments replaced
                        // them, only the new set is returned.
                        LoadDocument newLoadDocument = new LoadDocument();
                        newLoadDocument.id = modelLoadDocument.realmGet$id();
                        newLoadDocument.documentType = modelLoadDocument.realmGet$documentType();
                        newLoadDocument.page = modelLoadDocument.realmGet$page();
                        newLoadDocument.loadId = modelLoadDocument.realmGet$loadId();
                        newLoad.loadDocuments.add(newLoadDocument);
                    }

                    // Added after all its children are filled, so each element in the list is
                    // complete.
                    storedLoads.add(newLoad);
                }
            }
        });
        // Closed after the transaction has run to completion; the plain objects in storedLoads do
        // not depend on the instance.
        localRealm.close();

        // A new list on every call; changing it does not change the stored data.
        return storedLoads;
    }

    /**
     * Delete all stored Loads.
     */
    @Override
    public void deleteAllLoads() {
        // Clears every table that storeLoads and storePendingLoad write to, in a single
        // transaction, so no orphaned child rows remain. Packaging types and decline reasons are
        // not touched.
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // delete removes all objects of the class regardless of loadId, so this wipes the
                // loads of every caller.
                realm.delete(ModelLoad.class);
                realm.delete(ModelEvent.class);
                realm.delete(ModelAddress.class);
                realm.delete(ModelCarrier.class);
                realm.delete(ModelDriver.class);
                realm.delete(ModelLoadDocument.class);
                realm.delete(ModelShipment.class);
                realm.delete(ModelTransportationCordinator.class);
            }
        });
        localRealm.close();
    }

    /**
     * Records the arrival time for the event identified by loadId and sequenceNum; this and the
     * methods below use the shared realm field rather than a local instance.
     */
    @Override
    public void loadEventArrived(final long loadId, final int sequenceNum, final String dateTime) {
        // Reassigns the shared field; the inner transaction parameter shadows it by name, but
        // executeTransaction passes the same instance.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Events are keyed by load id plus sequenceNum. If no event matches, nothing is
                // changed, as in loadEventDeparted. If two match, only the first found is updated.
                ModelEvent event = realm.where(ModelEvent.class).equalTo("loadId", loadId).equalTo("sequenceNum", sequenceNum).findFirst();
                // The timestamp is stored as given; no format check is made on dateTime.
                if (event != null) {
                    event.realmSet$arrivedAt(dateTime);
                }
            }
        });
        realm.close();
    }

    /**
     * Mirror of loadEventArrived for the departure time, using the same two-field lookup.
     */
    @Override
    public void loadEventDeparted(final long loadId, final int sequenceNum, final String dateTime) {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Matches on both loadId and sequenceNum, so the same sequenceNum in two different
                // loads is told apart.
                ModelEvent event = realm.where(ModelEvent.class).equalTo("loadId", loadId).equalTo("sequenceNum", sequenceNum).findFirst();
                if (event != null) {
                    event.realmSet$departedAt(dateTime);
                }
            }
        });
        realm.close();
    }

    /**
     * Removes every packaging type, including the seeded defaults; they only come back when a new
     * ModelManager is constructed or storePackagingTypes adds them.
     */
    @Override
    public void deletePackagingTypes() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Required before storePackagingTypes when names for existing codes must change,
                // because storing never overwrites an existing code.
                realm.delete(ModelPackagingType.class);
            }
        });
        realm.close();
    }

    /**
     * Adds only codes not yet stored; an existing code keeps its stored name. For example, with
     * BOX already stored, a list holding BOX and a new code adds only the new code.
     */
    @Override
    public void storePackagingTypes(final List<PackagingType> updatedPackagingTypes) {
        // Assigned before the transaction because existsPackagingType, called inside it, queries
        // through this field.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (PackagingType pT : updatedPackagingTypes) {
                    // The check runs on the instance that is writing, so a code created earlier in
                    // this loop is visible; a code listed twice in the input is stored once.
                    if (!existsPackagingType(pT.code)) {
                        ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                        modelPackagingType.realmSet$code(pT.code);
                        modelPackagingType.realmSet$name(pT.name);
                    }
                }
            }
        });
        realm.close();
    }

    /**
     * Returns plain copies of every stored packaging type, or an empty list when none is stored.
     */
    @Override
    public List<PackagingType> retrievePackagingTypes() {
        // Filled inside the transaction and returned after close, so it holds plain objects only.
        final List<PackagingType> storedPackagingTypes = new ArrayList<>(0);
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Unsorted, so the order is the query's natural order.
                RealmResults<ModelPackagingType> result = realm.where(ModelPackagingType.class).findAll();
                for (ModelPackagingType modelPackagingType : result) {
                    PackagingType packagingType = new PackagingType();
                    packagingType.name = modelPackagingType.realmGet$name();
                    packagingType.code = modelPackagingType.realmGet$code();
                    storedPackagingTypes.add(packagingType);
                }
            }
        });
        realm.close();

        return storedPackagingTypes;
    }

    /**
     * Set the default values for packaging types
     */
    private void setPackagingTypesDefaultValues() {
        // Must be assigned before the transaction because every existsPackagingType call below
        // reads this field.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //BDL
                if (!existsPackagingType("BDL")) {
                    // Each default is created only if its code is missing, so only the absent ones
                    // are restored; with all but PLT present, this run creates only the PLT row.
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("BDL");
                    modelPackagingType.realmSet$name("Bundles");
                }

                //BOX
                if (!existsPackagingType("BOX")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("BOX");
                    modelPackagingType.realmSet$name("Boxes");
                }

                //CAS
                if (!existsPackagingType("CAS")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("CAS");
                    modelPackagingType.realmSet$name("Cases");
                }

                //CTN
                if (!existsPackagingType("CTN")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("CTN");
                    modelPackagingType.realmSet$name("Cartoons");
                }

                //PCS
                if (!existsPackagingType("PCS")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("PCS");
                    modelPackagingType.realmSet$name("Pieces");
                }

                //PLT
                if (!existsPackagingType("PLT")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("PLT");
                    modelPackagingType.realmSet$name("Pallets");
                }

                //UNT
                if (!existsPackagingType("UNT")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("UNT");
                    modelPackagingType.realmSet$name("Units");
                }

                //VEH
                if (!existsPackagingType("VEH")) {
                    ModelPackagingType modelPackagingType = realm.createObject(ModelPackagingType.class);
                    modelPackagingType.realmSet$code("VEH");
                    modelPackagingType.realmSet$name("Truckloads");
                }
            }
        });
        realm.close();
    }

    /**
     * Check there is a packaging stored in database with the corresponding code.
     *
     * @param code  code associated with a packaging.
     * @return  true, if the packaging exists.
     *          false, if the packaging does not exist.
     */
    public boolean existsPackagingType(String code) {
        // Reads through the realm field, not a parameter; calling this when that field holds a
        // closed instance or has never been set fails. Within this class it is only called while
        // the field is open.
        RealmQuery<ModelPackagingType> query = realm.where(ModelPackagingType.class).equalTo("code", code);
        // count greater than zero means at least one row carries the code; duplicates also count
        // as existing.
        return (query.count() != 0);
    }

    /**
     * Same add-only behaviour as storePackagingTypes, keyed by id instead of code: a reason whose
     * id is already stored keeps its old name.
     */
    @Override
    public void storeDeclineReasons(final List<SettingsDeclineReason> updatedDeclineReasons) {
        // Assigned before the transaction because existsDeclineReason, called inside it, queries
        // through this field.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (SettingsDeclineReason dR : updatedDeclineReasons) {
                    // Checked on the writing instance, so an id repeated in the input list is
                    // stored once.
                    if (!existsDeclineReason(dR.id)) {
                        ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                        modelDeclineReason.realmSet$id(dR.id);
                        modelDeclineReason.realmSet$name(dR.name);
                    }
                }
            }
        });
        realm.close();
    }

    /**
     * Check there is a decline reason stored in database with the corresponding id.
     *
     * @param id    identifier for the decline reason.
     * @return  true, if the decline reason exists.
     *          false, if the decline reason does not exist.
     */
    public boolean existsDeclineReason(long id) {
        // Like existsPackagingType, depends on the realm field holding an open instance; any count
        // above zero means the id exists.
        RealmQuery<ModelDeclineReason> query = realm.where(ModelDeclineReason.class).equalTo("id", id);
        return (query.count() != 0);
    }

    /**
     * Removes all decline reasons, including the seeded ones with ids 1 to 13.
     */
    @Override
    public void deleteDeclineReasons() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(ModelDeclineReason.class);
            }
        });
        realm.close();
    }

    /**
     * Returns plain copies of every stored decline reason, or an empty list when there are none.
     */
    @Override
    public List<SettingsDeclineReason> retrieveDeclineReasons() {
        // Built inside the transaction and returned after close, holding plain objects only.
        final List<SettingsDeclineReason> storedDeclineReasons = new ArrayList<>(0);
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<ModelDeclineReason> result = realm.where(ModelDeclineReason.class).findAll();
                for (ModelDeclineReason modelDeclineReason : result) {
                    SettingsDeclineReason declineReason = new SettingsDeclineReason();
                    declineReason.id = modelDeclineReason.realmGet$id();
                    declineReason.name = modelDeclineReason.realmGet$name();
                    storedDeclineReasons.add(declineReason);
                }
            }
        });
        realm.close();

        return storedDeclineReasons;
    }

    /**
     * Set the accepted flag to true for the stored load with the given id.
     */
    @Override
    public void acceptLoad(final long loadId) {
        // Only sets the flag to true; nothing here sets it back to false apart from storing or
        // replacing the whole load.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A missing id is ignored, and with duplicate rows for one id only the first found
                // is accepted.
                ModelLoad load = realm.where(ModelLoad.class).equalTo("id", loadId).findFirst();
                if (load != null) {
                    load.realmSet$accepted(true);
                }
            }
        });
        realm.close();
    }

    /**
     * Deletes every row tied to the load in one transaction, so the load and its children
     * disappear together or not at all.
     */
    @Override
    public void deleteLoad(final long loadId) {
        // Reassigns the shared field; updateLoad runs this to completion, closing it, before
        // storeLoads opens its own local instance.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //address
                RealmResults<ModelAddress> resultsAddress = realm.where(ModelAddress.class).equalTo("loadId", loadId).findAll();
                // Addresses, drivers, carriers and coordinators were tagged with the load's id at
                // store time, so these queries catch them all.
                resultsAddress.deleteAllFromRealm();
                //carrier
                RealmResults<ModelCarrier> resultsCarrier = realm.where(ModelCarrier.class).equalTo("loadId", loadId).findAll();
                resultsCarrier.deleteAllFromRealm();
                //driver
                RealmResults<ModelDriver> resultsDriver = realm.where(ModelDriver.class).equalTo("loadId", loadId).findAll();
                resultsDriver.deleteAllFromRealm();
                //load documents
                RealmResults<ModelLoadDocument> resultsLD = realm.where(ModelLoadDocument.class).equalTo("loadId", loadId).findAll();
                resultsLD.deleteAllFromRealm();
                //transportation corrdinator
                RealmResults<ModelTransportationCordinator> resultsTC = realm.where(ModelTransportationCordinator.class).equalTo("loadId", loadId).findAll();
                resultsTC.deleteAllFromRealm();
                //shipments
                RealmResults<ModelShipment> resultsShipments = realm.where(ModelShipment.class).equalTo("loadId", loadId).findAll();
                // Shipments and events are matched by their own loadId, which was copied from the
                // input objects; rows whose loadId differs from the load's id are left in place.
                resultsShipments.deleteAllFromRealm();
                //events
                RealmResults<ModelEvent> resultsEvent = realm.where(ModelEvent.class).equalTo("loadId", loadId).findAll();
                // The event's address was already removed above, matched by the load id.
                resultsEvent.deleteAllFromRealm();
                //load
                RealmResults<ModelLoad> resultsLoad = realm.where(ModelLoad.class).equalTo("id", loadId).findAll();
                // The load itself is matched by id, not loadId; findAll also removes duplicate
                // rows with the same id.
                resultsLoad.deleteAllFromRealm();

            }
        });
        realm.close();
    }

    /**
     * Replace the stored load with the given one.
     *
     * @param pendingLoad   load to be updated.
     */
    @Override
    public void updateLoad(final Load pendingLoad) {
        // Deleting first is what turns this into a replace: storeLoads never checks for an
        // existing id, so without this step the old and new rows would both be stored.
        deleteLoad(pendingLoad.id);
        ArrayList<Load> loadList = new ArrayList<>();
        loadList.add(pendingLoad);
        // Runs in a separate transaction from the delete; if storing throws, the delete has
        // already been committed.
        storeLoads(loadList);
    }

    /**
     * Update the load document list
     *
     * @param fetchedLoads  list containing all the fetched loads.
     */
    @Override
    public void updateLoadDocuments(final List<Load> fetchedLoads) {
        // For each fetched load that is already stored, its documents are dropped and rebuilt from
        // the fetched list; other fields of the load are not touched.
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Fetched loads with no stored row are skipped, so this never creates loads.
                for (Load l : fetchedLoads) {
                    //find stored load
                    ModelLoad modelLoad = realm.where(ModelLoad.class).equalTo("id", l.id).findFirst();
                    // Example: a stored load with 2 documents and a fetched copy with 3 ends with
                    // exactly the 3 fetched documents; a fetched copy with an empty list leaves
                    // none.
                    if (modelLoad != null) {
                        //load documents
                        RealmResults<ModelLoadDocument>  resultsLD = realm.where(ModelLoadDocument.class).equalTo("loadId", l.id).findAll();
                        // Deleting the objects also removes them from the load's document list, so
                        // the list below is not left holding stale entries.
                        resultsLD.deleteAllFromRealm();
                        // Assumes loadDocuments is non-null for every fetched load that matches a
                        // stored one.
                        for (LoadDocument ld : l.loadDocuments) {
                            ModelLoadDocument modelLoadDocument = realm.createObject(ModelLoadDocument.class);
                            modelLoadDocument.realmSet$id(ld.id);
                            modelLoadDocument.realmSet$documentType(ld.documentType);
                            modelLoadDocument.realmSet$page(ld.page);
                            modelLoadDocument.realmSet$loadId(ld.loadId);
                            modelLoad.realmGet$modelLoadDocumentList().add(modelLoadDocument);
                        }
                    }
                }
            }
        });
        localRealm.close();
    }

    /**
     * Marks the load as finished in one step by writing one timestamp everywhere. Example: a load
     * with 3 events and timestamp T ends with startedAt, finishedAt and all 6 arrival and
     * departure fields equal to T.
     */
    @Override
    public void completeLoadUpdated(final long loadId, final String dalsatoDate) {
        // Reassigns the shared field, as the other single-load updates do.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Update the modelLoad
                ModelLoad load = realm.where(ModelLoad.class).equalTo("id", loadId).findFirst();
                // Start, finish and every event's arrival and departure are all set to the same
                // given timestamp, and the cancelled flag is cleared. A missing load is ignored.
                if (load != null) {
                    // cancelled is forced to false here whatever its previous value.
                    load.realmSet$startedAt(dalsatoDate);
                    load.realmSet$cancelled(false);
                    load.realmSet$finishedAt(dalsatoDate);
                }

                // Update all the modelEvents.
                for (ModelEvent modelEvent : realm.where(ModelEvent.class).equalTo("loadId", loadId).findAll()) {
                    // This loop runs even when no load row was found, so events with a matching
                    // loadId are still updated.
                    modelEvent.realmSet$arrivedAt(dalsatoDate);
                    modelEvent.realmSet$departedAt(dalsatoDate);
                }
            }
        });
        realm.close();
    }

    /**
     * Store the input pending load
     *
     * @param pendingLoad     pending load to be stored.
     */
    @Override
    public void storePendingLoad(final Load pendingLoad) {
        // Stores one load with the same field mapping as storeLoads, but on the shared realm
        // field. It also does not check for an existing id, so storing an id already present adds
        // a second load row.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //save load
                ModelLoad modelLoad = realm.createObject(ModelLoad.class);

                // Driver, carrier, transportationCordinator and each event's address must be
                // non-null; a null one throws and Realm cancels the whole transaction.
                modelLoad.realmSet$id(pendingLoad.id);
                modelLoad.realmSet$mgLoadId(pendingLoad.mgLoadId);
                modelLoad.realmSet$driverName(pendingLoad.driverName);
                modelLoad.realmSet$specialInstructions(pendingLoad.specialInstructions);
                modelLoad.realmSet$startedAt(pendingLoad.startedAt);
                modelLoad.realmSet$finishedAt(pendingLoad.finishedAt);
                modelLoad.realmSet$accepted(pendingLoad.accepted);
                modelLoad.realmSet$declineDetails(pendingLoad.declineDetails);
                modelLoad.realmSet$date(pendingLoad.date);
                modelLoad.realmSet$highRiskHighValue(pendingLoad.highRiskHighValue);
                modelLoad.realmSet$highRiskHighValueInstructions(pendingLoad.highRiskHighValueInstructions);
                modelLoad.realmSet$aggregateWeight(pendingLoad.aggregateWeight);
                modelLoad.realmSet$aggregateWeightUom(pendingLoad.aggregateWeightUom);
                modelLoad.realmSet$aggregateQuantity(pendingLoad.aggregateQuantity);
                modelLoad.realmSet$aggregateQuantityUom(pendingLoad.aggregateQuantityUom);
                modelLoad.realmSet$commodityType(pendingLoad.commodityType);
                modelLoad.realmSet$from(pendingLoad.from);
                modelLoad.realmSet$to(pendingLoad.to);
                modelLoad.realmSet$trackingInterval(pendingLoad.trackingInterval);
                modelLoad.realmSet$distance(pendingLoad.distance);
                modelLoad.realmSet$cancelled(pendingLoad.cancelled);
                modelLoad.realmSet$cancellationAck(pendingLoad.cancellationAck);
                modelLoad.realmSet$declineReasonId(pendingLoad.declineReasonId);

                //driver
                ModelDriver modelDriver = realm.createObject(ModelDriver.class);

                // Tagged with the pending load's id so deleteLoad finds it later.
                modelDriver.realmSet$id(pendingLoad.driver.id);
                modelDriver.realmSet$firstName(pendingLoad.driver.firstName);
                modelDriver.realmSet$lastName(pendingLoad.driver.lastName);
                modelDriver.realmSet$phone(pendingLoad.driver.phone);
                modelDriver.realmSet$loadId(pendingLoad.id);
                modelLoad.realmSet$driver(modelDriver);

                //carrier
                ModelCarrier modelCarrier = realm.createObject(ModelCarrier.class);

                modelCarrier.realmSet$id(pendingLoad.carrier.id);
                modelCarrier.realmSet$name(pendingLoad.carrier.name);
                modelCarrier.realmSet$mcId(pendingLoad.carrier.mcId);
                modelCarrier.realmSet$phone(pendingLoad.carrier.phone);
                modelCarrier.realmSet$loadId(pendingLoad.id);
                modelLoad.realmSet$carrier(modelCarrier);

                //transportation coordinator
                ModelTransportationCordinator modelTransportationCordinator = realm.createObject(ModelTransportationCordinator.class);

                modelTransportationCordinator.realmSet$id(pendingLoad.transportationCordinator.id);
                modelTransportationCordinator.realmSet$name(pendingLoad.transportationCordinator.name);
                modelTransportationCordinator.realmSet$phone(pendingLoad.transportationCordinator.phone);
                modelTransportationCordinator.realmSet$email(pendingLoad.transportationCordinator.email);
                modelTransportationCordinator.realmSet$loadId(pendingLoad.id);
                modelLoad.realmSet$modelTransportationCordinator(modelTransportationCordinator);

                //events
                for (LoadEvent le : pendingLoad.events) {
                    ModelEvent modelEvent = realm.createObject(ModelEvent.class);

                    modelEvent.realmSet$id(le.id);
                    modelEvent.realmSet$sequenceNum(le.sequenceNum);
                    modelEvent.realmSet$type(le.type);
                    modelEvent.realmSet$earliest(le.earliest);
                    modelEvent.realmSet$latest(le.latest);
                    modelEvent.realmSet$arrivedAt(le.arrivedAt);
                    modelEvent.realmSet$departedAt(le.departedAt);
                    // Copied from the event, so it must equal pendingLoad.id for the event to be
                    // retrieved and deleted with this load.
                    modelEvent.realmSet$loadId(le.loadId);

                    //address
                    ModelAddress modelAddress = realm.createObject(ModelAddress.class);

                    modelAddress.realmSet$id(le.address.id);
                    modelAddress.realmSet$addrLine1(le.address.addrLine1);
                    modelAddress.realmSet$addrLine2(le.address.addrLine2);
                    modelAddress.realmSet$city(le.address.city);
                    modelAddress.realmSet$stateProvince(le.address.stateProvince);
                    modelAddress.realmSet$postalCode(le.address.postalCode);
                    modelAddress.realmSet$countryCode(le.address.countryCode);
                    modelAddress.realmSet$specialInstructions(le.address.specialInstructions);
                    // Tagged with the load's id rather than the event's, matching storeLoads.
                    modelAddress.realmSet$loadId(pendingLoad.id);
                    modelEvent.realmSet$address(modelAddress);

                    //shipments
                    for (Shipment sh : le.shipments) {
                        ModelShipment modelShipment = realm.createObject(ModelShipment.class);

                        modelShipment.realmSet$id(sh.id);
                        modelShipment.realmSet$weight(sh.weight);
                        modelShipment.realmSet$quantity(sh.quantity);
                        modelShipment.realmSet$quantityUom(sh.quantityUom);
                        modelShipment.realmSet$status(sh.status);
                        // Copied from the shipment; retrieval goes through the event's list, but
                        // deletion by load id needs this to match.
                        modelShipment.realmSet$loadId(sh.loadId);
                        modelEvent.realmGet$modelShipmentsList().add(modelShipment);
                    }
                    // Linked after its address and shipments are set, all within the same
                    // transaction.
                    modelLoad.realmGet$modelEventsList().add(modelEvent);
                }

                //load documents
                for (LoadDocument ld : pendingLoad.loadDocuments) {
                    ModelLoadDocument modelLoadDocument = realm.createObject(ModelLoadDocument.class);

                    modelLoadDocument.realmSet$id(ld.id);
                    modelLoadDocument.realmSet$documentType(ld.documentType);
                    modelLoadDocument.realmSet$page(ld.page);
                    modelLoadDocument.realmSet$loadId(ld.loadId);
                    modelLoad.realmGet$modelLoadDocumentList().add(modelLoadDocument);
                }
            }
        });
        realm.close();
    }

    /**
     * Set the default values in database for decline reasons
     */
    private void setDeclineReasonsDefaultValues() {
        // Assigned before the transaction because existsDeclineReason reads this field for every
        // check below.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Ids 1 to 13 are created only when absent; on a database holding ids 1 to 12,
                // only id 13 is recreated, and existing names are never overwritten.
                if (!existsDeclineReason(1)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(1);
                    modelDeclineReason.realmSet$name("Capacity Type");
                }
                if (!existsDeclineReason(2)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(2);
                    modelDeclineReason.realmSet$name("Capacity Unavailable");
                }
                if (!existsDeclineReason(3)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(3);
                    modelDeclineReason.realmSet$name("Delivery Appointment");
                }
                if (!existsDeclineReason(4)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(4);
                    modelDeclineReason.realmSet$name("Equipment Type");
                }
                if (!existsDeclineReason(5)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(5);
                    modelDeclineReason.realmSet$name("Equipment Unavailable");
                }
                if (!existsDeclineReason(6)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(6);
                    modelDeclineReason.realmSet$name("Insufficient Transit");
                }
                if (!existsDeclineReason(7)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(7);
                    modelDeclineReason.realmSet$name("Length of Haul");
                }
                if (!existsDeclineReason(8)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(8);
                    modelDeclineReason.realmSet$name("Mechanical");
                }
                if (!existsDeclineReason(9)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(9);
                    modelDeclineReason.realmSet$name("Permits");
                }
                if (!existsDeclineReason(10)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(10);
                    modelDeclineReason.realmSet$name("Same Day");
                }
                if (!existsDeclineReason(11)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(11);
                    modelDeclineReason.realmSet$name("Weather or Natural Disaster");
                }
                if (!existsDeclineReason(12)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(12);
                    modelDeclineReason.realmSet$name("Weight");
                }
                if (!existsDeclineReason(13)) {
                    ModelDeclineReason modelDeclineReason = realm.createObject(ModelDeclineReason.class);
                    modelDeclineReason.realmSet$id(13);
                    modelDeclineReason.realmSet$name("Other");
                }
            }
        });
        realm.close();
    }
}
