// Stand-in for the store's billing service: no store is reached, and purchases answer unpaid.
package com.belteto.quit.billing;

import android.content.Intent;

/**
 * The store's billing service. It reports billing as supported and answers every purchase as not
 * paid, unless a test's own call to setAnswersForTests says otherwise.
 */
public class BillingService {

	/** Response code of a paid purchase. */
	public static final int RESULT_OK = 0;

	/** Response code of a purchase that was not paid. */
	public static final int RESULT_ERROR = 6;

	/** Extra of the answer that holds the response code. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	/** Extra of the answer that holds the bought product. */
	public static final String PRODUCT_ID = "productId";

	private static boolean sSupported = true;
	private static boolean sPaid;

	/**
	 * For tests only: sets whether billing is supported and whether purchases answer paid.
	 */
	public static void setAnswersForTests(boolean supported, boolean paid) {
		sSupported = supported;
		sPaid = paid;
	}

	public boolean isBillingSupported() {
		return sSupported;
	}

	/**
	 * Asks for the purchase of sku. Returns the answer the store hands back as the result data
	 * of its purchase screen.
	 */
	public Intent purchase(String sku) {
		Intent data = new Intent();
		data.putExtra(RESPONSE_CODE, sPaid ? RESULT_OK : RESULT_ERROR);
		data.putExtra(PRODUCT_ID, sku);
		return data;
	}
}
