/*
 * Shows CloudService progress as a percentage. It binds to the service with an explicit intent and
 * turns the binder into an ICloudService in onServiceConnected. It reads progress through that
 * interface, and the enabled flag comes from AppPreferences. The close button hides the task
 * instead of finishing.
 */
package com.sydalor.momentdiary.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.services.CloudService;
import com.sydalor.momentdiary.services.CloudServiceStub;
import com.sydalor.momentdiary.services.ICloudService;

public class CloudProgressActivity extends BaseProgressActivity {
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; getProgress checks for
	 * that.
	 */
	private ICloudService cloudService;
	private GoogleAnalyticsTracker tracker;
	
	@Override
	public final int getProgress() {
		// -1 means no service is connected, which keeps it apart from the 0 returned when the
		// remote call fails.
		if (cloudService == null)
			return -1;
		
        try {
			return cloudService.getProgress();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached only after a RemoteException, which is printed and reported as 0.
		return 0;
	}

	@Override
	protected final Intent getServiceIntent() {
	    // An explicit intent: Android 5 and later refuse to bind a service by its action alone.
	    return new Intent(this, CloudService.class);
	}

	@Override
	protected final void disableCloudSync() {
		// Once this is written, isCloudSyncEnabled returns false and the base onResume stops
		// binding.
		AppPreferences.getInstance(this).setCloudSyncEnabled(false);        
	}

	@Override
	protected final boolean isCloudSyncEnabled() {
		return AppPreferences.getInstance(this).isCloudSyncEnabled();
	}
	
	@Override 
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_cloud_close:
			// The task is moved back instead of finishing, so onPause does not open MomentDiary.
			moveTaskToBack(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXX-X", this);
		tracker.trackPageView("/" + getClass().getSimpleName());
		
		// The theme is set before setContentView, because views inflated earlier would not pick it
		// up.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.cloud_progress_layout);
		// Starts the display at "0%" before any service is connected.
		showProgress(0);
		Button closeButton = (Button) findViewById(R.id.button_cloud_close);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		tracker.stop();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		cloudService = CloudServiceStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		cloudService = null;
	}
	
	@Override
	protected final void showProgress(int percentComplete) {
		// The view is looked up on every call, and a null result skips the update; for example, 42
		// is shown as "42%".
		TextView textView = (TextView) this.findViewById(R.id.cloud_progress_num);

		if (textView != null) {
			textView.setText(String.valueOf(percentComplete)+"%");
		}
	}
}
