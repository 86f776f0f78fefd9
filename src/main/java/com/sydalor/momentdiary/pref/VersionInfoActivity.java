/*
 * Shows the version_info layout as a full screen with no other behaviour; VersionPreference
 * inflates the same layout into its dialog.
 */
package com.sydalor.momentdiary.pref;

import android.app.Activity;
import android.os.Bundle;

import com.sydalor.momentdiary.R;

public class VersionInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info);
	}
}
