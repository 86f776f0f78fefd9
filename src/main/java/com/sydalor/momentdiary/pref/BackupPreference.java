/*
 * Shows an edition-specific explanation in a dialog and, when the user confirms, flips a persisted
 * on/off flag for backup. Turning the flag off is refused with a toast while BackupService is
 * running, so it stays on. In every other confirmed case the new value is stored and the change
 * listener is notified.
 */
package com.sydalor.momentdiary.pref;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.services.BackupService;

public class BackupPreference extends DialogPreference {
	
	private Context context;

	public BackupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected View onCreateDialogView() {
		LinearLayout linearLayout = new LinearLayout(context);
		
		TextView textView = new TextView(context); 
		textView.setTextColor(Color.WHITE); 
		// The carrier edition is checked first, so a device matching both checks gets the carrier
		// text.
		if( DeviceVariant.isCarrierEdition(context) ){
			textView.setText(R.string.explanation_of_backup_for_au);
		}else if( DeviceVariant.isBrandedEdition(context) ){
			textView.setText(R.string.explanation_of_backup_for_desney);
		}else{
			textView.setText(R.string.explanation_of_backup);
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		params.setMargins(10, 10, 10, 10); 
		
		linearLayout.addView(textView, params);
		return linearLayout;
	}

    @Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// With nothing stored yet the flag reads as false, so the first confirmation turns it
			// on.
			if (getPersistedBoolean(false)) {
				boolean isServiceRunning = false;
				ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			    // Scans at most 200 running services for one whose class name equals
			    // BackupService's.
			    for (RunningServiceInfo service : manager.getRunningServices(200)) {
			        if(service.service.getClassName().equals(BackupService.class.getName())) {
			        	isServiceRunning = true;
			        	break;
			        }
			    }
			    if (isServiceRunning) {
			    	Toast.makeText(context, R.string.toast_message_backup_running, Toast.LENGTH_SHORT).show();
					return;
			    }
				persistBoolean(false);
				callChangeListener(true);
			} else {
				persistBoolean(true);
				callChangeListener(true);
			}
		}
	}
}
