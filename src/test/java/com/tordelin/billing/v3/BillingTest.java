/*
 * Checks that Billing, built on a plain Robolectric activity, reports that billing is unsupported,
 * and that a purchase of REMOVE_ADS_PUCHASE_ID, once the main looper has run, is not recorded as
 * bought, calls neither listener method and shows no toast.
 */
package com.tordelin.billing.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Remove ads: with no purchase key shipped, billing is unsupported and nothing gets bought. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Test
	public void withoutAKeyBillingIsUnsupportedAndAPurchaseNeitherCrashesNorCounts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		// Each callback is recorded in calls, so the final equality proves that neither was
		// called.
		Billing billing = new Billing(activity, new Billing.OnBillingListener() {
			public void onItemPurchased(String itemId, boolean isPurchased) {
				calls.add("purchased " + itemId);
			}

			public void onRestoreFinished() {
				calls.add("restored");
			}
		});
		assertFalse(billing.isBillingSupported());

		billing.makePurchase(Billing.REMOVE_ADS_PUCHASE_ID);
		// Runs any work the purchase posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Billing.isItemPurchased(activity, Billing.REMOVE_ADS_PUCHASE_ID));
		assertEquals(List.of(), calls);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
