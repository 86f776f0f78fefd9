package com.sydalor.momentdiary;

import android.content.Context;

import java.util.Locale;

/**
 * Which product this build is. The type follows the build flavour (BuildConfig.FLAVOR).
 */
public final class ProductManager {

	public enum ProductType {
		/** The plain store edition. */
		VANILLA,
		/** The carrier (au) edition. */
		AU,
		/** The set-top-box edition: no camera, no location. */
		STB,
		/** The branded edition, whose entry screen is disney.SplashActivity. */
		BRANDED
	}

	public static final ProductType TYPE = ProductType.valueOf(BuildConfig.FLAVOR.toUpperCase(Locale.US));

	/**
	 * The package of the running app, for getLaunchIntentForPackage. Set by initPackageName.
	 */
	public static String PACKAGE_NAME = BuildConfig.APPLICATION_ID;

	private ProductManager() {
	}

	public static void initPackageName(Context context) {
		PACKAGE_NAME = context.getPackageName();
	}

	public static boolean isVanillaType() {
		return TYPE == ProductType.VANILLA;
	}

	public static boolean isAuType() {
		return TYPE == ProductType.AU;
	}

	public static boolean isSTB() {
		return TYPE == ProductType.STB;
	}

	/**
	 * Default for the last known latitude. No product ships one, so it reads as 0.0.
	 */
	public static String getDefaultLatitude() {
		return null;
	}

	/**
	 * Default for the last known longitude. No product ships one, so it reads as 0.0.
	 */
	public static String getDefaultLongitude() {
		return null;
	}
}
