/*
 * Checkbox preference whose constructor, after normal XML setup, calls callChangeListener once
 * with itself as the new value.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class PasscodeCheckPreference extends CheckBoxPreference {

	public PasscodeCheckPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		callChangeListener(this);

	}

}
