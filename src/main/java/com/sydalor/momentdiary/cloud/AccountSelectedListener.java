package com.sydalor.momentdiary.cloud;

import android.view.View;
import android.widget.AdapterView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudsync.CloudAccountCheckTask;

/**
 * Picking an account in SelectCloudUserActivity: hides the forms and asks the server whether the
 * account is registered; the answer shows the matching form. The blank first entry picks none.
 */
class AccountSelectedListener implements AdapterView.OnItemSelectedListener {

	private final SelectCloudUserActivity activity;

	AccountSelectedListener(SelectCloudUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.findViewById(R.id.non_signupped).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.signupped_first_time).setVisibility(View.INVISIBLE);
		if (position == 0) {
			activity.selectedAccount = null;
			activity.findViewById(R.id.beforeCommunication).setVisibility(View.INVISIBLE);
			return;
		}
		activity.selectedAccount = (String) parent.getItemAtPosition(position);
		activity.findViewById(R.id.beforeCommunication).setVisibility(View.VISIBLE);
		parent.setClickable(false);
		new CloudAccountCheckTask(activity, activity).execute(activity.selectedAccount);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		activity.selectedAccount = null;
	}
}
