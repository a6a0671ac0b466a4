/*
 * Wraps a BillingService for two products, each with its own request code. A launch method checks
 * billing support and shows a dialog and returns false when it is missing. Otherwise it asks for
 * the purchase and posts the returned intent to the main looper. There, handleActivityResult
 * clears that product's launched flag and either calls the listener, when result and response are
 * both OK, or logs and toasts a failure. dispose stops posted answers that have not run yet.
 */
package com.belteto.quit.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belteto.quit.R;
import com.belteto.quit.billing.BillingService;

/**
 * Runs the donation and the purchase of the additional functionality through the store's billing
 * service. The listener hears onFinished only after a paid purchase.
 */
public class BillingHelper {

	private static final String SKU_DONATE = "donation";
	private static final String SKU_ADDITIONAL_FUNCTIONALITY = "additional_functionality";

	/**
	 * The request codes tell handleActivityResult which product an answer belongs to and which
	 * launched flag to clear.
	 */
	private static final int RC_DONATE = 10001;
	private static final int RC_BUY_FUNCTIONAL = 10002;

	/**
	 * Hears a paid purchase.
	 */
	public interface FunctionalBoughtListener {
		void onFinished();
	}

	private final Activity mActivity;
	private final FunctionalBoughtListener mListener;
	private final BillingService mBillingService = new BillingService();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mDonateLaunched;
	private boolean mBuyFunctionalLaunched;
	private boolean mDisposed;

	public BillingHelper(Activity activity, FunctionalBoughtListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void lunchDonate() {
		// The flag stays true from a running launch until its answer is handled or dispose runs.
		mDonateLaunched = launchPurchase(SKU_DONATE, RC_DONATE);
	}

	public boolean isDonateLaunched() {
		return mDonateLaunched;
	}

	public void buyAdditionalFunctionality() {
		mBuyFunctionalLaunched = launchPurchase(SKU_ADDITIONAL_FUNCTIONALITY, RC_BUY_FUNCTIONAL);
	}

	public boolean isBuyFunctionalLaunched() {
		return mBuyFunctionalLaunched;
	}

	/**
	 * Takes the answer of a purchase started here. Returns false for other request codes.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_DONATE) {
			mDonateLaunched = false;
		} else if (requestCode == RC_BUY_FUNCTIONAL) {
			mBuyFunctionalLaunched = false;
		} else {
			return false;
		}
		// A missing intent and a missing response extra both count as RESULT_ERROR, so the
		// purchase is treated as failed.
		int response = data != null ? data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_ERROR)
				: BillingService.RESULT_ERROR;
		if (resultCode == Activity.RESULT_OK && response == BillingService.RESULT_OK) {
			Log.d("Quit", "Purchase paid, request " + requestCode);
			mListener.onFinished();
		} else {
			Log.e("Quit", "Purchase failed, request " + requestCode + ", response " + response);
			Toast.makeText(mActivity, "Purchase failed", Toast.LENGTH_SHORT).show();
		}
		// True tells the caller the result belonged to this helper, whether the purchase succeeded
		// or not.
		return true;
	}

	/**
	 * Drops any answer still to come.
	 */
	public void dispose() {
		// The runnable posted in launchPurchase reads this flag, so an answer that is still queued
		// is dropped.
		mDisposed = true;
		mDonateLaunched = false;
		mBuyFunctionalLaunched = false;
	}

	/**
	 * Asks the billing service for sku. Returns true when the purchase runs, false when billing is
	 * not supported (a dialog tells the user).
	 */
	private boolean launchPurchase(String sku, final int requestCode) {
		if (!mBillingService.isBillingSupported()) {
			// A tab's activity has no window of its own for dialogs; its tab host has.
			Activity host = mActivity.getParent() != null ? mActivity.getParent() : mActivity;
			new AlertDialog.Builder(host)
					.setTitle(R.string.billing_not_supported_title)
					.setMessage(R.string.billing_not_supported_message)
					.setPositiveButton(R.string.ok, null)
					.show();
			return false;
		}
		final Intent answer = mBillingService.purchase(sku);
		// The store's answer comes back as an activity result once the main loop runs again.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) {
					handleActivityResult(requestCode, Activity.RESULT_OK, answer);
				}
			}
		});
		return true;
	}
}
