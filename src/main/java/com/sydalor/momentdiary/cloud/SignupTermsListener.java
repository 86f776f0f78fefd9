package com.sydalor.momentdiary.cloud;

import android.content.DialogInterface;

/**
 * OK on the terms dialog of AccountInfoActivity: closes it.
 */
class SignupTermsListener implements DialogInterface.OnClickListener {

	private final AccountInfoActivity activity;

	SignupTermsListener(AccountInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
