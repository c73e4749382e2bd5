/*
 * Shows one load on a tabbed screen: the first tab shows an overview of the load, and each further
 * tab shows one event's details, alongside an event list, a documents list and a start button. It
 * is the passive View of a presenter built in onCreateView with the load id that onCreate reads
 * from arguments or saved state. User actions go to the presenter, which calls back into the show
 * methods. Both adapters receive that same presenter, so it must exist before the UI is wired, and
 * it is ended in onDestroyView. A progress layout and the main content layout are swapped for
 * loading and around the switch dialog.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment containing the Load details.
 */

public class LoadDetailsFragment extends Fragment implements LoadDetailsContract.View, BaseActivity.OnTouchListener {

    private static final String TAG = LoadDetailsFragment.class.getSimpleName();
    /**
     * Used both as the arguments key and as the saved state key, so onCreate reads the id under
     * the same name in either case.
     */
    public static final String FRAGMENT_ARGUMENT_LOAD_ID = "load_id";

    private TabLayout tabLayout;
    private TextView loadIDText;
    private TextView loadUOMText;
    private TextView loadCommodityTypeText;
    private TextView loadQuantityText;
    private TextView loadWeightText;
    private TextView totalDistanceValue;
    private TextView loadEventAddressText;
    private TextView loadEventAppointmentText;
    private TextView loadEventQuantityPiecesText;
    private TextView loadEventQuantityLBSText;
    private TextView loadEventCommentsText;
    private TextView loadEventInstructionsText;
    private Button startLoadButton;
    private Button addDocumentButton;
    private RecyclerView documentsRecyclerView;
    private RecyclerView.LayoutManager documentsRecyclerLayout;
    private LoadDetailsDocumentsAdapter documentsAdapter;
    private ScrollView overViewLayout;
    private FrameLayout eventViewLayout;
    private LoadDetailsAdapter loadDetailsAdapter;

    /**
     * A new presenter is built on each onCreateView and ended in onDestroyView; this stays null
     * until the first view is created.
     */
    private LoadDetailsContract.Presenter presenter;
    /**
     * Set in onCreate and written back in onSaveInstanceState, so the id survives recreation of
     * the fragment.
     */
    private long loadId;
    private RelativeLayout progressBarLayout;
    private LinearLayout loadDetailsFullLayout;
    private LinearLayout documentsLayout;


    public LoadDetailsFragment() {
        // Requires empty public constructor
    }

    public static LoadDetailsFragment newInstance() {
        Log.d(TAG, "New instance.");
        return new LoadDetailsFragment();
    }

