package com.sydalor.momentdiary.disney;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydalor.momentdiary.BuildConfig;

import java.io.File;

/**
 * The branded edition's link to its outside launcher app, which holds the member's licence. The
 * initial load asks that app for its version info (request 210, an answer rooted GetVersionInfo);
 * checkVersion then opens its member menu, which admits the member (request 101, rooted MyMenu);
 * startDownload asks it for the download (request 10001). Each answer comes back in the extra
 * "resultXML"; SplashActivity reads a Result other than 0, or a Status of "false", as a refusal and
 * closes. No setting passes that check: forceUpdate is never true.
 */
public final class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";

	public static final String ACTION_GET_VERSION_INFO = "com.sydalor.momentdiary.disney.action.GET_VERSION_INFO";
	public static final String ACTION_MY_MENU = "com.sydalor.momentdiary.disney.action.MY_MENU";
	public static final String ACTION_DOWNLOAD = "com.sydalor.momentdiary.disney.action.DOWNLOAD";

	public static final String EXTRA_VERSION_CODE = "versionCode";
	public static final String EXTRA_DOWNLOAD_PATH = "downloadPath";

	static final int REQUEST_MY_MENU = 101;
	static final int REQUEST_VERSION_INFO = 210;
	static final int REQUEST_DOWNLOAD = 10001;

	private static final String DOWNLOAD_FILE_NAME = "launcher_download.apk";

	/**
	 * When true, a refused check would let the start go on. It is never true.
	 */
	public static final boolean forceUpdate = false;

	/**
	 * An intent to open instead of the main screen once the member is admitted.
	 */
	public static boolean pendingLaunch = false;
	public static Intent pendingIntent = null;

	private AnalyticsHelper() {
	}

	/**
	 * Whether the launcher app is there to answer; without it the start offers its download.
	 */
	public static boolean isDataReady(Context context) {
		return context.getPackageManager().resolveActivity(new Intent(ACTION_GET_VERSION_INFO), 0) != null;
	}

	public static void startInitialLoad(Activity activity) {
		request(activity, new Intent(ACTION_GET_VERSION_INFO), REQUEST_VERSION_INFO);
	}

	public static void checkVersion(Activity activity) {
		request(activity, new Intent(ACTION_MY_MENU), REQUEST_MY_MENU);
	}

	/**
	 * Where the launcher app is to put the file it downloads (in this app's files directory).
	 */
	public static String getDownloadPath(Context context) {
		return new File(context.getFilesDir(), DOWNLOAD_FILE_NAME).getPath();
	}

	public static void startDownload(Activity activity) {
		Intent intent = new Intent(ACTION_DOWNLOAD);
		intent.putExtra(EXTRA_DOWNLOAD_PATH, getDownloadPath(activity));
		request(activity, intent, REQUEST_DOWNLOAD);
	}

	private static void request(Activity activity, Intent intent, int requestCode) {
		intent.putExtra(EXTRA_VERSION_CODE, BuildConfig.VERSION_CODE);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// No launcher app answers: nothing comes back, and the screen stays where it is.
			Log.w(TAG, "no app answers " + intent.getAction());
		}
	}
}
