package com.sydalor.momentdiary.billing;

import android.view.View;

/**
 * The contract button: asks the market to buy the subscription. The answer arrives through the
 * screen's PurchaseObserver.
 */
class JoinClickListener implements View.OnClickListener {

	private final JoinSubscriptionActivity activity;

	JoinClickListener(JoinSubscriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String productId = activity.subscriptionSku != null
				? activity.subscriptionSku : Sku.SUBSCRIPTION_450.getProductId();
		new PurchaseTask(activity.billingService, productId).runRequest();
	}
}
