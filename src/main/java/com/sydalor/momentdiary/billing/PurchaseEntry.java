package com.sydalor.momentdiary.billing;

/**
 * One purchase from a verified PURCHASE_STATE_CHANGED message.
 */
class PurchaseEntry {
	String notificationId;
	PurchaseState purchaseState;
	String productId;
	String developerPayload;
	long purchaseTime;
}
