/*
 * Shows a discounts screen with an overview, three category pages and a request form, each in its
 * own scroll view, and leaves it to a presenter to decide which one is visible. The fragment
 * creates its presenter in onCreateView and forwards tab changes, button clicks and touches to it.
 * The presenter calls back through the view methods to swap layouts, show a loading panel, fill
 * the form, open the dialer or show a timed success dialog. The send button gathers every input
 * into one value object that the presenter validates.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

/**
 * A fragment that contains all the functionality to request discounts.
 */

public class DiscountsFragment extends Fragment implements DiscountsContract.View, BaseActivity.OnTouchListener {
	/**
	 * Created in onCreateView, so it is null before the view exists; onTouch and the dialog's
	 * delayed task check for that.
	 */
	private DiscountsContract.Presenter presenter;
	/**
	 * The show methods below make exactly one of these five scroll views visible, while
	 * showLoading and hideLoading toggle only the form against the progress panel.
	 */
	private ScrollView overviewLayout;
	private ScrollView fuelLayout;
	private ScrollView tiresLayout;
	private ScrollView servicesLayout;
	private ScrollView moreInfoLayout;
	/**
	 * Panel shown instead of the form while a request is pending; hideLoading swaps the form back
	 * in.
	 */
	private RelativeLayout loadingProgress;
	/**
	 * Loaded on each view creation and reused for every text view, button and checkbox, and for
	 * the success dialog.
	 */
	private Typeface bookTypeface;
	private Typeface blackTypeface;

	/**
	 * Kept as fields, unlike the email field, because showDiscountsFormValues writes into them
	 * when the presenter starts.
	 */
	EditText carrierEdit;
	EditText phoneEdit;
	EditText mcIdEdit;

