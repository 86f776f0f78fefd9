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

    public static boolean isLicensedEdition(Context context) {
        return isBrandedEdition(context);
    }

    public static boolean isSpecialEdition(Context context) {
        return isBrandedEdition(context);
    }

    public static boolean isCarrierEdition(Context context) {
        return ProductManager.isAuType();
    }

    public static boolean isAuVersion(Context context) {
        return ProductManager.isAuType();
    }

    /**
     * No build is made for the Australian market.
     */
    public static boolean isAustraliaVariant(Context context) {
        return false;
    }

    /**
     * Whether search links handed over by the branded launcher ("from=socketslive") are followed.
     */
    public static boolean isLinkEnabled(Context context) {
        return isBrandedEdition(context);
    }

    /**
     * The set-top box has no camera.
     */
    public static boolean isCameraDisabled() {
        return ProductManager.isSTB();
    }
}
