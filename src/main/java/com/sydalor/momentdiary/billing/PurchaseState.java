package com.sydalor.momentdiary.billing;

/**
 * State of a purchase as the market reports it, in the order of the numeric values.
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED,
	EXPIRED;

	public static PurchaseState fromOrdinal(int ordinal) {
		PurchaseState[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED;
	}
}
