/*
 * Translates the three market billing broadcasts into intents that start BillingService, copying
 * only the extras each one needs. Any other action is ignored and starts nothing.
 */
package com.sydalor.momentdiary.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the market's billing broadcasts on to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, BillingService.class);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// A purchase notification becomes a request for the purchase details, so the service
			// gets this app's own action rather than the market's.
			service.setAction("com.sydalor.momentdiary.subscriptions.GET_PURCHASE_INFORMATION");
			service.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			service.setAction(action);
			service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
			service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			service.setAction(action);
			// Missing extras get defaults: request id -1, and RESULT_ERROR's ordinal, which
			// ResponseCode.fromOrdinal maps back to RESULT_ERROR.
			service.putExtra("request_id", intent.getLongExtra("request_id", -1));
			service.putExtra("response_code", intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal()));
		} else {
			return;
		}
		context.startService(service);
	}
}
