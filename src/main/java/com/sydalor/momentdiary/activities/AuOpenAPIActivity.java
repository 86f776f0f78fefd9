/*
 * Runs the media-upload screen, and each resume decides whether the screen may stay open. If
 * AuOpenAPIService is already running or no network is available, it shows a toast and finishes.
 * Otherwise it colours the header from AppPreferences and runs a new MediaUploadTask, which
 * reports back through UploadDoneCallback. The start button launches the service and then closes
 * the screen. The analytics tracker is started in onCreate and stopped in onDestroy. Authorization
 * and token requests go to AuthClient through callbacks that hold this activity.
 */
package com.sydalor.momentdiary.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.auopenapi.AuOpenAPIService;
import com.sydalor.momentdiary.auopenapi.auth.AuthClient;
import com.sydalor.momentdiary.pref.AppPreferences;

public class AuOpenAPIActivity extends Activity implements OnClickListener {
	TextView mediaUploadText;
	Button startUploadButton;
	private Button closeButton;
	ProgressBar progressBar;
	/**
	 * Set up in onCreate with JavaScript on and UTF-8 as its default encoding; those settings
	 * apply to every page AuthClient later loads into it.
	 */
	WebView webView;
	private GoogleAnalyticsTracker tracker;

	/**
	 * The view is made visible before AuthClient loads the authorization page into it, and the
	 * outcome goes to an AuthorizeCallback that holds this activity.
	 */
	void showAuthorizationPage() {
		webView.setVisibility(View.VISIBLE);
		AuthClient.authorize(this, webView, new AuthorizeCallback(this));
	}

	/**
	 * Unlike showAuthorizationPage, this leaves the web view alone; the token result goes to an
	 * AccessTokenCallback bound to this activity.
	 */
	void requestAccessToken() {
		AuthClient.requestAccessToken(this, new AccessTokenCallback(this));
	}
	
	// Swallow D-pad and Enter key presses.
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of the listed keys is consumed; their ACTION_UP and every other key
		// still reach super.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start_media_upload:
			// A started service is not tied to this activity's lifecycle, so the upload carries on
			// after finish() below closes the screen.
			Intent intent = new Intent(this, AuOpenAPIService.class);
			startService(intent);
			Toast.makeText(this, R.string.toast_start_media_upload, Toast.LENGTH_SHORT).show();
			// falls through: the screen closes once the upload has been started
		case R.id.button_close_auopenapi:
			finish();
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
		// The page path is "/" plus the simple class name, here "/AuOpenAPIActivity".
		tracker.trackPageView("/" + getClass().getSimpleName());
		
		setContentView(R.layout.au_open_api);
		
		mediaUploadText = (TextView) findViewById(R.id.text_view_media_upload);
		
		closeButton = (Button) findViewById(R.id.button_close_auopenapi);
		closeButton.setOnClickListener(this);
		startUploadButton = (Button) findViewById(R.id.button_start_media_upload);
		startUploadButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		webView = (WebView) findViewById(R.id.webview_auopenapi);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with tracker.start in onCreate.
		tracker.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The check runs on every resume, not only on creation, so coming back while an upload
		// runs closes the screen again.
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services; a match is found by comparing class
		// names, not instances.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	          if (AuOpenAPIService.class.getCanonicalName().equals(service.service.getClassName())) {
	              isServiceRunning = true;
	              break;
	          }
	    }
		// The running-service check comes first, so an active upload gives the "is running" toast
		// even when the network is down.
		if (isServiceRunning) {
			Toast.makeText(this, R.string.toast_media_upload_is_running, Toast.LENGTH_SHORT).show();
			finish();
		} else if (!NetworkUtil.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.toast_cannot_connect_network, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			AppPreferences appPrefs = AppPreferences.getInstance(this);
			int backgroundColor = appPrefs.getHeaderColor();
			float[] hsv = new float[3];
			Color.colorToHSV(appPrefs.getBaseColor(),hsv);
			findViewById(R.id.header_auopenapi).setBackgroundColor(backgroundColor);
			// A new task is built on each resume that passes both checks; this activity is passed
			// as both arguments, along with a callback that holds it.
			MediaUploadTask mediaUploadTask = new MediaUploadTask(this, this, new UploadDoneCallback(this));
			mediaUploadTask.execute();
		}
	}
	
}
