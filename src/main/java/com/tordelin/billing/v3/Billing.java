package com.tordelin.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.tordelin.billing.R;
import com.tordelin.billing.v3.util.IabHelper;
import com.tordelin.billing.v3.util.IabResult;
import com.tordelin.billing.v3.util.Inventory;
import com.tordelin.billing.v3.util.Purchase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Keeps the in-app billing setup and purchase state for one Activity. Owned items are stored as
 * boolean flags in the default SharedPreferences, keyed by SKU.
 */
public class Billing {

	private static final String LOG_TAG = "BILLING";
	private static final String developerPayload = "";
	private static String RSA_KEY = "";
	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	/**
	 * Static, so every new Billing replaces the helper used by all instances.
	 */
	private static IabHelper billingHelper;
	private boolean billingSupported = false;

	private Activity activity;
	private OnBillingListener onBillingListener;

	/**
	 * The request code passed to launchPurchaseFlow. checkActivityResult forwards only results
	 * that carry this code.
	 */
	private static final int INAPP_BILLING = 110;

	public Billing(Activity activity, OnBillingListener onBillingListener) {
		this.activity = activity;
		this.onBillingListener = onBillingListener;
		initBilling();
	}

	/**
	 * Reads the key from a string resource looked up by name. A missing "security_key" gives id 0,
	 * getString then throws, and the catch below leaves billing unsupported.
	 */
	private void initBilling() {
		try {
			int id = activity.getResources().getIdentifier("security_key",
					"string", activity.getPackageName());
			RSA_KEY = activity.getResources().getString(id);
			billingHelper = new IabHelper(activity, RSA_KEY);
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.e(LOG_TAG, "Problem setting up In-app Billing: " + result);
						billingSupported = false;
					} else {
						try {
							// Runs only after setup succeeds, so a restore happens on every
							// construction of this class.
							billingHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (Throwable e) {
							e.printStackTrace();
							sendFlurryException(e, "BillingInitError1");
							billingSupported = false;
						}
					}
				}
			});
			// Set as soon as setup has been started, before its callback arrives. The callback can
			// still clear it later, so an early read may report true for a device that then fails.
			this.billingSupported = true;
		} catch (Exception e) {
			e.printStackTrace();
			sendFlurryException(e, "BillingInitError2");
			this.billingSupported = false;
		} catch (Throwable e) {
			e.printStackTrace();
			sendFlurryException(e, "BillingInitError3");
			this.billingSupported = false;
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// onRestoreFinished fires on both failure and success, so listeners can always rely on
		// getting it once per query.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(LOG_TAG, "Unable to get list of in-app purchases");
				if (onBillingListener != null) {
					onBillingListener.onRestoreFinished();
				}
				return;
			}

			// Mark every owned item as purchased
			List<Purchase> purchases = inventory.getAllPurchases();
			for (int i = 0; i < purchases.size(); i++) {
				Purchase purchase = purchases.get(i);
				// Flags are only ever set to true here. An item that is no longer in the inventory
				// keeps its stored flag.
				setItemPurchased(purchase.getSku(), true);
				if (onBillingListener != null) {
					onBillingListener.onItemPurchased(purchase.getSku(), true);
				}
			}
			if (onBillingListener != null) {
				onBillingListener.onRestoreFinished();
			}

		}
	};

	/**
	 * Shows if billing supported by current device
	 * 
	 * @return true if device allows in-app purchases
	 */
	public boolean isBillingSupported() {
		return billingSupported;
	}

	/**
	 * Opens 'Make a purchase' dialog
	 * 
	 * @param inAppSKU
	 *            - sku of in-app item
	 */
	public void makePurchase(String inAppSKU) {
		try {
			// Throwable is caught so that a null helper (failed init) or a flow that is already
			// running does not crash the caller.
			billingHelper.launchPurchaseFlow(activity, inAppSKU, INAPP_BILLING,
					mPurchaseFinishedListener, developerPayload);
		} catch (Throwable e) {
			e.printStackTrace();
			sendFlurryException(e, "MakePurchase");
		}
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
 new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// On failure nothing is stored, the listener is not called and no toast is shown.
			if (result.isFailure()) {
				Log.d(LOG_TAG, "Error purchasing: " + result);
			} else {

				setItemPurchased(purchase.getSku(), true);
				if (onBillingListener != null) {
					onBillingListener.onItemPurchased(purchase.getSku(), true);
				}

				// The text is always the remove-ads message, whatever the SKU.
				Toast.makeText(activity, getItemPurchasedNotification(purchase.getSku(), true),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * method to determine if item with such id is already purchased
	 * 
	 * @param context
	 * @param itemId
	 *            - id of item
	 * 
	 * @return true if item is already purchased
	 */
	public static boolean isItemPurchased(Context context, String itemId) {
		// Static, so it needs no Billing instance. Unknown SKUs read as not purchased.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(itemId, false);

	}

	/**
	 * method that sets item as purchased
	 * 
	 * @param itemId
	 *            - id of item in User Preferences
	 * @param isPurchased
	 *            - sign that describe if item is purchased or not.
	 */
	private void setItemPurchased(String itemId, boolean isPurchased) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(itemId, isPurchased);
		// commit writes synchronously, so isItemPurchased sees the flag as soon as this returns.
		editor.commit();
	}

	/**
	 * itemId is not used; only isPurchased picks the message.
	 */
	private String getItemPurchasedNotification(String itemId, boolean isPurchased) {
		if (isPurchased) {
			return activity.getString(R.string.remove_ads_purchased_ok);
		} else {
			return activity.getString(R.string.remove_ads_purchased_error);
		}
	}

	/**
	 * method that chekcs activity result from buy activity
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void checkActivityResult(int requestCode, int resultCode, Intent data) {
		// The host Activity must call this from onActivityResult. Other request codes are left to
		// the caller.
		if (requestCode == INAPP_BILLING) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends custom event or exception to Flurry analytics
	 */
	private void sendFlurryException(Throwable throwable, String message) {
		// Errors from analytics are swallowed, so reporting never throws into the billing code. A
		// null throwable is sent as a plain event.
		try {
			if (throwable == null) {
				FlurryAgent.onEvent(message);
			} else {
				StringWriter errors = new StringWriter();
				throwable.printStackTrace(new PrintWriter(errors));
				FlurryAgent.onError(message, "Message: " + throwable.getMessage() + ". Stacktrace: "
						+ errors.toString(), throwable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interface that define callback required by Billing
	 */
	public interface OnBillingListener {
		void onItemPurchased(String itemId, boolean isPurchased);
		void onRestoreFinished();
	}

}
