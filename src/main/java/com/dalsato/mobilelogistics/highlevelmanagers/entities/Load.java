/*
 * Holds a load mapped from JSON by Gson, with its customer, coordinator, driver, carrier, account
 * manager, documents and stop events, plus helpers that derive status and progress. Status comes
 * from startedAt, finishedAt, accepted, cancelled and the decline reason id. Progress counts each
 * pickup or drop as two steps, arrival and departure, and reads the finished steps from event
 * timestamps. getCurrentEvent and getEvent sort the events list in place by sequenceNum, so later
 * calls that walk the list see that order.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class Load {
    @Expose
    @SerializedName("finishedAt")
    public String finishedAt;

    @Expose
    @SerializedName("declineDetails")
    public String declineDetails;

    @Expose
    @SerializedName("commodityType")
    public String commodityType;

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;

    @Expose
    @SerializedName("specialInstructions")
    public String specialInstructions;

    @Expose
    @SerializedName("cancelled")
    public boolean cancelled;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("distance")
    public float distance;

    @Expose
    @SerializedName("mgLoadId")
    public String mgLoadId;

    @Expose
    @SerializedName("from")
    public String from;

    @Expose
    @SerializedName("accepted")
    public boolean accepted;

    @Expose
    @SerializedName("DeclineReason")
    public LoadDeclineReason loadDeclineReason;

    @Expose
    @SerializedName("startedAt")
    public String startedAt;

    @Expose
    @SerializedName("driverName")
    public String driverName;

    @Expose
    @SerializedName("cancellationAck")
    public String cancellationAck;

    @Expose
    @SerializedName("DeclineReasonId")
    public long declineReasonId;

    @Expose
    @SerializedName("highRiskHighValueInstructions")
    public String highRiskHighValueInstructions;

    @Expose
    @SerializedName("TransportationCordinatorId")
    public long transportationCordinatorId;

    @Expose
    @SerializedName("aggregateQuantity")
    public long aggregateQuantity;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("highRiskHighValue")
    public boolean highRiskHighValue;

    @Expose
    @SerializedName("Customer")
    public Customer customer;

    @Expose
    @SerializedName("aggregateQuantityUom")
    public String aggregateQuantityUom;

    @Expose
    @SerializedName("TransportationCordinator")
    public TransportationCordinator transportationCordinator;

    @Expose
    @SerializedName("aggregateWeightUom")
    public String aggregateWeightUom;

    @Expose
    @SerializedName("Driver")
    public Driver driver;

    @Expose
    @SerializedName("trackingInterval")
    public long trackingInterval;

    @Expose
    @SerializedName("AccountManagerId")
    public long accountManagerId;

    @Expose
    @SerializedName("to")
    public String to;

    @Expose
    @SerializedName("aggregateWeight")
    public long aggregateWeight;

    @Expose
    @SerializedName("CustomerId")
    public long customerId;

    @Expose
    @SerializedName("DriverId")
    public long driverId;

    @Expose
    @SerializedName("Carrier")
    public Carrier carrier;

    @Expose
    @SerializedName("AccountManager")
    public AccountManager accountManager;

    /**
     * Starts as an empty list, so a load Gson builds without this key can still be looped over;
     * the same holds for events.
     */
    @Expose
    @SerializedName("LoadDocuments")
    public ArrayList<LoadDocument> loadDocuments = new ArrayList<>();

    @Expose
    @SerializedName("Events")
    public ArrayList<LoadEvent> events = new ArrayList<>();

    @Expose
    @SerializedName("CarrierId")
    public long carrierId;

    public void sortEvents() {
        // Sorts ascending by sequenceNum in place, which changes the list's order for every later
        // caller.
        Collections.sort(events, new Comparator<LoadEvent>() {
            @Override
            public int compare(LoadEvent loadEvent, LoadEvent t1) {
                return loadEvent.sequenceNum - t1.sequenceNum;
            }
        });
    }

    /**
     * Counts two steps per pickup or drop event; events of any other type, or with no type, add
     * nothing, so two pickups and one drop give 6.
     */
    public int getTotalStepsForALoad() {
        int step = 0;
        for (LoadEvent le : events) {
            if (le.isDropType() || le.isPickupType()) {
                step = step + 2;
            }
        }
        return step;
    }

    /**
     * Gives 0 before the load starts. After that it counts every arrival and departure and adds 1
     * for the step in progress: one event arrived and departed plus another only arrived gives 3 +
     * 1 = 4.
     */
    public int getCurrentStep() {
        int step = 0;
        if (startedAt != null) {
            for (LoadEvent le : events) {
                if (le.isArrived()) {
                    step++;
                }
                if (le.isDeparted()) {
                    step++;
                }
            }
            step++;
        }
        return step;
    }

    /**
     * Walks events in the list's current order, taking each event's departure time if set and
     * otherwise its arrival time, and stops after the first event missing either one. If A has
     * arrived and departed and B has only arrived, it returns B's arrivedAt.
     */
    public String getPreviousStepDateTime() {
        String lastDateTime = null;
        if (startedAt != null) {
            for (LoadEvent le : events) {
                if (le.arrivedAt != null) {
                    lastDateTime = le.arrivedAt;
                }

                if (le.departedAt != null) {
                    lastDateTime = le.departedAt;
                }

                if (le.arrivedAt == null || le.departedAt == null) {
                    break;
                }
            }
        }
        return lastDateTime;
    }

    /**
     * Returns the first event in sequence order that lacks an arrival or a departure, or null when
     * every event is finished or there are none.
     */
    public LoadEvent getCurrentEvent() {
        LoadEvent filtered = null;

        sortEvents();

        for (LoadEvent le : events) {
            if (isStepUnfinished(le)) {
                filtered = le;
                break;
            }
        }
        return filtered;
    }

    /**
     * Like getCurrentEvent, reorders the list first, then returns the matching event or null.
     */
    public LoadEvent getEvent(int sequenceNum) {
        LoadEvent filtered = null;

        sortEvents();

        for (LoadEvent le : events) {
            if (le.sequenceNum == sequenceNum) {
                filtered = le;
                break;
            }
        }
        return filtered;
    }

    /**
     * Gives currEvent's ordinal among events of its type by counting same-type events up to and
     * including the one with its id. For pickup, drop, pickup with currEvent as the second pickup,
     * the result is 2; if no id matches, it counts all events of that type.
     */
    public int getPickupDropNumber(LoadEvent currEvent) {
        int numberOf = 0;
        for (LoadEvent le : events) {
            if (le.hasSameTypeAs(currEvent)) {
                numberOf++;
            }
            if (le.id == currEvent.id) {
                break;
            }
        }
        return numberOf;
    }

    public int getPickupTotalCount() {
        int numberOf = 0;
        for (LoadEvent le : events) {
            if (le.isPickupType()) {
                numberOf++;
            }
        }
        return numberOf;
    }

    public int getDropTotalCount() {
        int numberOf = 0;
        for (LoadEvent le : events) {
            if (le.isDropType()) {
                numberOf++;
            }
        }
        return numberOf;
    }

    public LoadEvent getFirstEvent() {
        LoadEvent le = null;
        if (events != null && events.size() > 0) {
            le = events.get(0);
        }
        return le;
    }

    /**
     * Expects at least one event, since it indexes size minus one directly.
     */
    public LoadEvent getLastEvent() {
        return events.get(events.size() - 1);
    }

    /**
     * An empty event list counts as all steps completed.
     */
    public boolean hasAllStepsCompleted() {
        boolean areAllStepsCompleted = true;
        for (LoadEvent le : events) {
            if (isStepUnfinished(le)) {
                areAllStepsCompleted = false;
                break;
            }
        }
        return areAllStepsCompleted;
    }

    public String getFirstEventEarliestDate() {
        String earliest = null;
        if (events != null && events.size() > 0) {
            earliest = events.get(0).earliest;
        }
        return earliest;
    }

    /**
     * A zero or negative interval, which includes a missing key, means no tracking.
     */
    public boolean hasTrackingInterval() {
        return (trackingInterval > 0);
    }

    public long getTrackingInterval() {
        return trackingInterval;
    }

    /**
     * True when either timestamp is missing, because isDeparted already requires arrivedAt.
     */
    public boolean isStepUnfinished(LoadEvent loadEvent) {
        return loadEvent.arrivedAt == null || !loadEvent.isDeparted();
    }

    public boolean isActiveLoad() {
        return  startedAt != null && finishedAt == null;
    }

    public boolean isCompleted() {
        return finishedAt != null;
    }

    public boolean isAcceptedNotStarted() {
        return accepted && startedAt == null && finishedAt == null;
    }

    public boolean isInitedLoad() {
        // Short-circuit evaluation reaches events.get(0) only for a started, unfinished load,
        // which then needs at least one event.
        return  startedAt != null && finishedAt == null && events.get(0).arrivedAt != null && !hasAllStepsCompleted();
    }

    public String getCarrierName() {
        return carrier.name;
    }

    public String getCarrierPhone() {
        return carrier.phone;
    }

    public String getCarriermcId() {
        return carrier.mcId;
    }

    public boolean isAccepted() {
        return accepted && !cancelled;
    }

    /**
     * A positive reason id marks a decline; a missing key leaves 0, which reads as not declined.
     */
    public boolean isDeclined() {
        return declineReasonId > 0;
    }

    /**
     * Needs the load to be accepted and flagged cancelled, with a cancellation acknowledgement
     * set; isAccepted only checks accepted and not cancelled.
     */
    public boolean isCancelled() {
        return accepted && cancelled && cancellationAck != null;
    }

    public String getMgLoadId() {
        return mgLoadId;
    }

    public String getTcPhoneNumber() {
        return this.transportationCordinator.phone;
    }

    public String getDriverName() {
        return this.driver.firstName + " " + this.driver.lastName;
    }

    public String getDriverPhone() {
        return this.driver.phone;
    }

    public String getCommodityType() {
        return commodityType;
    }

    public float getDistance() {
        return distance;
    }

    public boolean hasSpecialInstructions() {
        // Null and empty instructions both count as none.
        return (specialInstructions != null && !specialInstructions.isEmpty());
    }
}