	public static DiscountsFragment newInstance() {
		return new DiscountsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new presenter is built whenever the view is recreated, and it calls back into the view
		// fields that initializeUI sets below.
		presenter = new DiscountsPresenter(getContext(), this);

		bookTypeface = UIUtils.getBookTypeface(getContext());
		blackTypeface = UIUtils.getBlackTypeface(getContext());

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.discounts_fragment, container, false);
		// Must run before the view is returned, because the presenter's callbacks use the fields
		// it assigns.
		initializeUI(v);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView, so the edit fields exist when the presenter prefills them from
		// the active load.
		presenter.onStart();
	}

	/**
	 * Looks up every view of the inflated layout, applies the two typefaces, wires the click
	 * handlers to the presenter and stores the views that later callbacks need. An id missing from
	 * the layout makes findViewById return null and the next call throw.
	 */
	private void initializeUI(View v) {
		TabLayout tabLayout = (TabLayout) v.findViewById(R.id.discounts_tabs);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The presenter matches the tab's label text against its category names: a tab
				// labelled FUEL shows the fuel layout, while a label that matches none leaves the
				// current layout as it is.
				CharSequence tabName = tab.getText();
				if (tabName != null) {
					presenter.categorySelected(tabName.toString());
				} else {
					// A tab with no text falls back to the overview.
					presenter.categorySelected(DiscountsPresenter.DefaultTab);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		UIUtils.updateTabsFont(getContext(), tabLayout, UIUtils.getBookTypeface(getContext()));

		overviewLayout = (ScrollView) v.findViewById(R.id.discounts_overview_layout);
		fuelLayout = (ScrollView) v.findViewById(R.id.discounts_fuel_layout);
		tiresLayout = (ScrollView) v.findViewById(R.id.discounts_tires_layout);
		servicesLayout = (ScrollView) v.findViewById(R.id.discounts_services_layout);
		moreInfoLayout = (ScrollView) v.findViewById(R.id.discounts_moreinfo_layout);

		// Overview Fields
		TextView title = (TextView) v.findViewById(R.id.discounts_title_textview);
		title.setTypeface(bookTypeface);
		TextView subTitle = (TextView) v.findViewById(R.id.discounts_subtitle_textview);
		subTitle.setTypeface(bookTypeface);

		TextView overviewTitle = (TextView) v.findViewById(R.id.discounts_overview_title_textview);
		overviewTitle.setTypeface(bookTypeface);
		TextView overviewSubTitle = (TextView) v.findViewById(R.id.discounts_overview_subtitle_textview);
		overviewSubTitle.setTypeface(bookTypeface);
		TextView overviewDetails = (TextView) v.findViewById(R.id.discounts_overview_details_textview);
		overviewDetails.setTypeface(bookTypeface);

		// Overview Buttons
		Button overviewDiscounts = (Button) v.findViewById(R.id.discounts_overview_button);
		overviewDiscounts.setTypeface(blackTypeface);
		// All four layout buttons (overview, fuel, tires, services) open the same request form
		// through presenter.moreInfo.
		overviewDiscounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.moreInfo();
			}
		});

		// Fuel Fields
		TextView fuelTitle = (TextView) v.findViewById(R.id.discounts_fuel_title_textview);
		fuelTitle.setTypeface(bookTypeface);
		TextView fuelSubtitle = (TextView) v.findViewById(R.id.discounts_fuel_subtitle_textview);
		fuelSubtitle.setTypeface(bookTypeface);
		TextView fuelCarriers = (TextView) v.findViewById(R.id.discounts_fuel_carriers_textview);
		fuelCarriers.setTypeface(bookTypeface);
		TextView fuelDetails = (TextView) v.findViewById(R.id.discounts_fuel_details_textview);
		fuelDetails.setTypeface(bookTypeface);
		TextView fuelFooter = (TextView) v.findViewById(R.id.discounts_fuel_footer_textview);
		fuelFooter.setTypeface(bookTypeface);

		// Fuel Buttons
		Button fuelDiscounts = (Button) v.findViewById(R.id.discounts_fuel_button);
		fuelDiscounts.setTypeface(blackTypeface);
		fuelDiscounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.moreInfo();
			}
		});

		// Tires Fields
		TextView tiresTitle = (TextView) v.findViewById(R.id.discounts_tires_title_textview);
		tiresTitle.setTypeface(bookTypeface);
		TextView tiresSubtitle = (TextView) v.findViewById(R.id.discounts_tires_subtitle_textview);
		tiresSubtitle.setTypeface(bookTypeface);
		TextView tiresBrands = (TextView) v.findViewById(R.id.discounts_tires_brands_textview);
		tiresBrands.setTypeface(bookTypeface);
		TextView tiresEstimate = (TextView) v.findViewById(R.id.discounts_tires_estimate_textview);
		tiresEstimate.setTypeface(bookTypeface);
		TextView tiresItems = (TextView) v.findViewById(R.id.discounts_tires_items_textview);
		tiresItems.setTypeface(bookTypeface);

		// Tires Buttons
		Button tiresDiscounts = (Button) v.findViewById(R.id.discounts_tires_button);
		tiresDiscounts.setTypeface(blackTypeface);
		tiresDiscounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.moreInfo();
			}
		});

		// Services Fields
		TextView servicesTitle = (TextView) v.findViewById(R.id.discounts_services_title_textview);
		servicesTitle.setTypeface(bookTypeface);
		TextView servicesSubtitle = (TextView) v.findViewById(R.id.discounts_services_subtitle_textview);
		servicesSubtitle.setTypeface(bookTypeface);
		TextView servicesDetails = (TextView) v.findViewById(R.id.discounts_services_details_textview);
		servicesDetails.setTypeface(bookTypeface);

		// Services Buttons
		Button servicesDiscounts = (Button) v.findViewById(R.id.discounts_services_button);
		servicesDiscounts.setTypeface(blackTypeface);
		servicesDiscounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.moreInfo();
			}
		});

		// More Info Fields
		TextView moreinfoTitle = (TextView) v.findViewById(R.id.discounts_moreinfo_title_textview);
		moreinfoTitle.setTypeface(blackTypeface);
		TextView moreInfoCarrier = (TextView) v.findViewById(R.id.discounts_moreinfo_carrier_textview);
		moreInfoCarrier.setTypeface(bookTypeface);
		TextView moreInfoEmail = (TextView) v.findViewById(R.id.discounts_moreinfo_email_textview);
		moreInfoEmail.setTypeface(bookTypeface);
		TextView moreInfoPhone = (TextView) v.findViewById(R.id.discounts_moreinfo_phone_textview);
		moreInfoPhone.setTypeface(bookTypeface);
		moreInfoPhone.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_phone_mask)));
		TextView moreInfoMCID = (TextView) v.findViewById(R.id.discounts_moreinfo_mcid_textview);
		moreInfoMCID.setTypeface(bookTypeface);
		TextView moreInfoInformation = (TextView) v.findViewById(R.id.discounts_moreinfo_information_textview);
		moreInfoInformation.setTypeface(blackTypeface);

		carrierEdit = (EditText) v.findViewById(R.id.discounts_moreinfo_carrier_editText);
		carrierEdit.setTypeface(bookTypeface);

		// A final local rather than a field, because only the send handler reads it and the
		// presenter never prefills the email.
		final EditText emailEdit = (EditText) v.findViewById(R.id.discounts_moreinfo_email_editText);
		emailEdit.setTypeface(bookTypeface);

		phoneEdit = (EditText) v.findViewById(R.id.discounts_moreinfo_phone_editText);
		phoneEdit.setTypeface(bookTypeface);
		// The watcher reformats typed text to the phone mask, so getText returns masked text; the
		// presenter strips the formatting before it checks the length.
		phoneEdit.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_phone_mask)));

		mcIdEdit = (EditText) v.findViewById(R.id.discounts_moreinfo_mcid_editText);
		mcIdEdit.setTypeface(bookTypeface);
		// The presenter checks the length of the mcId text as it is, without cleaning, so the mask
		// and the mcid_length resource must agree.
		mcIdEdit.addTextChangedListener(FormattingUtils.buildFormatWatcher(getResources().getString(R.string.constant_mcnumber_mask)));

		final CheckBox moreinfoFuel = (CheckBox) v.findViewById(R.id.discounts_moreinfo_fuel_checkbox);
		moreinfoFuel.setTypeface(bookTypeface);
		final CheckBox moreinfoService = (CheckBox) v.findViewById(R.id.discounts_moreinfo_service_checkbox);
		moreinfoService.setTypeface(bookTypeface);
		final CheckBox moreinfoTire = (CheckBox) v.findViewById(R.id.discounts_moreinfo_tire_checkbox);
		moreinfoTire.setTypeface(bookTypeface);

		loadingProgress = (RelativeLayout) v.findViewById(R.id.sip_progressbar_layout);

		final CheckBox moreinfoOther = (CheckBox) v.findViewById(R.id.discounts_moreinfo_other_checkbox);
		moreinfoOther.setTypeface(bookTypeface);

		// More Info Buttons
		Button sendRequestButton = (Button) v.findViewById(R.id.discounts_moreinfo_button);
		sendRequestButton.setTypeface(blackTypeface);
		sendRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads every field at click time, so the values match what the user typed; empty
				// fields arrive as empty strings, which the presenter's isEmpty checks rely on.
				DiscountsFormValues formValues = new DiscountsFormValues();
				formValues.carrier = carrierEdit.getText().toString();
				formValues.email = emailEdit.getText().toString();
				formValues.mcId = mcIdEdit.getText().toString();
				formValues.phone = phoneEdit.getText().toString();

				formValues.fuelDiscounts = moreinfoFuel.isChecked();
				formValues.tireDiscounts = moreinfoTire.isChecked();
				formValues.serviceDiscounts = moreinfoService.isChecked();
				formValues.otherDiscounts = moreinfoOther.isChecked();

				// The presenter hides the keyboard and then either shows an error notification or
				// swaps the form for the loading panel and posts the request.
				presenter.validateAndSubmit(formValues);
			}
		});

		TextView moreInfoFooter = (TextView) v.findViewById(R.id.discounts_moreinfo_footer_textview);
		moreInfoFooter.setTypeface(blackTypeface);

		Button callButton = (Button) v.findViewById(R.id.discounts_moreinfo_number_button);
		callButton.setTypeface(blackTypeface);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The presenter supplies the number from a string resource and passes it back
				// through goCallDiscounts.
				presenter.callDiscounts();
			}
		});
	}

	@Override
	public void showLoading() {
		// Called before the request is posted; the presenter's result receiver calls hideLoading
		// when an answer arrives.
		moreInfoLayout.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		moreInfoLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
	}

	@Override
	public boolean isActive() {
		// The presenter's receiver checks this so that it skips view calls once the fragment is no
		// longer attached.
		return isAdded();
	}

	@Override
	public void showOverview() {
		// Each show method sets all five layouts, so the result does not depend on which one was
		// visible before.
		overviewLayout.setVisibility(View.VISIBLE);
		fuelLayout.setVisibility(View.GONE);
		tiresLayout.setVisibility(View.GONE);
		servicesLayout.setVisibility(View.GONE);
		moreInfoLayout.setVisibility(View.GONE);
	}

	@Override
	public void showFuel() {
		moreInfoLayout.setVisibility(View.GONE);
		overviewLayout.setVisibility(View.GONE);
		fuelLayout.setVisibility(View.VISIBLE);
		tiresLayout.setVisibility(View.GONE);
		servicesLayout.setVisibility(View.GONE);
	}

	@Override
	public void showTires() {
		overviewLayout.setVisibility(View.GONE);
		fuelLayout.setVisibility(View.GONE);
		tiresLayout.setVisibility(View.VISIBLE);
		servicesLayout.setVisibility(View.GONE);
		moreInfoLayout.setVisibility(View.GONE);
	}

	@Override
	public void showServices() {
		overviewLayout.setVisibility(View.GONE);
		fuelLayout.setVisibility(View.GONE);
		tiresLayout.setVisibility(View.GONE);
		servicesLayout.setVisibility(View.VISIBLE);
		moreInfoLayout.setVisibility(View.GONE);
	}

	/**
	 * The form is reached from the button of the overview and of each category, so every one of
	 * those layouts is hidden.
	 */
	@Override
	public void showMoreInfo() {
		overviewLayout.setVisibility(View.GONE);
		fuelLayout.setVisibility(View.GONE);
		tiresLayout.setVisibility(View.GONE);
		servicesLayout.setVisibility(View.GONE);
		moreInfoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void goCallDiscounts(@NonNull String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
		// user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		// With no app to handle the intent, resolveActivity returns null and the tap does nothing,
		// where startActivity would throw ActivityNotFoundException.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	@Override
	public void showSuccessDialog() {
		// The fullscreen light theme without an action bar makes the dialog cover the whole
		// screen.
		final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.discounts_dialog);

		// These ids are looked up on the dialog, not on the fragment view, since they belong to
		// the discounts_dialog layout.
		TextView successTextview = (TextView) dialog.findViewById(R.id.discounts_success_success_textview);
		successTextview.setTypeface(bookTypeface);
		TextView successTextTextview = (TextView) dialog.findViewById(R.id.discounts_success_text_textview);
		successTextTextview.setTypeface(bookTypeface);
		TextView thankyouTextView = (TextView) dialog.findViewById(R.id.discounts_success_thankyou_textview);
		thankyouTextView.setTypeface(blackTypeface);
		TextView bottomText = (TextView) dialog.findViewById(R.id.discounts_success_bottom_textview);
		bottomText.setTypeface(bookTypeface);

		dialog.show();
		// The dialog closes itself after 5000 ms and then returns to the overview tab, unless the
		// fragment has been removed by then: its view is gone, and the dialog's window too when
		// the activity was destroyed. The handler still holds the dialog and fragment until it runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				dialog.dismiss();
				if (presenter != null) {
					// Shows the overview layout but does not change which tab the TabLayout marks
					// as selected.
					presenter.categorySelected(DiscountsPresenter.DefaultTab);
				}
			}
		}, 5000);
	}

	@Override
	public void hideSoftKeyboard() {
		// Hiding the keyboard needs the window token of the focused view; with nothing focused,
		// the call is skipped.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void showDiscountsFormValues(@NonNull DiscountsFormValues formValues) {
		// Only the three values the presenter takes from the load are written, and email is left
		// as it is; each setText goes through the same format watchers as typed text.
		carrierEdit.setText(formValues.carrier);
		mcIdEdit.setText(formValues.mcId);
		phoneEdit.setText(formValues.phone);
	}

	@Override
	public void onTouch(MotionEvent ev) {
		// Any touch the activity forwards dismisses a shown error notification; the presenter
		// ignores further touches until the next error.
		if (presenter != null) {
			presenter.acknowledgeError();
		}
	}
}
