package com.sydalor.momentdiary;

import android.content.Context;

/**
 * Holds the application context for code that has no Context at hand. App.onCreate sets it.
 */
public final class AppContext {

	private static Context context;

	private AppContext() {
	}

	public static void initApplicationContext(Context context) {
		AppContext.context = context.getApplicationContext();
	}

	/**
	 * Null until initApplicationContext has run.
	 */
	public static Context getContext() {
		return context;
	}
}
