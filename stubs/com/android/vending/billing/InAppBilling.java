// Stand-in for the store's in-app billing service, which no registry serves: it answers unpaid.
// Subscriptions are not supported, nothing is owned, and every purchase is refused.
package com.android.vending.billing;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

public class InAppBilling {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private static InAppBilling service = new InAppBilling();

    public static InAppBilling get() {
        return service;
    }

    /** Replaces the service; only tests do this. null restores the unpaid answer. */
    public static void set(InAppBilling replacement) {
        service = replacement != null ? replacement : new InAppBilling();
    }

    public int isBillingSupported(String itemType) {
        return RESPONSE_BILLING_UNAVAILABLE;
    }

    public List<String> getPurchases(String itemType) {
        return Collections.emptyList();
    }

    public int purchase(Activity activity, String productId, String itemType) {
        return RESPONSE_BILLING_UNAVAILABLE;
    }
}
