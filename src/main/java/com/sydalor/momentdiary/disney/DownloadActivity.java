/*
 * Shows the download screen and records a page view, then passes the button press to
 * AnalyticsHelper.startDownload. When a result arrives for request code 10001, it deletes the
 * downloaded file from the app's private storage, opens MomentDiary and closes itself.
 * Directional-pad and Enter presses are swallowed, so they do not reach the screen's views.
 */
package com.sydalor.momentdiary.disney;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.MomentDiary;
import com.sydalor.momentdiary.R;

public class DownloadActivity extends Activity implements View.OnClickListener {

	private GoogleAnalyticsTracker tracker;
	private Button downloadButton;

    /**
     * Consumes only ACTION_DOWN events for the centre, arrow and Enter keys by returning true;
     * their ACTION_UP events and every other key still go to the default dispatch.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		switch (event.getKeyCode()) {
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    			return true;
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    			return true;
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    			return true;
    		case KeyEvent.KEYCODE_DPAD_UP:
    			return true;
    		case KeyEvent.KEYCODE_DPAD_DOWN:
    			return true;
    		case KeyEvent.KEYCODE_ENTER:
    			return true;
            }
        }
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(getClass().getSimpleName(), "***** onActivityResult: " + requestCode + ", " +  resultCode);
		// The result code is not checked, so any result for this request deletes the file and
		// moves on to the main screen.
		if (requestCode == 10001) {
			String downloadPath = AnalyticsHelper.getDownloadPath(this);
			// deleteFile takes a bare file name, so only the last path segment is kept; for
			// example a path ending in /data/pack.zip yields pack.zip, and because split drops a
			// trailing empty piece, a path ending in a slash yields the segment before it.
			String[] names = downloadPath.split("/");
			String name = names[names.length-1];
			boolean result = this.deleteFile(name);
			Log.i(getClass().getSimpleName(), "***** delete=" + name + ", result=" + result); 
			Log.i(getClass().getSimpleName(), "***** finish");
			// Opens the main screen and then finishes, so Back does not return here.
			startActivity( new Intent(this, MomentDiary.class) );
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the download button is handled; clicks from any other view fall through the switch.
		switch (v.getId()) {
		case R.id.btnDownload:
			AnalyticsHelper.startDownload(this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(getClass().getSimpleName(), "***** onCreate");
		super.onCreate(savedInstanceState);

        // Reuses the shared tracker and logs one page view named after this class on every
        // creation, including a recreation after rotation.
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-XXXXXX-XX", this);
        tracker.trackPageView("/" + getClass().getSimpleName());
		// Only the branded edition is locked to portrait; every edition gets the d_download layout.
		if (DeviceVariant.isBrandedEdition(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.d_download);

		downloadButton = (Button)findViewById(R.id.btnDownload);
		downloadButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		Log.i(getClass().getSimpleName(), "***** onResume");
		super.onResume();
	}

}
