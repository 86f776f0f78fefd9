package com.sydalor.momentdiary;

import android.content.Context;

/**
 * Edition checks used by the older screens, answered from ProductManager.TYPE. The branded, licensed
 * and special editions are one product (the branded build); the carrier edition is the au build.
 */
public final class DeviceVariant {

	private DeviceVariant() {
	}

	public static boolean isBrandedEdition(Context context) {
		return ProductManager.TYPE == ProductManager.ProductType.BRANDED;
	}

	public static boolean isCarrierEdition(Context context) {
		return ProductManager.isAuType();
	}

	public static boolean isAuVersion(Context context) {
		return ProductManager.isAuType();
	}
}
