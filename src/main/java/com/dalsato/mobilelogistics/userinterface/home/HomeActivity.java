/*
 * Runs the home screen as the view side of a view/presenter pair: it wires the toolbar, navigation
 * drawer header, bottom tab bar and error banner, and forwards every click and lifecycle event to
 * a HomeContract.Presenter. The presenter answers through the View methods here, which swap
 * fragments into home_main_panel, start other activities (finishing this one), open the dialer or
 * change the toolbar, drawer, bottom bar and banner. The UI is built before the presenter exists,
 * and the click handlers read the presenter field only when clicked. Touches reported by
 * BaseActivity reach onTouch, which lets the presenter dismiss the error. Most screen switches
 * also hand the new fragment to setOnTouchListener.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.cancelation.CancellationActivity;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.newloadassignment.NewLoadAssignmentActivity;
import com.dalsato.mobilelogistics.userinterface.reportproblem.ReportProblemActivity;
import com.dalsato.mobilelogistics.userinterface.transfer.TransferActivity;
import com.dalsato.mobilelogistics.userinterface.tutorial.TutorialActivity;

/**
 * Implements both the view contract driven by HomePresenter and the BaseActivity touch callback
 * that onTouch serves.
 */
public class HomeActivity extends BaseActivity implements HomeContract.View, BaseActivity.OnTouchListener {
	
	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * recognise the location answer.
	 */
	private static int LOCATION_PERMISSION_REQUEST = 0;
	private Toolbar toolbar;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout mDrawer;
	private HomeContract.Presenter presenter;
	/**
	 * Full-width message view shown by showError and hidden by hideError; the presenter decides
	 * when either happens.
	 */
	private TextView errorBanner;

	/**
	 * The four tab labels and four tab icons are recoloured together by resetTabButtonColors and
	 * highlightTabButtonColors.
	 */
	private TextView homeTabText;
	private TextView discountsTabText;
	private TextView settingsTabText;
	private TextView assignmentsTabText;
	private ImageView homeTabImg;
	private ImageView discountsTabImg;
	private ImageView settingsTabImg;
	private ImageView assignmentsTabImg;
	/**
	 * Container of the tab buttons, toggled as a whole by showBottomBar and hideBottomBar.
	 */
	private LinearLayout homeBottomBar;

