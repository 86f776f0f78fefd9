/*
 * A CONFIRM_NOTIFICATIONS billing request that carries the notification ids it acknowledges.
 */
package com.sydalor.momentdiary.billing;

import android.os.Bundle;

/**
 * Tells the market the app has handled these purchase notifications.
 */
class ConfirmNotificationTask extends PurchaseRequest {

	private final String[] notifyIds;

	ConfirmNotificationTask(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected String getMethod() {
		return "CONFIRM_NOTIFICATIONS";
	}

	@Override
	protected Bundle makeRequestBundle() {
		// Adds NOTIFY_IDS to the base bundle, which already names the method, the API version and
		// the package.
		Bundle request = super.makeRequestBundle();
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return request;
	}
}
