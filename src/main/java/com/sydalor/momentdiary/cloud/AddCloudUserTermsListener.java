package com.sydalor.momentdiary.cloud;

import android.content.DialogInterface;

/**
 * OK on the terms dialog of AddCloudUserActivity: closes it.
 */
class AddCloudUserTermsListener implements DialogInterface.OnClickListener {

	private final AddCloudUserActivity activity;

	AddCloudUserTermsListener(AddCloudUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
