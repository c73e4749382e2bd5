/*
 * Drives the discounts screen: it maps tab names to layouts, prefills the form from the active
 * load, validates and posts the form, and reacts to the result broadcast. submit registers a local
 * broadcast receiver for the DiscountsRequestMoreInfo action before it hands the values to the
 * discounts interface. The receiver unregisters itself on the first result, hides the loading
 * panel, and shows either the success dialog or an error notification. The errorAcknowledged flag,
 * shared by the receiver, validation and acknowledgeError, lets a touch hide each shown error
 * once. After onDestroy the context and view are null, so no other method may be called.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.common.ErrorCodes;
import com.dalsato.mobilelogistics.highlevelmanagers.discounts.DiscountsInformationValues;
import com.dalsato.mobilelogistics.highlevelmanagers.discounts.DiscountsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;

/**
 * {@link DiscountsContract.Presenter} implementation.
 */

final class DiscountsPresenter implements DiscountsContract.Presenter {
	private static final String TAG = "DiscountsPresenter";

	private final DiscountsInterface discounts;
	private final LoadsInterface loads;
	private Context context;
	private DiscountsContract.View discountsView;
	private final ErrorDescriptions errorDescriptions = new ErrorDescriptions();
	private final BroadcastReceiver submitReceiver;

	/**
	 * Equal to the overview name, so the fragment's fallback for a tab without text and the reset
	 * after the success dialog both select the overview layout.
	 */
	static final String DefaultTab = "OVERVIEW";
	private static final String OverviewString = "OVERVIEW";
	private static final String FuelString = "FUEL";
	private static final String TiresString = "TIRES";
	private static final String ServicesString = "SERVICES";

	/**
	 * False while an error notification is showing and not yet dismissed; it starts false, so the
	 * first touch calls hide even when nothing was shown.
	 */
	private boolean errorAcknowledged;

	// Error Map keys
	private static String ERROR_CODE_KEY = "ERROR_CODE";

	DiscountsPresenter(Context context, DiscountsContract.View view) {
		this.context = context;
		this.discountsView = view;

		loads = MobileLogisticsApplication.instance.getLoadInterface();
		discounts = MobileLogisticsApplication.instance.getDiscountsInterface();
		// Built once and reused: every submit registers this same instance again.
		submitReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first means each registration handles exactly one result
				// broadcast.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				if (discountsView != null && discountsView.isActive()) {
					discountsView.hideLoading();
				}

