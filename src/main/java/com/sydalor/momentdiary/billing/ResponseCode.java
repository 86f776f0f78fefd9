package com.sydalor.momentdiary.billing;

/**
 * Market Billing response codes, in the order of their numeric values.
 */
public enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/** The code for a numeric value; an unknown value is RESULT_ERROR. */
	public static ResponseCode fromOrdinal(int ordinal) {
		ResponseCode[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RESULT_ERROR;
	}
}
