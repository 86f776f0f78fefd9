package com.sydalor.momentdiary.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.sydalor.momentdiary.utils.Log;

/**
 * One request to the market billing service. runRequest sends it at once when the service is
 * bound, or binds and queues it. A request the market answers later is kept in requestsById until
 * its RESPONSE_CODE arrives.
 */
abstract class PurchaseRequest {

	static final int API_VERSION = 2;

	protected final BillingService service;
	private final int startId;

	PurchaseRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	int getStartId() {
		return startId;
	}

	boolean runRequest() {
		if (runIfConnected()) {
			return true;
		}
		boolean bound;
		try {
			bound = service.bindMarketService();
		} catch (IllegalArgumentException e) {
			// Android 5 and later refuse to bind a service by an implicit intent.
			Log.e(e);
			bound = false;
		}
		if (bound) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		responseCodeReceived(ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	boolean runIfConnected() {
		IMarketBillingService market = BillingService.marketBillingService;
		if (market == null) {
			return false;
		}
		try {
			Bundle response = market.sendBillingRequest(makeRequestBundle());
			ResponseCode code = ResponseCode.fromOrdinal(
					response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
			long requestId = response.getLong("REQUEST_ID", -1);
			if (code == ResponseCode.RESULT_OK && requestId >= 0) {
				BillingService.requestsById.put(requestId, this);
			}
			onResponse(code, response);
			return true;
		} catch (RemoteException e) {
			Log.e(e);
			BillingService.resetMarketBillingService();
			return false;
		}
	}

	/** The market's final answer to a request it answers later. */
	void responseCodeReceived(ResponseCode code) {
	}

	/** The request's method name and arguments. */
	protected Bundle makeRequestBundle() {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", getMethod());
		request.putInt("API_VERSION", API_VERSION);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	protected abstract String getMethod();

	/** The market's immediate answer. A failure is reported as the final answer too. */
	protected void onResponse(ResponseCode code, Bundle response) {
		if (code != ResponseCode.RESULT_OK) {
			responseCodeReceived(code);
		}
	}
}
