package com.sydalor.momentdiary.billing;

import android.os.Bundle;

import java.security.SecureRandom;

/**
 * Asks the market to send again every purchase of this app (restore transactions).
 */
class PurchaseQueryTask extends PurchaseRequest {

	PurchaseQueryTask(BillingService service) {
		super(service, -1);
	}

	@Override
	protected String getMethod() {
		return "RESTORE_TRANSACTIONS";
	}

	@Override
	protected Bundle makeRequestBundle() {
		Bundle request = super.makeRequestBundle();
		request.putLong("NONCE", new SecureRandom().nextLong());
		return request;
	}

	@Override
	void responseCodeReceived(ResponseCode code) {
		PurchaseHelper.restoreTransactionsResponse(service, code);
	}
}
