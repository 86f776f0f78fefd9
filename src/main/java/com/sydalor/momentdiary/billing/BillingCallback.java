package com.sydalor.momentdiary.billing;

import com.sydalor.momentdiary.billing.util.BillingResult;
import com.sydalor.momentdiary.billing.util.BillingUtility;
import com.sydalor.momentdiary.billing.util.Inventory;
import com.sydalor.momentdiary.billing.util.Purchase;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

/**
 * Keeps the subscription flags in Preferences in step with what the store reports: every inventory
 * query rewrites them, and a successful purchase sets its Sku.
 */
@Singleton
public class BillingCallback implements BillingUtility.QueryInventoryFinishedListener,
		BillingUtility.OnPurchaseFinishedListener {

	@Override
	public void onQueryInventoryFinished(BillingUtility utility, BillingResult result, Inventory inventory) {
		// A failed query (no billing on this device) owns nothing either, so the flags are cleared.
		Preferences pref = Preferences.getInstance();
		for (Sku sku : Sku.values()) {
			pref.setSubscribed(sku, result.isSuccess() && inventory != null && inventory.hasPurchase(sku));
		}
	}

	@Override
	public void onPurchaseFinished(BillingUtility utility, BillingResult result, Purchase purchase) {
		if (result.isSuccess() && purchase != null) {
			Preferences.getInstance().setSubscribed(purchase.getSku(), true);
		} else {
			Log.e("purchase not completed: " + result.getMessage());
		}
	}
}
