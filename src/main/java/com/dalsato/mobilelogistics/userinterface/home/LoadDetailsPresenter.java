package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.common.NotificationsIds;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.DocumentsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.settings.SettingsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

///
/// Presenter of the Load Details screen
///
public class LoadDetailsPresenter implements LoadDetailsContract.Presenter {
    private static final String TAG = LoadDetailsPresenter.class.getSimpleName();

    private Context context;
    // The view
    private LoadDetailsContract.View loadDetailsView;
    // The load interface
    private final LoadsInterface loads;
    // The settings interface
    private final SettingsInterface settings;
    // The documents interface
    private final DocumentsInterface documents;
    // Load detail retrieved
    private final Load loadDetail;
    // Indicates if any load is in Active State
    boolean isAnyLoadStarted;
    // Load's event list
    private final ArrayList<LoadEvent> loadEvents;
    // Overview values to display in the screen
    private final LoadOverviewValues overviewValues;
    // The action button values
    private final LoadDetailsActionButtonValues buttonValues;
    // Counters used to number the pickup and drop events
    private int pickupCount;
    private int dropCount;
    private boolean errorAcknowledged;
    private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();

    private final String ERROR_CODE_KEY = "ERROR_CODE";

    // On Load Started notification
    private final BroadcastReceiver loadSetStartedSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received a load started switch notification.");
            // Unregister from notifications
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // Check error code
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            // A missing ERROR_CODE extra reads as 0, so an intent without a code is treated as
            // success.
            if (errorCode == 0) {
                // 3. Load Started! Navigate to Home - Start.
                Log.d(TAG, "No error.");
                // Navigate to Home Start destination
                HomeNavigationNotifications.gotoHomeStart(context);
            } else if (errorCode == ErrorCodes.TokenExpired) {
                // Token expired, go to logout.
                Log.d(TAG, "Token expired.");
                HomeNavigationNotifications.gotoLogout(context);
            } else {
                Log.d(TAG, "Backend error.");
                // Show error message
                errorAcknowledged = false;
                // Hide loading
                loadDetailsView.hideLoading();
                ErrorNotifications.show(context, getErrorMessage(errorCode));
            }
        }
    };

    private BroadcastReceiver uploadedDocumentsFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregister from notifications
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // Check error code
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // Registration comes before the request so the reply to
                // requestLoadsToUpdateDocsUploaded cannot arrive unheard.
                LocalBroadcastManager.getInstance(context).registerReceiver(requestAllLoadsToUpdateDocsReceiver,
                        new IntentFilter(NotificationsIds.LOAD_DOCUMENTS_UPDATED));
                loads.requestLoadsToUpdateDocsUploaded();
                loadDetailsView.showLoading();
            }
        }
    };

    private BroadcastReceiver requestAllLoadsToUpdateDocsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregister from notifications
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // Check error code
            int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
            if (errorCode == 0) {
                // Stop loading.
                loadDetailsView.hideLoading();
                // Re-running onStart repopulates the screen; for a completed load this registers
                // the upload receiver again, so the refresh cycle repeats after each upload.
                onStart();
            } else if (errorCode == ErrorCodes.TokenExpired) {
                // Token expired, go to logout.
                Log.d(TAG, "Token expired.");
                HomeNavigationNotifications.gotoLogout(context);
            } else {
                // Show errors
                errorAcknowledged = false;
                loadDetailsView.hideLoading();
                ErrorNotifications.show(context, getErrorMessage(errorCode));
            }
        }
    };

    // **********************************************************************************************
    // Constructor: gathers the load details and prepares the values to display
    //
    public LoadDetailsPresenter(@NonNull Context context,
                                @NonNull LoadDetailsContract.View view, long loadId) {
        // Set the loadDetailsView view
        this.context = context;
        loadDetailsView = view;

        // Interfaces
        loads = MobileLogisticsApplication.instance.getLoadInterface();
        settings = MobileLogisticsApplication.instance.getSettingsInterface();
        documents = MobileLogisticsApplication.instance.getDocumentsInterface();

        // Gather the load details
        loadDetail = loads.getLoadById(loadId);
        isAnyLoadStarted = loads.hasInitiatedLoad();

        loadEvents = loadDetail.events;

        // Form the overview object
        overviewValues = new LoadOverviewValues();

        // Commodity Type
        if (loadDetail.getCommodityType() != null) {
            overviewValues.commodityType = loadDetail.getCommodityType();
        }

        // Quantity Uom
        if (loadDetail.aggregateQuantityUom.isEmpty() && loadEvents.get(0).shipments != null
                && !loadEvents.get(0).shipments.isEmpty()) {
            // The UOM is written back into the shared Load object, not just into the overview
            // values.
            loadDetail.aggregateQuantityUom = loadEvents.get(0).shipments.get(0).quantityUom;
        }
        String packagingTypeName = settings.getPackagingTypeName(loadDetail.aggregateQuantityUom);
        overviewValues.quantityUom = context.getResources().getString(R.string.loaddetails_number_of_uom, packagingTypeName);

        // Quantity
        overviewValues.quantity = NumberFormat.getNumberInstance(Locale.US).format(loadDetail.aggregateQuantity);

        // Weight
        if (loadDetail.aggregateWeightUom != null) {
            overviewValues.weight = NumberFormat.getNumberInstance(Locale.US).format(loadDetail.aggregateWeight) +
                    " " + loadDetail.aggregateWeightUom;
        } else {
            // Without a weight UOM the weight is printed unformatted (e.g. 1234.5 gives "1234.5")
            // followed by the localized pound label.
            overviewValues.weight = String.valueOf(loadDetail.aggregateWeight) + " " +
                                                   context.getResources().getString(R.string.loaddetails_weight_lb);
        }

        // Distance
        if (loadDetail.getDistance() > 0) {
            overviewValues.distance = context.getResources().getString(
                                        R.string.loaddetails_distance_miles, String.valueOf(((int) loadDetail.getDistance())));
        } else {
            // Zero or negative distance is treated as unknown.
            overviewValues.distance = context.getResources().getString(R.string.loaddetails_not_available);
        }

        // Configure the action button values
        buttonValues = new LoadDetailsActionButtonValues();
        // The button values are computed once here; they are not recomputed when onStart runs
        // again later.
        buttonValues.startButtonColor = getButtonColor(loadDetail);
        buttonValues.startButtonText = getButtonText(loadDetail);
        buttonValues.startButtonActive = getButtonActive(loadDetail);
        buttonValues.startButtonVisible = getButtonVisible(loadDetail);
    }

    private String getButtonText(Load loadDetail) {
        String actionText;
        if (loadDetail.isActiveLoad()) {
            actionText = context.getResources().getString(R.string.loaddetails_inprogress_button);
        } else {
            actionText = context.getResources().getString(R.string.loaddetails_start_button);
        }
        return actionText;
    }

    private int getButtonColor(Load loadDetail) {
        // Grey whenever the start action is blocked; this is the exact negation of
        // getButtonActive.
        boolean disabledColor = (loadDetail.isActiveLoad() || isAnyLoadStarted || loadDetail.hasAllStepsCompleted());
        return disabledColor ? R.color.colorGreyThreeBNSF : R.color.colorGreenBNSF;
    }

    private boolean getButtonActive(Load loadDetail) {
        return (!loadDetail.isActiveLoad() && !isAnyLoadStarted && !loadDetail.hasAllStepsCompleted());
    }

    private int getButtonVisible(Load loadDetail) {
        // Only a load with every step completed hides the button; an active load keeps it visible
        // but inactive.
        return (!loadDetail.hasAllStepsCompleted()) ? View.VISIBLE : View.GONE;
    }

    private ArrayList<LoadEventListItem> loadEventsToListItems(ArrayList<LoadEvent> loadEvents) {
        // Set the drop and pick up counts
        pickupCount = 0;
        dropCount = 0;

        ArrayList<LoadEventListItem> loadEventListItems = new ArrayList<>();
        for (LoadEvent le : loadEvents) {
            loadEventListItems.add(new LoadEventListItem(FormattingUtils.loadDetailsDate(le.earliest),
                                   FormattingUtils.timeOfDay(le.earliest), getEventName(le),
                                   FormattingUtils.getCityStateCountryFromAddress(le.address)));
        }

        return loadEventListItems;
    }

    /**
     * Same as loadEventsToListItems but uses departure times, since a completed load shows when
     * each stop was left.
     */
    private ArrayList<LoadEventListItem> completedLoadEventsToListItems(ArrayList<LoadEvent> loadEvents) {
        // Set the drop and pick up counts
        pickupCount = 0;
        dropCount = 0;

        ArrayList<LoadEventListItem> loadEventListItems = new ArrayList<>();
        for (LoadEvent le : loadEvents) {
            loadEventListItems.add(new LoadEventListItem(FormattingUtils.loadDetailsDate(le.departedAt),
                                   FormattingUtils.timeOfDay(le.departedAt), getEventName(le),
                                   FormattingUtils.getCityStateCountryFromAddress(le.address)));
        }

        return loadEventListItems;
    }

    /**
     * Builds names such as "Pickup #2"; the form "type #n" is what findLoadEventFromTabName parses
     * back.
     */
    private String getEventName(LoadEvent event) {
        StringBuilder eventName = new StringBuilder();
        eventName.append(event.type);
        eventName.append(" #");
        // Append the count (depending on the type)
        if (event.isPickupType()) {
            eventName.append(++pickupCount);
        } else {
            eventName.append(++dropCount);
        }
        return eventName.toString();
    }

    private ArrayList<LoadEventTabName> loadEventsToTabNames(ArrayList<LoadEvent> loadEvents) {
        // Set the drop and pick up counts
        pickupCount = 0;
        dropCount = 0;

        ArrayList<LoadEventTabName> loadEventTabNames = new ArrayList<>();
        for (LoadEvent le : loadEvents) {
            loadEventTabNames.add(new LoadEventTabName(getEventName(le)));
        }

        return loadEventTabNames;
    }

    // **********************************************************************************************
    // Populate the view with the load details
    //
    @Override
    public void onStart() {
        Log.d(TAG, "On start.");
        loadDetailsView.showLoadId(loadDetail.mgLoadId);
        loadDetailsView.showLoadOverview(overviewValues);
        // The tabs and the list each reset and reuse the shared counters, so the numbering is the
        // same in both.
        loadDetailsView.showLoadEventTabs(loadEventsToTabNames(loadEvents));
        loadDetailsView.showStartButton(buttonValues);
        if (loadDetail.isCompleted()) {
            loadDetailsView.showLoadEventList(completedLoadEventsToListItems(loadEvents));
            // Registration comes before the document update so a finish broadcast raised by it is
            // not missed.
            registerToDocumentUploadNotifications();
            documents.updateDocumentsFromLoad(loadDetail.id);
            loadDetailsView.showDocuments(documents.getDocuments());
        } else {
            loadDetailsView.showLoadEventList(loadEventsToListItems(loadEvents));
        }
    }

    // **********************************************************************************************
    // Implement method to acknowledge an error
    //
    @Override
    public void acknowledgeError() {
        // The flag keeps hide from running twice for the same error.
        if (!errorAcknowledged) {
            errorAcknowledged = true;
            ErrorNotifications.hide(context);
        }
    }

    // Destroy our presenter
    @Override
    public void onDestroy() {
        Log.d(TAG, "On destroy.");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadSetStartedSwitchReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadedDocumentsFinishedReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(requestAllLoadsToUpdateDocsReceiver);
        // References are dropped so the presenter does not hold the Activity context after
        // destruction; receivers are unregistered first because that needs the context.
        context = null;
        loadDetailsView = null;
    }

    // Capture the tab selection from the view and re-populate the corresponding load event
    @Override
    public void eventTabSelected(String tabName) {
        // Find the event to be showed per the tab name
        LoadEvent loadEvent = findLoadEventFromTabName(tabName);

        // Form the load event values
        LoadEventValues loadEventValues = new LoadEventValues();
        loadEventValues.address = FormattingUtils.getFormattedAddress(loadEvent.address);
        loadEventValues.appointment = FormattingUtils.timeofEventDetails(loadEvent.earliest, loadEvent.latest);
        // The first shipment's UOM stands for the whole event; an event with no shipments has no
        // UOM (the default packaging name is shown) and totals of 0.
        boolean hasShipments = loadEvent.shipments != null && !loadEvent.shipments.isEmpty();
        loadEventValues.quantityUOM = hasShipments ? loadEvent.shipments.get(0).quantityUom : null;
        loadEventValues.quantity = NumberFormat.getNumberInstance(Locale.US).format(hasShipments ? loadEvent.getTotalQuantity() : 0) + " " +
                         settings.getPackagingTypeName(loadEventValues.quantityUOM);
        loadEventValues.quantityLBS = NumberFormat.getNumberInstance(Locale.US).format(hasShipments ? loadEvent.getTotalWeight() : 0) + " " +
                         context.getResources().getString(R.string.loadevent_lb);

        // Evaluate the special instructions in the address object
        if (loadEvent.address.specialInstructions != null && !loadEvent.address.specialInstructions.isEmpty()) {
            loadEventValues.comments = loadEvent.address.specialInstructions;
        } else {
            loadEventValues.comments = context.getResources().getString(R.string.no_information_available);
        }

        // Evaluate the special instructions in the load object
        if (loadDetail.specialInstructions != null && !loadDetail.specialInstructions.isEmpty()) {
            loadEventValues.instructions = loadDetail.specialInstructions;
        } else {
            loadEventValues.instructions = context.getResources().getString(R.string.no_information_available);
        }

        // Display the load event values to the appropriate fields in the UI
        loadDetailsView.showLoadEvent(loadEventValues);
    }

    private LoadEvent findLoadEventFromTabName(String tabName) {
        // If no event matches, a blank LoadEvent is returned and eventTabSelected then reads its
        // empty fields.
        LoadEvent loadEventSelected = new LoadEvent();
        // Find the event number (everything after the '#')
        String eventNumberStr = tabName.substring(tabName.lastIndexOf('#') + 1, tabName.length());
        int eventNumberInt = Integer.parseInt(eventNumberStr);

        int typeCount = 0;
        for (LoadEvent l : loadEvents) {
            // The type is the text before the first space, so event types that contain spaces
            // never match.
            String eventType = tabName.substring(0, tabName.indexOf(" "));
            // Check if the event type and the number are correct to return the load event object
            if (l.type.equals(eventType)) {
                typeCount++;
                if (typeCount == eventNumberInt) {
                    loadEventSelected = l;
                    break;
                }
            }
        }
        return loadEventSelected;
    }

    @Override
    public void loadEventSelected(String loadEventName) {
        loadDetailsView.eventSelected(loadEventName);
    }

    @Override
    public void overview() {
        loadDetailsView.showOverview();
    }

    @Override
    public void actionStart() {
        assert(loadDetail != null);

        // Verify if there is an active load; if so, ask to switch
        Load activeLoad = loads.getActiveLoad();
        // A start request is posted only when no load is active; otherwise the user must confirm a
        // switch.
        if (activeLoad == null) {
            // Start loading
            loadDetailsView.showLoading();
            // 1. Register for the event set load started.
            LocalBroadcastManager.getInstance(context).registerReceiver(loadSetStartedSwitchReceiver,
                    new IntentFilter("LoadSetStarted"));

            // 2. Set load as started in the Loads Interface
            loads.postSetLoadStarted(loadDetail.id);
        } else {
            // 1. Show dialog to confirm if you want to switch active loads
            loadDetailsView.showSwitchDialog();
        }
    }

    private void registerToDocumentUploadNotifications() {
        // Listen for the end of the load documents upload
        LocalBroadcastManager.getInstance(context).registerReceiver(uploadedDocumentsFinishedReceiver,
                new IntentFilter("UploadLoadDocumentsFinished"));
    }

    @Override
    public void switchLoad() {
        // 2. Show loading
        loadDetailsView.showLoading();
        // 3. Register to Load Switch event
        LocalBroadcastManager.getInstance(context).registerReceiver(loadSetStartedSwitchReceiver,
                                                                    new IntentFilter("LoadSwitch"));

        // 4. Switch current load
        loads.postSwitchActiveLoad(loadDetail.id);
    }

    @Override
    public void addDocument() {
        // Set the current load and switch to the appropriate screen
        loads.setCurrentLoad(loadDetail.id);
        HomeNavigationNotifications.gotoSelectDocument(context);
    }

    @Override
    public void destinationAddress(String addressString) {
        // Form the URI
        String fullUri = context.getString(R.string.activeload_geomap_prefix) + addressString;

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUri));

        // Check that an app can handle the map URI
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            // Show the map
            loadDetailsView.showMap(fullUri);
        } else {
            errorAcknowledged = false;
            // The map error reuses the shared error flag, so acknowledgeError also hides it.
            ErrorNotifications.show(context, context.getResources().getString(R.string.loaddetails_map_error));
        }
    }

    // **********************************************************************************************
    // Internal helper: Return the message that corresponds to the error code.
    //
    private String getErrorMessage(int errorCode) {
        // Any code passes through ErrorDescriptions; the string shown depends entirely on the
        // resource id it returns.
        return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
    }
}
