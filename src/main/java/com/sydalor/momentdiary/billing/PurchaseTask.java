/*
 * A REQUEST_PURCHASE billing request for one subscription product of item type "subs". It is not
 * tied to a service start id.
 */
package com.sydalor.momentdiary.billing;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Asks the market to buy a product. The market answers with a purchase screen to open, or with
 * a failure code.
 */
class PurchaseTask extends PurchaseRequest {

	private final String productId;

	PurchaseTask(BillingService service, String productId) {
		super(service, -1);
		this.productId = productId;
	}

	@Override
	protected String getMethod() {
		return "REQUEST_PURCHASE";
	}

	@Override
	protected Bundle makeRequestBundle() {
		Bundle request = super.makeRequestBundle();
		request.putString("ITEM_ID", productId);
		request.putString("ITEM_TYPE", "subs");
		return request;
	}

	@Override
	protected void onResponse(ResponseCode code, Bundle response) {
		// Success needs both RESULT_OK and a PURCHASE_INTENT. An OK reply without the intent is
		// reported as RESULT_ERROR, so the user sees the unavailable toast instead of nothing.
		PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
		if (code == ResponseCode.RESULT_OK && purchaseIntent != null) {
			PurchaseHelper.startPurchaseScreen(purchaseIntent);
		} else {
			responseCodeReceived(code == ResponseCode.RESULT_OK ? ResponseCode.RESULT_ERROR : code);
		}
	}

	@Override
	void responseCodeReceived(ResponseCode code) {
		// Failures reach the screen through PurchaseHelper, which drops them when no observer is
		// registered.
		PurchaseHelper.requestPurchaseResponse(code);
	}
}