    /**
     * In the fragment lifecycle this runs after onCreateView, so presenter is already set when
     * onStart is forwarded to it.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "On start.");
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "On saved instance.");
        super.onSaveInstanceState(outState);
        outState.putLong(FRAGMENT_ARGUMENT_LOAD_ID, loadId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "On create.");
        super.onCreate(savedInstanceState);
        // On a fresh creation the id comes from the arguments, which must therefore be set before
        // the fragment is added. A recreated fragment reads the value stored in
        // onSaveInstanceState instead.
        if (savedInstanceState == null)
            loadId = getArguments().getLong(FRAGMENT_ARGUMENT_LOAD_ID);
        else
            loadId = savedInstanceState.getLong(FRAGMENT_ARGUMENT_LOAD_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "On create view.");
        // Built before initializeUI and initializeRecyclerView because both adapters receive the
        // presenter through setPresenter at set-up time. Moving this line later would hand them a
        // null presenter.
        presenter = new LoadDetailsPresenter(getContext(), this, loadId);

        View view = inflater.inflate(R.layout.loaddetails_fragment, container, false);
        initializeUI(view);
        initializeRecyclerView(view);

        return view;
    }

    private void initializeUI(View view) {
        tabLayout = (TabLayout)view.findViewById(R.id.loaddetails_tabs);
        progressBarLayout = (RelativeLayout)view.findViewById(R.id.progressbarloaddetails_layout);
        loadDetailsFullLayout = (LinearLayout)view.findViewById(R.id.loaddetailsfull_layout);
        documentsLayout = (LinearLayout)view.findViewById(R.id.loaddetails_documents_linearlayout);
        // Tab 0 is the overview; any other tab's text is sent as the event name. Because
        // onTabReselected does nothing, tapping the current tab sends no new request.
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 0)
                            presenter.overview();
                        else
                            presenter.eventTabSelected(tab.getText().toString());
                    }
                    @Override public void onTabUnselected(TabLayout.Tab tab) {

                    }
                    @Override public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
        // Applies only to the tabs present now; showLoadEventTabs applies the font again after it
        // adds tabs.
        UIUtils.updateTabsFont(getContext(), tabLayout, UIUtils.getBookTypeface(getContext()));
        overViewLayout = (ScrollView)view.findViewById(R.id.overview_layout);
        eventViewLayout = (FrameLayout)view.findViewById(R.id.loadevent_layout);
        loadIDText = (TextView) view.findViewById(R.id.loaddetails_load_id);
        TextView loadCommodityLabelText = (TextView) view.findViewById(R.id.loaddetails_commodity_type_label);
        loadUOMText = (TextView) view.findViewById(R.id.loaddetails_numberofuom_label);
        loadCommodityTypeText = (TextView) view.findViewById(R.id.loaddetails_commodity_type_value);
        loadQuantityText = (TextView) view.findViewById(R.id.loaddetails_quantity_value);
        loadWeightText = (TextView) view.findViewById(R.id.loaddetails_weight_value);
        loadEventAddressText = (TextView) view.findViewById(R.id.loadevent_address_value_textview);
        // OR-ing keeps the existing paint flags and only adds the underline.
        loadEventAddressText.setPaintFlags(loadEventAddressText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loadEventAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text exactly as displayed, which is whatever showLoadEvent last put
                // there.
                presenter.destinationAddress(loadEventAddressText.getText().toString());
            }
        });
        loadEventAppointmentText = (TextView) view.findViewById(R.id.loadevent_appoinment_value);
        loadEventQuantityPiecesText = (TextView) view.findViewById(R.id.loadevent_pieces_value);
        loadEventQuantityLBSText = (TextView) view.findViewById(R.id.loadevent_lbs_value);
        loadEventCommentsText = (TextView) view.findViewById(R.id.loadevent_comments_value);
        loadEventInstructionsText = (TextView) view.findViewById(R.id.loadevent_instructions_value);
        startLoadButton = (Button) view.findViewById(R.id.loaddetails_start_button);
        startLoadButton.setTypeface(UIUtils.getBookTypeface(getContext()));
        addDocumentButton = (Button) view.findViewById(R.id.loaddetails_documents_adddocument_button);
        addDocumentButton.setTypeface(UIUtils.getBlackTypeface(getContext()));
        addDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addDocument();
            }
        });
        TextView weightLabelTextview = (TextView) view.findViewById(R.id.loaddetails_weight_label);
        TextView shipmentOverviewTitle = (TextView) view.findViewById(R.id.loaddetails_shipmentoverview_textview);
        TextView pickupsDropsTitle = (TextView) view.findViewById(R.id.loaddetails_pickupsdrops_textview);
        TextView loadDetailsTitle = (TextView) view.findViewById(R.id.loaddetails_title_textview);
        TextView addressTitle = (TextView)view.findViewById(R.id.loadevent_addresslabel_textview);
        TextView appointmentTitle = (TextView)view.findViewById(R.id.loadevent_appointment_label_textview);
        TextView totalQuantityTitle = (TextView)view.findViewById(R.id.loadevent_totalquantity_label);
        TextView commentsTitle = (TextView)view.findViewById(R.id.loadevent_comments_label);
        TextView instructionsTitle = (TextView)view.findViewById(R.id.loadevent_instructions_label);
        TextView totalDistanceTitle = (TextView)view.findViewById(R.id.loaddetails_total_distance_label);
        totalDistanceValue = (TextView)view.findViewById(R.id.loaddetails_distance_value);
        TextView documentsTitle = (TextView)view.findViewById(R.id.loaddetails_documents_textview);

        // Labels and event values get the book face; the overview's value fields below get the
        // black face.
        List<TextView> bookTextViewList = new ArrayList<>();
        bookTextViewList.add(loadIDText);
        bookTextViewList.add(loadCommodityLabelText);
        bookTextViewList.add(loadUOMText);
        bookTextViewList.add(shipmentOverviewTitle);
        bookTextViewList.add(pickupsDropsTitle);
        bookTextViewList.add(loadDetailsTitle);
        bookTextViewList.add(loadEventAddressText);
        bookTextViewList.add(loadEventAppointmentText);
        bookTextViewList.add(loadEventQuantityPiecesText);
        bookTextViewList.add(loadEventQuantityLBSText);
        bookTextViewList.add(loadEventCommentsText);
        bookTextViewList.add(loadEventInstructionsText);
        bookTextViewList.add(addressTitle);
        bookTextViewList.add(totalQuantityTitle);
        bookTextViewList.add(commentsTitle);
        bookTextViewList.add(instructionsTitle);
        bookTextViewList.add(appointmentTitle);
        bookTextViewList.add(weightLabelTextview);
        bookTextViewList.add(totalDistanceTitle);
        bookTextViewList.add(documentsTitle);
        UIUtils.setTypefaceToTextViews(getContext(), bookTextViewList, UIUtils.getBookTypeface(getContext()));
        List<TextView> blackTextViewList = new ArrayList<>();
        blackTextViewList.add(loadCommodityTypeText);
        blackTextViewList.add(loadQuantityText);
        blackTextViewList.add(loadWeightText);
        blackTextViewList.add(totalDistanceValue);
        UIUtils.setTypefaceToTextViews(getContext(), blackTextViewList, UIUtils.getBlackTypeface(getContext()));

        initializeDocumentsRecyclerView(view);
    }

    private void initializeDocumentsRecyclerView(View view) {
        documentsRecyclerView = (RecyclerView) view.findViewById(R.id.loaddetails_documents_recycler_view);
        documentsRecyclerLayout = new LinearLayoutManager(getActivity());
        documentsAdapter = new LoadDetailsDocumentsAdapter(getActivity());
        // The adapter keeps the presenter it is handed here, so presenter must already be set;
        // onCreateView guarantees this.
        documentsAdapter.setPresenter(presenter);
        documentsRecyclerView.setLayoutManager(documentsRecyclerLayout);
        documentsRecyclerView.setAdapter(documentsAdapter);
    }

    @Override
    public boolean isActive() {
        // Returns true only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showLoadId(String loadId) {
        loadIDText.setText(loadId);
    }

    @Override
    public void showLoadOverview(LoadOverviewValues overviewValues) {
        // A null or empty commodity hides the view with GONE so it takes no space; otherwise the
        // view is shown with the text.
        if (overviewValues.commodityType != null && !overviewValues.commodityType.isEmpty()) {
            loadCommodityTypeText.setVisibility(View.VISIBLE);
            loadCommodityTypeText.setText(overviewValues.commodityType);
        } else {
            loadCommodityTypeText.setVisibility(View.GONE);
        }
        loadCommodityTypeText.setText(overviewValues.commodityType);
        loadUOMText.setText(overviewValues.quantityUom);
        // Converted to text first, because if quantity is an int, setText(int) would read it as a
        // string resource id.
        loadQuantityText.setText(String.valueOf(overviewValues.quantity));
        loadWeightText.setText(overviewValues.weight);
        totalDistanceValue.setText(overviewValues.distance);
    }

    @Override
    public void showOverview() {
        // The overview and event layouts are flipped together so exactly one is visible;
        // showLoadEvent does the reverse.
        overViewLayout.setVisibility(View.VISIBLE);
        eventViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void eventSelected(String loadEventName) {
        int tabCount = tabLayout.getTabCount();
        // start with 1 because first is always Overview tab
        for (int x = 1; x < tabCount; x++) {
            // Selecting a tab fires the listener set in initializeUI, which calls
            // presenter.eventTabSelected. For example, with tabs Overview, A and B,
            // eventSelected("B") selects index 2 and the presenter receives "B". If that tab is
            // already selected, only onTabReselected runs, which does nothing.
            if (tabLayout.getTabAt(x).getText().equals(loadEventName)) {
                tabLayout.getTabAt(x).select();
            }
        }
    }

    @Override
    public void showLoadEventTabs(ArrayList<LoadEventTabName> loadEvents){
        // Adds a tab only for names not yet present, so repeated calls with the same list add
        // nothing, and existing tabs are never removed or reordered. tabCount is re-read for each
        // name, so a name that appears twice in one list yields one tab.
        for (LoadEventTabName l : loadEvents) {
            int tabCount = tabLayout.getTabCount();
            boolean tabExist = false;
            // start with 1 because first is always Overview tab
            for (int x = 1; x < tabCount; x++) {
                if (tabLayout.getTabAt(x).getText().equals(l.name)) {
                    tabExist = true;
                    break;
                }
            }
            if (!tabExist) {
                tabLayout.addTab(tabLayout.newTab().setText(l.name));
            }
        }
        UIUtils.updateTabsFont(getContext(), tabLayout, UIUtils.getBookTypeface(getContext()));
    }

    @Override
    public void showLoadEventList(ArrayList<LoadEventListItem> loadEvents){
        // Replaces the whole list; the adapter clears its own list and adds all the given items.
        loadDetailsAdapter.newData(loadEvents);
    }

    /**
     * Must run after the presenter exists, because the adapter keeps whatever presenter it
     * receives here.
     */
    public void initializeRecyclerView(View view) {
        RecyclerView loadEventsRecyclerView = (RecyclerView) view.findViewById(R.id.loaddetails_recycler_view);
        RecyclerView.LayoutManager loadEventsRecyclerLayout = new LinearLayoutManager(getActivity());
        loadEventsRecyclerView.setLayoutManager(loadEventsRecyclerLayout);
        loadDetailsAdapter = new LoadDetailsAdapter(getActivity());
        loadDetailsAdapter.setPresenter(presenter);
        loadEventsRecyclerView.setAdapter(loadDetailsAdapter);
    }

