/*
 * Each post method queues its work on the handler given at construction, so billing callbacks
 * touch the activity only on that handler's thread. The screen shows a toast for a failed purchase
 * request and opens the market's purchase screen; everything else is only logged.
 */
package com.sydalor.momentdiary.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.Log;

/**
 * Shows the market's answers on the subscription screen, on the screen's thread.
 */
class PurchaseObserver {

	private final Activity activity;
	private final Handler handler;

	PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	void postBillingSupported(final boolean supported) {
		handler.post(() -> {
			if (!supported) {
				Log.i("market billing not supported");
			}
		});
	}

	void postRequestPurchaseResponse(final ResponseCode code) {
		handler.post(() -> {
			// RESULT_OK needs no toast because the purchase screen follows it. A user cancel gets
			// its own message, and every other code gets the unavailable one.
			if (code != ResponseCode.RESULT_OK) {
				Toast.makeText(activity, code == ResponseCode.RESULT_USER_CANCELED
						? R.string.toast_contract_canceled : R.string.toast_contract_unavailable,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	void postStartPurchaseScreen(final PendingIntent purchaseIntent) {
		handler.post(() -> {
			try {
				// Starts the market's PendingIntent through the activity with an empty fill-in
				// intent and no flags.
				activity.startIntentSender(purchaseIntent.getIntentSender(), new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.e(e);
			}
		});
	}

	void postRestoreTransactionsResponse(final ResponseCode code) {
		handler.post(() -> Log.i("restore transactions: " + code));
	}

	void postPurchaseStateChange(final PurchaseState state, final String productId) {
		handler.post(() -> Log.i("purchase " + productId + ": " + state));
	}
}
