/*
 * A billing request that sends signed purchase data and its signature under a method name chosen
 * by the caller. It keeps PurchaseRequest's default response handling.
 */
package com.sydalor.momentdiary.billing;

import android.os.Bundle;

/**
 * Sends signed purchase data with its signature back to the market to be checked.
 */
class PurchaseVerifyTask extends PurchaseRequest {

	private final String purchaseData;
	private final String signature;
	/**
	 * This becomes BILLING_REQUEST, so one class serves any method that takes PURCHASE_DATA and
	 * SIGNATURE.
	 */
	private final String method;

	PurchaseVerifyTask(BillingService service, String purchaseData, String signature, String method) {
		super(service, -1);
		this.purchaseData = purchaseData;
		this.signature = signature;
		this.method = method;
	}

	@Override
	protected String getMethod() {
		return method;
	}

	@Override
	protected Bundle makeRequestBundle() {
		Bundle request = super.makeRequestBundle();
		request.putString("PURCHASE_DATA", purchaseData);
		request.putString("SIGNATURE", signature);
		return request;
	}
}
