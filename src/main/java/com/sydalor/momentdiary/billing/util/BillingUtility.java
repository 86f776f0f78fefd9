package com.sydalor.momentdiary.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBilling;
import com.sydalor.momentdiary.billing.BillingCallback;
import com.sydalor.momentdiary.billing.Sku;

import java.util.List;

/**
 * One activity's connection to the store's subscription billing. Set it up with
 * startSetupAndQueryInventoryAsync, release it with unbind. Listeners are called on the main
 * thread.
 */
public class BillingUtility {

    public static final int RESPONSE_OK = InAppBilling.RESPONSE_OK;
    public static final int RESPONSE_BILLING_UNAVAILABLE = InAppBilling.RESPONSE_BILLING_UNAVAILABLE;

    private static final String ITEM_TYPE_SUBS = "subs";

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingUtility utility, BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingUtility utility, BillingResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean subscriptionsSupported = false;
    private boolean disposed = false;

    /**
     * Asks the store whether subscriptions are supported and which ones are owned, then reports
     * the inventory to the callback.
     */
    public void startSetupAndQueryInventoryAsync(final BillingCallback callback) {
        disposed = false;
        handler.post(() -> {
            if (disposed) {
                return;
            }
            InAppBilling billing = InAppBilling.get();
            subscriptionsSupported = billing.isBillingSupported(ITEM_TYPE_SUBS) == RESPONSE_OK;
            setupDone = true;
            Inventory inventory = new Inventory();
            BillingResult result;
            if (subscriptionsSupported) {
                List<String> owned = billing.getPurchases(ITEM_TYPE_SUBS);
                for (String productId : owned) {
                    Sku sku = Sku.fromProductId(productId);
                    if (sku != null) {
                        inventory.addPurchase(sku);
                    }
                }
                result = new BillingResult(RESPONSE_OK, "inventory refreshed");
            } else {
                result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "subscriptions not supported");
            }
            if (callback != null) {
                callback.onQueryInventoryFinished(this, result, inventory);
            }
        });
    }

    public void unbind() {
        disposed = true;
    }

    /**
     * The store completes a purchase without an activity round trip, so no activity result
     * belongs to billing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean subscriptionsSupported() {
        return setupDone && subscriptionsSupported;
    }

    /**
     * Buys the subscription. The listener always hears the outcome; a refused or cancelled purchase
     * comes with a failed result and no Purchase.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, Sku sku, OnPurchaseFinishedListener listener) {
        BillingResult result;
        Purchase purchase = null;
        if (!subscriptionsSupported()) {
            result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "subscriptions not supported");
        } else {
            int response = InAppBilling.get().purchase(activity, sku.getProductId(), ITEM_TYPE_SUBS);
            result = new BillingResult(response, "purchase response " + response);
            if (result.isSuccess()) {
                purchase = new Purchase(sku);
            }
        }
        if (listener != null) {
            listener.onPurchaseFinished(this, result, purchase);
        }
    }
}
