package com.sydalor.momentdiary.billing;

import android.os.Bundle;

import java.security.SecureRandom;

/**
 * Asks the market for the purchases behind these notifications; they come back as
 * PURCHASE_STATE_CHANGED.
 */
class PurchaseInfoTask extends PurchaseRequest {

	private final String[] notifyIds;

	PurchaseInfoTask(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected String getMethod() {
		return "GET_PURCHASE_INFORMATION";
	}

	@Override
	protected Bundle makeRequestBundle() {
		Bundle request = super.makeRequestBundle();
		request.putLong("NONCE", new SecureRandom().nextLong());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return request;
	}
}
