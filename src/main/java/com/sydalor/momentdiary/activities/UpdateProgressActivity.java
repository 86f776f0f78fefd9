/*
 * Shows how far the update service has got as a percentage. It fills in the hooks declared by
 * BaseProgressActivity: reading progress over the bound service interface, writing it to a
 * TextView, reading and switching off the cloud sync preference, and naming the service to bind.
 * The service connection callbacks set and clear updateService, and getProgress checks that field
 * before every call.
 */
package com.sydalor.momentdiary.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.services.IUpdateService;
import com.sydalor.momentdiary.services.ServiceBinder;
import com.sydalor.momentdiary.services.UpdateService;

public class UpdateProgressActivity extends BaseProgressActivity {

	private IUpdateService updateService;

	private GoogleAnalyticsTracker tracker;

	@Override
	public final int getProgress() {
		int progress = 0;

        // -1 means there is no bound service, which is the case before onServiceConnected and
        // after onServiceDisconnected.
        if (updateService == null) {
            progress = -1;
        } else {
            try {
                progress = updateService.getProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

		return progress;
	}

	@Override
	protected final void showProgress(final int inProgress) {
		final TextView progress = (TextView) findViewById(R.id.update_progress_num);
		if (progress != null) {
			// 42 is shown as "42%". The null check leaves things alone when the current layout has
			// no progress view.
			progress.setText(inProgress + "%");
		}
	}

	@Override
	protected final void disableCloudSync() {
		final AppPreferences appPref = AppPreferences.getInstance(this);
		appPref.setCloudSyncEnabled(false);
	}

	@Override
	protected final boolean isCloudSyncEnabled() {
		final AppPreferences appPref = AppPreferences.getInstance(this);
		return appPref.isCloudSyncEnabled();
	}

	@Override
	protected final Intent getServiceIntent() {
		// An explicit intent: Android 5 and later refuse to bind a service by its action alone.
		return new Intent(this, UpdateService.class);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent inEvent) {
		final int keycode = inEvent.getKeyCode();
		final int action = inEvent.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keycode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// 処理済とする
				return true;
			default:
				break;
			}
		}

		return super.dispatchKeyEvent(inEvent);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View inView) {
		switch (inView.getId()) {
		case R.id.button_update_close:
			// Sends the whole task to the background rather than finishing, so this activity and
			// the update keep running.
			moveTaskToBack(true);
			break;
		default:
			break;
		}
	}


	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-000000-0", this);
		tracker.trackPageView("/" + getClass().getSimpleName());

		// タイトルバーを消す設定
		setTheme(android.R.style.Theme_Black_NoTitleBar);

		// ビューを初期化
		setContentView(R.layout.update_progress_layout);

		// Shows "0%" at once, before the service is bound and can report a value.
		showProgress(0);

		// ボタンを取得
		final Button cancel = (Button) findViewById(R.id.button_update_close);
		cancel.setOnClickListener(this);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		tracker.stop();
	}

	@Override
	public void onServiceConnected(final ComponentName inName, final IBinder inService) {
		// Converts the raw binder into IUpdateService so getProgress can call it.
		updateService = ServiceBinder.asInterface(inService);
	}

	@Override
	public void onServiceDisconnected(final ComponentName inName) {
		// Clearing the field makes getProgress return -1 until the service connects again.
		updateService = null;
	}
}
