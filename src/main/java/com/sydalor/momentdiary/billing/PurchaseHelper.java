/*
 * Static relay from billing requests to the single registered PurchaseObserver. Every method is
 * synchronized on the class, so registering and delivering don't interleave. Each call does
 * nothing while no observer is registered, so answers that arrive then are dropped.
 */
package com.sydalor.momentdiary.billing;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Hands the market's answers to the screen that is listening (one PurchaseObserver at a time).
 */
final class PurchaseHelper {

	private static PurchaseObserver observer;

	private PurchaseHelper() {
	}

	static synchronized void registerObserver(PurchaseObserver purchaseObserver) {
		// Registering replaces any earlier observer, so only the latest screen hears answers.
		observer = purchaseObserver;
	}

	static synchronized void unregisterObserver() {
		observer = null;
	}

	static synchronized void billingSupported(boolean supported) {
		if (observer != null) {
			observer.postBillingSupported(supported);
		}
	}

	static synchronized void requestPurchaseResponse(ResponseCode code) {
		if (observer != null) {
			observer.postRequestPurchaseResponse(code);
		}
	}

	static synchronized void startPurchaseScreen(PendingIntent purchaseIntent) {
		if (observer != null) {
			observer.postStartPurchaseScreen(purchaseIntent);
		}
	}

	static synchronized void restoreTransactionsResponse(Context context, ResponseCode code) {
		if (observer != null) {
			observer.postRestoreTransactionsResponse(code);
		}
	}

	/**
	 * A verified purchase changed state; the screen shows it.
	 */
	static synchronized void purchaseStateChanged(Context context, PurchaseState state, String productId,
												  String developerPayload, long purchaseTime) {
		if (observer != null) {
			// Only the state and the product id reach the screen; the context, the payload and the
			// purchase time are not passed on.
			observer.postPurchaseStateChange(state, productId);
		}
	}
}
