package com.sydalor.momentdiary;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The id of this installation, written into every diary row it creates. It is made once and kept in
 * the preferences, so Preferences must be initialised (App.onCreate) before this class is used.
 */
public final class DeviceManager {

	public static final String DEVICE_ID = Preferences.getInstance().getDeviceId();

	private DeviceManager() {
	}
}