    @Override
    public void showLoadEvent(LoadEventValues loadEventValues) {
        overViewLayout.setVisibility(View.GONE);
        eventViewLayout.setVisibility(View.VISIBLE);
        loadEventAddressText.setText(loadEventValues.address);
        loadEventAppointmentText.setText(loadEventValues.appointment);
        loadEventQuantityPiecesText.setText(loadEventValues.quantity);
        loadEventQuantityLBSText.setText(loadEventValues.quantityLBS);
        loadEventCommentsText.setText(loadEventValues.comments);
        loadEventInstructionsText.setText(loadEventValues.instructions);
    }

    @Override
    public void showStartButton(LoadDetailsActionButtonValues buttonValues) {
        // startButtonColor is a color resource id resolved against the context. startButtonVisible
        // goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
        startLoadButton.setBackgroundColor(ContextCompat.getColor(getContext(), buttonValues.startButtonColor));
        startLoadButton.setText(buttonValues.startButtonText);
        startLoadButton.setVisibility(buttonValues.startButtonVisible);
        // When inactive the listener set by an earlier active call is removed, so a tap starts
        // nothing.
        if (buttonValues.startButtonActive) {
            // Each active call replaces any earlier listener with a new one.
            startLoadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.actionStart();
                }
            });
        } else {
            startLoadButton.setActivated(false);
            startLoadButton.setOnClickListener(null);
        }
    }

    @Override
    public void showDocuments(ArrayList<Document> documents) {
        // Makes the documents section visible on every call, even when the list is empty.
        documentsLayout.setVisibility(View.VISIBLE);
        documentsAdapter.newData(documents);
    }

    @Override
    public void showMap(String addressString) {
        // The string is parsed as a URI unchanged, so it must already be in URI form; the system
        // then picks an app that can view it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressString));
        startActivity(intent);
    }

    @Override
    public void showSwitchDialog() {
        // Brings back the content layout in case showLoading had hidden it before the dialog
        // opens.
        progressBarLayout.setVisibility(View.GONE);
        loadDetailsFullLayout.setVisibility(View.VISIBLE);
        // Instantiate the dialog
        DialogFragment switchDialogFragment = new LoadDetailsSwitchDialogFragment();
        // Set this fragment as the target so the dialog fragment can callback
        switchDialogFragment.setTargetFragment(this, 300);
        switchDialogFragment.show(getActivity().getSupportFragmentManager(), "switchDialog");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Unlike the negative branch, no layout is changed here; what is shown next comes through
        // the presenter.
        presenter.switchLoad();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Has the same effect as hideLoading: the content returns when the dialog is declined.
        progressBarLayout.setVisibility(View.GONE);
        loadDetailsFullLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // The content and progress layouts are flipped as a pair here and in hideLoading, so one
        // of them is visible at a time.
        loadDetailsFullLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadDetailsFullLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // presenter is null until onCreateView runs, so this check guards touches forwarded before
        // then. After that, any touch acknowledges a shown error.
        if (null != this.presenter){
            this.presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView()
    {
        Log.d(TAG, "On destroy view.");
        super.onDestroyView();
        // The next onCreateView builds a new presenter, so the one ended here is not reused.
        presenter.onDestroy();
    }
}
