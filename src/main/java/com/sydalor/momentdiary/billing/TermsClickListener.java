/*
 * Dismisses the clicked dialog whichever button was pressed.
 */
package com.sydalor.momentdiary.billing;

import android.content.DialogInterface;

/**
 * OK on the subscription terms dialog: closes it.
 */
class TermsClickListener implements DialogInterface.OnClickListener {

	private final JoinSubscriptionActivity activity;

	TermsClickListener(JoinSubscriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
