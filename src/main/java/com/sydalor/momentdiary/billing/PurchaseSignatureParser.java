package com.sydalor.momentdiary.billing;

import java.util.ArrayList;

/**
 * Reads the purchases out of signed market data. The data must be verified with the app's market
 * public key, which this app does not carry, so nothing verifies and nothing is read.
 */
final class PurchaseSignatureParser {

	private PurchaseSignatureParser() {
	}

	/**
	 * @return the purchases, or null when the data can't be verified
	 */
	static ArrayList<PurchaseEntry> parseSignedData(String signedData, String signature) {
		return null;
	}
}
