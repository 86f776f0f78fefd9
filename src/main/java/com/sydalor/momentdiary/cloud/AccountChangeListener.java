package com.sydalor.momentdiary.cloud;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK on the "change account" warning: opens the screen that links another account.
 */
class AccountChangeListener implements DialogInterface.OnClickListener {

	private final AccountInfoActivity activity;

	AccountChangeListener(AccountInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startActivity(new Intent(activity, AddCloudUserActivity.class));
	}
}