				// A broadcast without the extra reads as 0 and so counts as success.
				int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
				if (errorCode == 0) {
					if (discountsView != null && discountsView.isActive()) {
						discountsView.showSuccessDialog();
					}
				} else if (errorCode == ErrorCodes.Offline) {
					// Error code 3001 is also treated as a successful request.
					if (discountsView != null && discountsView.isActive()) {
						discountsView.showSuccessDialog();
					}
				} else {
					// Reset so that the next touch hides this notification.
					errorAcknowledged = false;
					ErrorNotifications.show(context, getErrorMessage(errorCode));
				}
			}
		};
	}

	private String getErrorMessage(int errorCode) {
		// errorDescriptions maps the code to a string resource id, which is then resolved to text.
		return context.getResources().getString(errorDescriptions.getResourceId(errorCode));
	}

	@Override
	public void onStart() {

		if (loads.getActiveLoad() != null) {
			Load load = loads.getActiveLoad();

			DiscountsFormValues discountsFormValues = new DiscountsFormValues();
			discountsFormValues.carrier = load.getCarrierName();
			discountsFormValues.phone = load.getCarrierPhone();
			// The load's mcId becomes text through String.valueOf, so a value of 123456 fills the
			// field with "123456".
			discountsFormValues.mcId = String.valueOf(load.getCarriermcId());
			discountsView.showDiscountsFormValues(discountsFormValues);
		}
	}

	@Override
	public void acknowledgeError() {
		// The flag makes each notification hide at most once, however many touches follow.
		if (!errorAcknowledged) {
			errorAcknowledged = true;
			ErrorNotifications.hide(context);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "On destroy.");

		// LocalBroadcastManager ignores a receiver that is not registered, so this holds whether
		// or not a result is still pending.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(submitReceiver);

		context = null;
		discountsView = null;
	}

	@Override
	public void categorySelected(@NonNull String categoryName) {
		// Names must match exactly, including case; any other name falls to the default branch and
		// leaves the view unchanged.
		switch (categoryName) {
			case OverviewString:
				discountsView.showOverview();
				break;
			case FuelString:
				discountsView.showFuel();
				break;
			case TiresString:
				discountsView.showTires();
				break;
			case ServicesString:
				discountsView.showServices();
				break;
			default:
				break;
		}
	}

	@Override
	public void moreInfo() {
		discountsView.showMoreInfo();
	}

	@Override
	public void callDiscounts() {
		discountsView.goCallDiscounts(context.getResources().getString(R.string.discounts_moreinfo_phonenumber));
	}

	@Override
	public void validateAndSubmit(@NonNull DiscountsFormValues discountsFormValues) {
		discountsView.hideSoftKeyboard();
		boolean validationSuccess = true;
		String inputErrors = validateInputs(discountsFormValues);

		// validateInputs returns an empty string when every check passes, and otherwise the
		// message for the first check that fails.
		if (!inputErrors.isEmpty()) {
			validationSuccess = false;
		}

		if (validationSuccess) {
			discountsView.showLoading();
			submit(discountsFormValues);
		} else {
			errorAcknowledged = false;
			ErrorNotifications.show(context, inputErrors);
		}
	}

	private void submit(@NonNull DiscountsFormValues discountsFormValues) {
		DiscountsInformationValues informationValues = new DiscountsInformationValues();
		informationValues.carrier = discountsFormValues.carrier;
		informationValues.email = discountsFormValues.email;
		informationValues.mcId = discountsFormValues.mcId;
		informationValues.phone = discountsFormValues.phone;

		informationValues.fuelDiscounts = discountsFormValues.fuelDiscounts;
		informationValues.tireDiscounts = discountsFormValues.tireDiscounts;
		informationValues.serviceDiscounts = discountsFormValues.serviceDiscounts;
		informationValues.otherDiscounts = discountsFormValues.otherDiscounts;

		// Registering before posting ensures a result broadcast sent right away is not missed.
		LocalBroadcastManager.getInstance(context).registerReceiver(submitReceiver, new IntentFilter("DiscountsRequestMoreInfo"));
		discounts.postRequestInformation(informationValues);
	}


	/**
	 * Checks run in a fixed order and stop at the first failure: carrier required, email well
	 * formed if given, phone or email required, cleaned phone digits equal to phone_length if
	 * given, mcId length equal to mcid_length if given, and at least one discount type ticked. For
	 * example, an empty email with a phone whose cleaned digits fall short of phone_length gives
	 * the invalid phone message.
	 */
	private String validateInputs(DiscountsFormValues discountsFormValues) {
		String errorFound = "";

		if (discountsFormValues.carrier.isEmpty()) {
			errorFound = context.getString(R.string.discounts_error_empty_field, context.getString(R.string.discounts_error_carrier_empty));
		} else if (!discountsFormValues.email.isEmpty() && !FormattingUtils.isValidEmail(discountsFormValues.email)) {
			errorFound = context.getString(R.string.discounts_error_invalid_email);
		} else if (discountsFormValues.email.isEmpty() && discountsFormValues.phone.isEmpty()) {
			errorFound = context.getString(R.string.discounts_error_phone_or_email);
		} else if (!discountsFormValues.phone.isEmpty() && FormattingUtils.cleanPhoneNumber(discountsFormValues.phone).length() != context.getResources().getInteger(R.integer.phone_length)) {
			errorFound = context.getString(R.string.discounts_error_invalid_phone_number);
		} else if (!discountsFormValues.mcId.isEmpty() && discountsFormValues.mcId.length() != context.getResources().getInteger(R.integer.mcid_length)) {
			errorFound = context.getString(R.string.discounts_error_invalid_mcnumber);
		} else if (!discountsFormValues.tireDiscounts
				&& !discountsFormValues.otherDiscounts
				&& !discountsFormValues.fuelDiscounts && !discountsFormValues.serviceDiscounts) {
			errorFound = context.getString(R.string.discounts_error_empty_information);
		}

		return errorFound;
	}
}
