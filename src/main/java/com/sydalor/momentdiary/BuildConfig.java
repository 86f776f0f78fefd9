package com.sydalor.momentdiary;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.sydalor.momentdiary";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "vanilla";
	public static final int VERSION_CODE = 294;
	public static final String VERSION_NAME = "8.2.0";
}
