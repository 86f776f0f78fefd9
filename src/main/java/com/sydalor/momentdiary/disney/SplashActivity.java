/*
 * Runs the start-up gate: on creation it either asks AnalyticsHelper to begin the initial load or,
 * when the data is not ready, switches to DownloadActivity. Results come back through
 * onActivityResult, where checkResultFailed reads the returned XML, and a failure closes the
 * screen unless AnalyticsHelper.forceUpdate is set. Request 210 then leads to
 * AnalyticsHelper.checkVersion, and request 101 launches either AnalyticsHelper.pendingIntent or
 * MomentDiary. The static instance lets ListenResultReceive close this screen from outside.
 */
package com.sydalor.momentdiary.disney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.MomentDiary;
import com.sydalor.momentdiary.R;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SplashActivity extends Activity {

	/**
	 * Holds the most recently created splash screen so finishStoredActivity can close it; this
	 * class sets it in onCreate and does not clear it, so it can point at an activity that has
	 * already finished.
	 */
	static Context instance = null;
	/**
	 * Set to true just before the main screen is launched for request 101.
	 */
	public static boolean mainLaunched = false;
	private GoogleAnalyticsTracker tracker;

	/**
	 * Casts the stored context to Activity; within this class only onCreate assigns it, always
	 * with this activity.
	 */
	static void finishStoredActivity() {
		if (instance != null) {
			Log.i(instance.getClass().getSimpleName(), "***** finish");
			((Activity)instance).finish();
		}
	}
	
	/**
	 * Returns false only when the XML yields a Result of 0 with no Status containing false; a
	 * missing XML, a first argument other than -1 (callers pass the result code, and -1 is
	 * Activity.RESULT_OK), a non-numeric Result or a parse error all count as failure. For example
	 * <GetVersionInfo><Result>0</Result><Status>true</Status> gives false, while the same with
	 * <Status>false</Status> or <Result>1</Result> gives true.
	 */
	private boolean checkResultFailed(int requestCode, Intent data) {
		String xml = null;
		int code = -1;

		if (data != null && data.getExtras() != null ) {
			xml = data.getExtras().getString( "resultXML" );
		}

		if (requestCode == -1 && xml != null ) {
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput( new StringReader(xml) );

	            int eventType = parser.getEventType();
				Log.i(getClass().getSimpleName(), "***** 1 " + eventType + " " + parser.getName());

            	if (eventType == XmlPullParser.START_DOCUMENT) {
        			eventType = parser.next();
    				Log.i(getClass().getSimpleName(), "***** 2 " + eventType + " " + parser.getName());
					if (eventType == XmlPullParser.START_TAG ) {
						String name = parser.getName();
						// The root tag must be GetVersionInfo or MyMenu, and Result must be its
						// first child; one whitespace text node between tags is skipped, and any
						// other shape ends the walk with code still -1.
						if (name.equals( "GetVersionInfo" ) || name.equals( "MyMenu" ) ) {
				            eventType = parser.next();
				            if (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
				            	eventType = parser.next();
				            }
		     				Log.i(getClass().getSimpleName(), "***** 3 " + eventType + " " + parser.getName());
				            if (eventType == XmlPullParser.START_TAG && parser.getName().equals( "Result" ) ) {
				                String c = parser.nextText();
			     				Log.i(getClass().getSimpleName(), "***** 4 " + c);
				                // A Result that is not an integer leaves code at -1, which is
				                // reported as failure.
				                try {
				                	code = Integer.parseInt(c);
				    				Log.i(getClass().getSimpleName(), "***** Result:" + code);
				                } catch (NumberFormatException e) {
				                }

				                String statusString = null;
				                
				                eventType = parser.next();
				                // The two branches expect the parser in different places after
				                // nextText: above API level 10 the next event is taken as
				                // whitespace or the Status tag, while on 10 and below the Result
				                // end tag must come first.
				                if (Build.VERSION.SDK_INT > 10) {
				    				Log.i(getClass().getSimpleName(), "***** 5 " + eventType + " " + parser.getName());
						            if (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
						            	eventType = parser.next();
						            }
						            if (eventType == XmlPullParser.START_TAG && parser.getName().equals( "Status" ) ) {
				    					Log.i(getClass().getSimpleName(), "***** 6 " + eventType + " " + parser.getName());
				                    	statusString  = parser.nextText();
				                    	Log.i(getClass().getSimpleName(), "***** 7 " + statusString);
				                    	// Any Status text containing false forces a failure, even
				                    	// when Result was 0.
				                    	if (statusString.indexOf("false") >= 0) {
					    					Log.i(getClass().getSimpleName(), "***** Status:" + "false");
					                    	return true;
				                    	}
				                    }
				                } else {
						            if (eventType == XmlPullParser.END_TAG && parser.getName().equals( "Result" ) ) {
					    				Log.i(getClass().getSimpleName(), "***** 5 " + eventType + " " + parser.getName());
						            	eventType = parser.next();
							            if (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
							            	eventType = parser.next();
							            }
							            if (eventType == XmlPullParser.START_TAG && parser.getName().equals( "Status" ) ) {
					    					Log.i(getClass().getSimpleName(), "***** 6 " + eventType + " " + parser.getName());
					                    	statusString  = parser.nextText();
					                    	Log.i(getClass().getSimpleName(), "***** 7 " + statusString);
					                    	if (statusString.indexOf("false") >= 0) {
						    					Log.i(getClass().getSimpleName(), "***** Status:" + "false");
						                    	return true;
					                    	}
							            }
						            }
				            	}
				            }
						}
					}
				}
			} catch(IOException e) {
				Log.i(getClass().getSimpleName(), "***** IOException: " + e.getMessage());
				return true;
			} catch(XmlPullParserException e) {
				Log.i(getClass().getSimpleName(), "***** XmlPullParserException: " + e.getMessage());
				return true;
			}
		}
		// Reached when no false Status was found; success then depends only on the parsed Result
		// being exactly 0.
		return code == 0 ? false : true;
	}

	/**
	 * Swallows key-down events for the centre, arrow and Enter keys; key-up events and other keys
	 * go on to normal dispatch.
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
		String xml = null;
		if (data != null && data.getExtras() != null ) {
			xml = data.getExtras().getString( "resultXML" );
		}
		Log.i(getClass().getSimpleName(), "***** onActivityResult: " + requestCode + ", " +  resultCode + ", " + xml);

		if (requestCode == 101) {
			Log.i(getClass().getSimpleName(), "***** onActivityResult: " + "ParamCodeConsts.MyPage");
			// A failed check closes the splash without launching anything, unless forceUpdate is
			// set, in which case the launch goes ahead.
			if (checkResultFailed(resultCode, data) && ! AnalyticsHelper.forceUpdate ) {
				Log.i(getClass().getSimpleName(), "***** finish");
				finish();
				return;
			}
			mainLaunched = true;
			// The pending intent is used once: both fields are reset after the launch, so a later
			// result falls back to MomentDiary.
			if (AnalyticsHelper.pendingLaunch) {
				startActivity( AnalyticsHelper.pendingIntent );
				AnalyticsHelper.pendingIntent = null;
				AnalyticsHelper.pendingLaunch = false;
			} else {
				startActivity( new Intent(this, MomentDiary.class) );
			}
			Log.i(getClass().getSimpleName(), "***** finish");
			finish();
			
		} else if (requestCode == 210) {
			Log.i(getClass().getSimpleName(), "***** onActivityResult: " + "ParamCodeConsts.GetVersionInfo");
			// On success this screen stays open and control passes to
			// AnalyticsHelper.checkVersion.
			if (checkResultFailed(resultCode, data) && !AnalyticsHelper.forceUpdate) {
				Log.i(getClass().getSimpleName(), "***** finish");
				finish();
				return;
			}
			AnalyticsHelper.checkVersion(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(getClass().getSimpleName(), "***** onCreate");
		super.onCreate(savedInstanceState);

        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-XXXXXX-XX", this);
        tracker.trackPageView("/" + getClass().getSimpleName());
		// Stored before either branch, so the receiver can find this screen while the initial load
		// runs.
		instance = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.d_splash);
		// When the data is not ready, the download screen replaces the splash and the splash
		// closes at once.
		if (AnalyticsHelper.isDataReady(this)) {
			AnalyticsHelper.startInitialLoad(this);
		} else {
			startActivity( new Intent(this, DownloadActivity.class) );
			Log.i(getClass().getSimpleName(), "***** finish");
			finish();
		}
	}

	@Override
	public void onResume() {
		Log.i(getClass().getSimpleName(), "***** onResume");
		super.onResume();
	}

}
