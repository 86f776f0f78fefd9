/*
 * Base for screens that show the progress of a bound service. Subclasses say whether cloud sync is
 * on, which service to bind, how to read progress and how to show it. onResume binds only when
 * sync is enabled and an intent is given, and records the result in bound. onDestroy unbinds only
 * when bound is set. A ProgressHandler that holds this activity gets a message on every resume and
 * pause.
 */
package com.sydalor.momentdiary.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.sydalor.momentdiary.MomentDiary;

public abstract class BaseProgressActivity extends Activity implements ServiceConnection, View.OnClickListener {
	/**
	 * Each instance gets its own handler, which holds a reference to this activity.
	 */
	protected Handler handler = new ProgressHandler(this);
	protected abstract int getProgress();
	protected abstract void showProgress(int progress);
	protected abstract void disableCloudSync();
	protected abstract boolean isCloudSyncEnabled();
	protected abstract Intent getServiceIntent();
	/**
	 * Set only from bindService's return value, so it is true only after the system accepted the
	 * binding.
	 */
	protected Boolean bound = false;
	
	// Swallow D-pad and Enter key presses.
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN)
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					return true;
			}
		return super.dispatchKeyEvent(event);
	}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unbindService throws IllegalArgumentException for a connection that is not bound, so the
		// flag guards the call.
		if (bound) {
			unbindService(this);
			bound = false;
		}
	}
	
	// Back sends the task to the background instead of closing the screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
			
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// result stays true, so Back is consumed and the activity and its binding stay alive.
			moveTaskToBack(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
  
	@Override
	protected void onPause() {
		super.onPause();
		handler.sendMessage(Message.obtain(handler, 256));

		// Only when the screen is really closing is MomentDiary opened; an ordinary pause just
		// sends the message above.
		if (this.isFinishing()) {
			startActivity(new Intent(this,MomentDiary.class));
		}		
	}
  
	@Override
	protected void onResume() {
		super.onResume();

		if (isCloudSyncEnabled()) {
			Intent intent = getServiceIntent();

			if (intent != null) {
				bound = bindService(intent, this, 1);
			}
		}

		handler.sendMessage(Message.obtain(handler, 1));
	}
}
