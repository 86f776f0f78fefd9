package com.sydalor.momentdiary.billing;

/**
 * Subscriptions sold through the store. Preferences keeps one "subscribed" flag per constant.
 */
public enum Sku {
	SUBSCRIPTION_190("premium_subscription_190"),
	SUBSCRIPTION_450("premium_subscription_450");

	private final String productId;

	Sku(String productId) {
		this.productId = productId;
	}

	/** The product id the store knows this subscription by. */
	public String getProductId() {
		return productId;
	}

	/** The Sku for a store product id, or null for an unknown one. */
	public static Sku fromProductId(String productId) {
		for (Sku sku : values()) {
			if (sku.productId.equals(productId)) {
				return sku;
			}
		}
		return null;
	}
}
