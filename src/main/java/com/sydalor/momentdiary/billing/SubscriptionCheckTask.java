/*
 * A CHECK_BILLING_SUPPORTED request for one item type, whose answer goes to the screen as a yes or
 * no.
 */
package com.sydalor.momentdiary.billing;

import android.os.Bundle;

/**
 * Asks whether the market supports billing for an item type ("subs" for subscriptions).
 */
class SubscriptionCheckTask extends PurchaseRequest {

	private final String itemType;

	SubscriptionCheckTask(BillingService service, String itemType) {
		super(service, -1);
		this.itemType = itemType;
	}

	@Override
	protected String getMethod() {
		return "CHECK_BILLING_SUPPORTED";
	}

	@Override
	protected Bundle makeRequestBundle() {
		Bundle request = super.makeRequestBundle();
		request.putString("ITEM_TYPE", itemType);
		return request;
	}

	@Override
	protected void onResponse(ResponseCode code, Bundle response) {
		// Overriding onResponse reports even an OK reply at once. Both this and any later final
		// answer count as supported only for RESULT_OK.
		PurchaseHelper.billingSupported(code == ResponseCode.RESULT_OK);
	}

	@Override
	void responseCodeReceived(ResponseCode code) {
		PurchaseHelper.billingSupported(code == ResponseCode.RESULT_OK);
	}
}
