package com.sydalor.momentdiary;

import java.util.UUID;

public final class MomentDiaryUtility {

	/**
	 * Google Analytics property id; a placeholder, as the analytics stand-in sends nothing.
	 */
	public static final String ANALYTICS_ID = "UA-XXXXXXX-X";

	private MomentDiaryUtility() {
	}

	/**
	 * A new id for a diary row. It is the row's unique key in core_records and names its files, so
	 * it is random and file-name safe.
	 */
	public static String generateBackupID() {
		return UUID.randomUUID().toString();
	}
}