	Intent mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);

		// initializeUI runs first, so every view field is set before the presenter can call back
		// into this activity.
		initializeUI();
		initializePresenter();
	}

	/**
	 * Book typeface is used for subtitles and tab labels, and black typeface for titles. Each
	 * header menu row closes the drawer before handing the action to the presenter.
	 */
	public void initializeUI() {
		Typeface bookTypeface = UIUtils.getBookTypeface(this);
		Typeface blackTypeface = UIUtils.getBlackTypeface(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar_top);
		// Registering the toolbar as the support action bar is what lets hideToolbar and
		// showToolbar reach it through getSupportActionBar.
		setSupportActionBar(toolbar);
		TextView toolbarTitleText = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitleText.setTypeface(blackTypeface);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Must follow the toolbar and mDrawer assignments, because setupDrawerToggle passes both
		// fields to the toggle constructor.
		drawerToggle = setupDrawerToggle();
		mDrawer.addDrawerListener(drawerToggle);
		NavigationView nvDrawer = (NavigationView) findViewById(R.id.nvView);
		errorBanner = (TextView) findViewById(R.id.home_errorbanner_textview);
		errorBanner.setTypeface(blackTypeface);

		setupDrawerContent(nvDrawer);

		// The header is inflated in code, so its rows are looked up on headerLayout and not on the
		// activity.
		View headerLayout = nvDrawer.inflateHeaderView(R.layout.home_nav_header_alternative);
		TextView loadRelatedTextView = (TextView) headerLayout.findViewById(R.id.navheader_loadrelated_textview);
		loadRelatedTextView.setTypeface(bookTypeface);
		TextView informationTextView = (TextView) headerLayout.findViewById(R.id.navheader_information_textview);
		informationTextView.setTypeface(bookTypeface);
		TextView uploadDocsTextView = (TextView) headerLayout.findViewById(R.id.navheader_uploaddocuments_textview);
		uploadDocsTextView.setTypeface(blackTypeface);
		TextView uploadDocsSubTextView = (TextView) headerLayout.findViewById(R.id.navheader_uploaddocumentssubtitle_textview);
		uploadDocsSubTextView.setTypeface(bookTypeface);
		TextView callDalsatoTextView = (TextView) headerLayout.findViewById(R.id.navheader_callbnsfl_textview);
		callDalsatoTextView.setTypeface(blackTypeface);
		TextView callDalsatoSubTextView = (TextView) headerLayout.findViewById(R.id.navheader_callbnsflsubtitle_textview);
		callDalsatoSubTextView.setTypeface(bookTypeface);
		TextView viewLoadTextView = (TextView) headerLayout.findViewById(R.id.navheader_viewloaddetails_textview);
		viewLoadTextView.setTypeface(blackTypeface);
		TextView viewLoadSubTextView = (TextView) headerLayout.findViewById(R.id.navheader_viewloaddetailssubtitle_textview);
		viewLoadSubTextView.setTypeface(bookTypeface);
		TextView reportProblemTextView = (TextView) headerLayout.findViewById(R.id.navheader_reportproblem_textview);
		reportProblemTextView.setTypeface(blackTypeface);
		TextView reportProblemSubTextView = (TextView) headerLayout.findViewById(R.id.navheader_reportproblemsubtitle_textview);
		reportProblemSubTextView.setTypeface(bookTypeface);

		LinearLayout uploadDocumentsMenu = (LinearLayout) headerLayout.findViewById(R.id.home_drawer_uploaddocuments);
		uploadDocumentsMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the drawer first means the screen the presenter opens is not covered by
				// the open drawer.
				mDrawer.closeDrawers();
				presenter.uploadDocuments();
			}
		});

		LinearLayout viewLoadDetailsMenu = (LinearLayout) headerLayout.findViewById(R.id.home_drawer_loaddetails);
		viewLoadDetailsMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawer.closeDrawers();
				presenter.activeLoadDetails();
			}
		});

		LinearLayout reportProblemMenu = (LinearLayout) headerLayout.findViewById(R.id.home_drawer_reportproblem);
		reportProblemMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawer.closeDrawers();
				presenter.reportProblem();
			}
		});

		LinearLayout callBNFSLogisticsMenu = (LinearLayout) headerLayout.findViewById(R.id.home_drawer_callbnsflogistics);
		callBNFSLogisticsMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawer.closeDrawers();
				presenter.callBNFSLogistics();
			}
		});

		homeTabText = (TextView)findViewById(R.id.home_tabbar_home_text);
		homeTabText.setTypeface(bookTypeface);
		discountsTabText = (TextView)findViewById(R.id.home_tabbar_discounts_text);
		discountsTabText.setTypeface(bookTypeface);
		settingsTabText = (TextView)findViewById(R.id.home_tabbar_settings_text);
		settingsTabText.setTypeface(bookTypeface);
		assignmentsTabText = (TextView)findViewById(R.id.home_tabbar_assignments_text);
		assignmentsTabText.setTypeface(bookTypeface);
		homeTabImg = (ImageView)findViewById(R.id.home_tabbar_home_img);
		discountsTabImg = (ImageView)findViewById(R.id.home_tabbar_discounts_img);
		settingsTabImg = (ImageView)findViewById(R.id.home_tabbar_settings_img);
		assignmentsTabImg = (ImageView)findViewById(R.id.home_tabbar_assignments_img);
		homeBottomBar = (LinearLayout)findViewById(R.id.home_botton_bar);


		// Tab buttons only notify the presenter; the highlighting comes back later through
		// showHighlightedTab.
		LinearLayout homeTabButton = (LinearLayout)findViewById(R.id.home_tabbar_home_button);
		homeTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.homeStart();
			}
		});
		LinearLayout discountsTabButton = (LinearLayout)findViewById(R.id.home_tabbar_discounts_button);
		discountsTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.supplierDiscounts();
			}
		});
		LinearLayout assignmentsTabButton = (LinearLayout)findViewById(R.id.home_tabbar_assignment_button);
		assignmentsTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.assignments();
			}
		});
		LinearLayout settingsTabButton = (LinearLayout)findViewById(R.id.home_tabbar_settings_button);
		settingsTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.settings();
			}
		});

		Button tutorialButton = (Button) findViewById(R.id.home_apptutorial_button);
		tutorialButton.setTypeface(bookTypeface);
		tutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.closeDrawers();
				Intent activityChangeIntent = new Intent(v.getContext(), TutorialActivity.class);
				HomeActivity.this.startActivity(activityChangeIntent);
				// Finishing here removes the home screen from the back stack, so leaving the
				// tutorial does not return to this instance.
				HomeActivity.this.finish();
			}
		});

		Button termsButton = (Button) findViewById(R.id.home_terms_button);
		termsButton.setTypeface(bookTypeface);
		termsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.closeDrawers();
				// Terms open in an external viewer without finishing, so this activity resumes
				// afterwards.
				Uri uri = Uri.parse(getResources().getString(R.string.home_terms_conditions_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				HomeActivity.this.startActivity(intent);
			}
		});

		// Registered before initializePresenter runs, which is why onTouch checks the presenter
		// for null.
		setOnTouchListener(this);
	}

	private void initializePresenter()
	{
		// The application context is passed so the presenter does not hold this activity as its
		// context.
		presenter = new HomePresenter(getApplicationContext(), this);
	}

	/**
	 * Sets all four tabs to the inactive colour and icon, giving highlightTabButtonColors a known
	 * starting state.
	 */
	public void resetTabButtonColors() {
		homeTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBNSF));
		homeTabImg.setImageResource(R.drawable.truckiconinactive);
		settingsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBNSF));
		settingsTabImg.setImageResource(R.drawable.settings_icon);
		assignmentsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBNSF));
		assignmentsTabImg.setImageResource(R.drawable.assignments_icon);
		discountsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBNSF));
		discountsTabImg.setImageResource(R.drawable.discount_icon);
	}

	/**
	 * Resets first, then marks only the selected tab; for SETTINGS the settings label and icon
	 * turn blue and the other three stay inactive. A value matching no case leaves every tab
	 * inactive.
	 */
	public void highlightTabButtonColors(int selectedTab) {
		resetTabButtonColors();
		switch(selectedTab) {
			case HomeNavigationState.SelectedTab.HOME: {
				homeTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlueBNSF));
				homeTabImg.setImageResource(R.drawable.truckiconactive);
				break;
			}
			case HomeNavigationState.SelectedTab.ASSIGNMENTS: {
				assignmentsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlueBNSF));
				assignmentsTabImg.setImageResource(R.drawable.assignments_icon_blue);
				break;
			}
			case HomeNavigationState.SelectedTab.DISCOUNTS: {
				discountsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlueBNSF));
				discountsTabImg.setImageResource(R.drawable.discount_icon_blue);
				break;
			}
			case HomeNavigationState.SelectedTab.SETTINGS: {
				settingsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlueBNSF));
				settingsTabImg.setImageResource(R.drawable.settings_icon_blue);
				break;
			}
		}
	}

	/**
	 * Passing the toolbar makes the toggle draw the drawer indicator in it and open or close
	 * mDrawer when it is tapped.
	 */
	private ActionBarDrawerToggle setupDrawerToggle() {
		return new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
	}

	private void setupDrawerContent(NavigationView navigationView) {
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				// Returning true marks the tapped item as selected in the NavigationView.
				selectDrawerItem(menuItem);
				return true;
			}
		});
	}

	/**
	 * Menu items only close the drawer; the header rows wired in initializeUI carry the actual
	 * actions.
	 */
	public void selectDrawerItem(MenuItem menuItem) {
		mDrawer.closeDrawers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Items the toggle does not handle fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the indicator with the drawer's current open or closed state once the activity's
		// state has been restored.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean isActive() {
		// Always reports false to the presenter.
		return false;
	}

	@Override
	public void showActiveLoads() {
		// Each show/goTo method builds a new fragment and replaces whatever occupies
		// home_main_panel through ActivityUtils.
		ActiveLoadFragment activeLoadFragment = ActiveLoadFragment.newInstance();
		// Not every screen is passed to setOnTouchListener; NoActiveLoadFragment,
		// ChangePhoneIntroFragment, UploadDocumentsFragment, ConfirmationFragment,
		// SelectDocumentFragment and DocumentsSummaryFragment skip this call.
		setOnTouchListener (activeLoadFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), activeLoadFragment, R.id.home_main_panel);
	}

	@Override
	public void showNoActiveLoads() {
		NoActiveLoadFragment noActiveLoadFragment = NoActiveLoadFragment.newInstance();
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), noActiveLoadFragment, R.id.home_main_panel);
	}

	@Override
	public void showSupplierDiscounts() {
		DiscountsFragment discountsFragment = DiscountsFragment.newInstance();
		setOnTouchListener (discountsFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), discountsFragment, R.id.home_main_panel);
	}

	@Override
	public void showAssignments() {
		AssignmentsFragment assignmentsFragment = AssignmentsFragment.newInstance();
		setOnTouchListener (assignmentsFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), assignmentsFragment, R.id.home_main_panel);
	}

	@Override
	public void showSettings() {
		SettingsFragment settingsFragment = SettingsFragment.newInstance();
		setOnTouchListener (settingsFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), settingsFragment, R.id.home_main_panel);
	}

	@Override
	public void showHome() {

	}

	@Override
	public void showLoadUpdates() {
		LoadUpdatesFragment loadUpdatesFragment = LoadUpdatesFragment.newInstance();
		setOnTouchListener (loadUpdatesFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), loadUpdatesFragment, R.id.home_main_panel);
	}

	@Override
	public void goToReportProblem() {
		// Activity-level destinations start a new activity and finish this one, so Back from there
		// does not come back to the home screen.
		Intent activityChangeIntent = new Intent(this, ReportProblemActivity.class);
		HomeActivity.this.startActivity(activityChangeIntent);
		this.finish();
	}

	@Override
	public void goToLogin() {
		Intent activityChangeIntent = new Intent(this, LoginActivity.class);
		HomeActivity.this.startActivity(activityChangeIntent);
		this.finish();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "On start.");
		super.onStart();
		// Forwarded after super.onStart so the presenter starts only once the activity itself is
		// started.
		presenter.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "On resume.");
		super.onResume();

		// Navigation state is restored only while no screen is shown, so coming back from another
		// app (map, dialer, terms) keeps the screen the driver left.
		if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
			presenter.restoreNavigationState();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "On destroy.");
		super.onDestroy();
		// Forwarded after super.onDestroy; the presenter's own onDestroy runs last.
		presenter.onDestroy();
	}

	@Override
	public void goToNewLoadAssignment() {
		// Same pattern as goToReportProblem: start the destination, then finish this activity.
		Intent activityChangeIntent = new Intent(this, NewLoadAssignmentActivity.class);
		HomeActivity.this.startActivity(activityChangeIntent);
		this.finish();
	}

	@Override
	public void goToCancellation() {
		Intent activityChangeIntent = new Intent(this, CancellationActivity.class);
		HomeActivity.this.startActivity(activityChangeIntent);
		this.finish();
	}

	@Override
	public void goToLoadTransfer() {
		Intent activityChangeIntent = new Intent(this, TransferActivity.class);
		HomeActivity.this.startActivity(activityChangeIntent);
		this.finish();
	}

	@Override
	public void goToChangePassword() {
		SettingsChangePasswordFragment changePasswordFragment = SettingsChangePasswordFragment.newInstance();
		setOnTouchListener (changePasswordFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), changePasswordFragment, R.id.home_main_panel);
	}

	@Override
	public void goToChangePhoneNumberIntro() {
		ChangePhoneIntroFragment changePhoneIntroFragment = ChangePhoneIntroFragment.newInstance();
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), changePhoneIntroFragment, R.id.home_main_panel);
	}

	@Override
	public void goToChangePhoneNumber() {
		ChangePhoneFragment changePhoneFragment = ChangePhoneFragment.newInstance();
		setOnTouchListener (changePhoneFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), changePhoneFragment, R.id.home_main_panel);
	}

	@Override
	public void goToChangePhoneNumberVerification() {
		ChangePhoneVerificationFragment changePhoneVerificationFragment = ChangePhoneVerificationFragment.newInstance();
		setOnTouchListener (changePhoneVerificationFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), changePhoneVerificationFragment, R.id.home_main_panel);
	}

	@Override
	public void goToSubmitFeedback() {
		SubmitFeedbackFragment submitFeedbackFragment = SubmitFeedbackFragment.newInstance();
		setOnTouchListener (submitFeedbackFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), submitFeedbackFragment, R.id.home_main_panel);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; for a number of 5551234 the
	 * data becomes tel:5551234. Without a dialer app resolveActivity returns null and the call is
	 * skipped, so no ActivityNotFoundException is thrown.
	 */
	@Override
	public void goToCallBNFSLogistics(String tcPhoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + tcPhoneNumber));
		if (callIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(callIntent);
		}
	}

	@Override
	public void goToUploadDocuments() {
		UploadDocumentsFragment uploadDocumentsFragment = UploadDocumentsFragment.newInstance();
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), uploadDocumentsFragment, R.id.home_main_panel);
	}

	@Override
	public void goToConfirmation() {
		ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance();
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), confirmationFragment, R.id.home_main_panel);
	}

	@Override
	public void goToViewLoadDetails(long loadId) {
		LoadDetailsFragment loadDetailsFragment = LoadDetailsFragment.newInstance();
		Bundle bundle = new Bundle();
		// The load id travels in the fragment's arguments and is set before the replace, so the
		// fragment can read it under FRAGMENT_ARGUMENT_LOAD_ID once attached.
		bundle.putLong(LoadDetailsFragment.FRAGMENT_ARGUMENT_LOAD_ID, loadId);
		loadDetailsFragment.setArguments(bundle);
		setOnTouchListener (loadDetailsFragment);
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), loadDetailsFragment, R.id.home_main_panel);
	}

	@Override
	public void goToSelectDocument() {
		SelectDocumentFragment selectDocumentFragment = SelectDocumentFragment.newInstance();
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), selectDocumentFragment, R.id.home_main_panel);
	}

	@Override
	public void goToDocumentSummary() {
		DocumentsSummaryFragment documentsSummaryFragment = DocumentsSummaryFragment.newInstance();
		ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), documentsSummaryFragment, R.id.home_main_panel);
	}

	/**
	 * Calls the superclass directly, because this class's onBackPressed sends control to
	 * presenter.back and calling that again would loop back to the presenter.
	 */
	@Override
	public void goBack() {
		super.onBackPressed();
	}

	@Override
	public void hideToolbar() {
		// The action bar exists because initializeUI set the toolbar as support action bar before
		// any presenter call.
		assert getSupportActionBar() != null;
		getSupportActionBar().hide();
	}

	@Override
	public void disableDrawer() {
		// Locked closed, the drawer is shut and cannot be opened by a swipe until enableDrawer
		// unlocks it.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void showToolbar() {
		// Shows the bar with the drawer indicator; the default title stays off and the
		// toolbar_title view styled in initializeUI is shown instead.
		assert getSupportActionBar() != null;
		getSupportActionBar().show();
		drawerToggle.setDrawerIndicatorEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public void showToolbarNoIcon() {
		// Same as showToolbar, but without the drawer indicator in the bar.
		assert getSupportActionBar() != null;
		getSupportActionBar().show();
		drawerToggle.setDrawerIndicatorEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public void showBottomBar() {
		homeBottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBottomBar() {
		// GONE also removes the bar from layout, so the content above can take its space.
		homeBottomBar.setVisibility(View.GONE);
	}

	@Override
	public void enableDrawer() {
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void showHighlightedTab(int selectedTab) {
		highlightTabButtonColors(selectedTab);
	}

	@Override
	public void showError(String errorString) {
		// bringToFront raises the banner above its siblings so a fragment in the panel cannot
		// cover it.
		errorBanner.setText(errorString);
		errorBanner.setVisibility(View.VISIBLE);
		errorBanner.bringToFront();
	}

	@Override
	public void hideError() {
		errorBanner.setVisibility(View.GONE);
	}

	@Override
	public void showLocationPermissionRequest() {
		//Ask for location services permissions.  Get user approval.
		ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},LOCATION_PERMISSION_REQUEST);
	}

	@Override
	public void showLocationSettingRequest() {
		//Location permissions are already available.  Turn on the location settings.
		presenter.locationServiceTurnedOff();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes go to the superclass so permission requests made elsewhere still get
		// their results.
		if (requestCode == LOCATION_PERMISSION_REQUEST) {
			// Received permission result for location permission.
			// Check if the only required permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Location permission has been granted.
				presenter.locationServicePermissionGranted();
			}
			else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// With an empty grantResults array neither branch runs, and the presenter receives
				// no answer for that request.
				presenter.locationServicePermissionDenied();
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; the presenter decides, and it may call goBack for the
		// default behaviour.
		presenter.back();
	}

	@Override
	public void onTouch(MotionEvent ev) {
		// A touch can arrive after setOnTouchListener(this) in initializeUI but before the
		// presenter is assigned, and this check covers that gap.
		if (presenter != null) {
			presenter.acknowledgeError();
		}
	}
}
