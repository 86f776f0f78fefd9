package com.sydalor.momentdiary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Network state checks and the date texts of the older cloud and search screens.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * expireDate is a universal date-time text ("yyyy-MM-dd'T'HH:mm:ssZ"). Null or unreadable
	 * text gives "".
	 */
	public static String formatExpireDate(String expireDate) {
		return formatForDisplay(expireDate);
	}

	/**
	 * lastSync is a universal date-time text ("yyyy-MM-dd'T'HH:mm:ssZ"). Null or unreadable text
	 * gives "".
	 */
	public static String formatLastSync(String lastSync) {
		return formatForDisplay(lastSync);
	}

	private static String formatForDisplay(String universal) {
		if (universal == null) {
			return "";
		}
		try {
			Date date = DateUtils.getDateTimeForUniversal().parse(universal);
			DateFormat display = DateUtils.getDateTimeForDisplayWithoutTimeZone();
			return display.format(date);
		} catch (ParseException e) {
			return "";
		}
	}
}
