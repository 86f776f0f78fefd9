package com.sydalor.momentdiary.cloud;

import android.content.DialogInterface;

/**
 * OK on the terms dialog of SelectCloudUserActivity: closes it.
 */
class TermsDialogOkListener implements DialogInterface.OnClickListener {

	private final SelectCloudUserActivity activity;

	TermsDialogOkListener(SelectCloudUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
