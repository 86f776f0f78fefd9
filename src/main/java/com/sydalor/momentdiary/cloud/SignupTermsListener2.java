package com.sydalor.momentdiary.cloud;

import android.content.DialogInterface;

/**
 * OK on the terms dialog of AddCloudUserActivity: closes it.
 */
class SignupTermsListener2 implements DialogInterface.OnClickListener {

	private final AddCloudUserActivity activity;

	SignupTermsListener2(AddCloudUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
