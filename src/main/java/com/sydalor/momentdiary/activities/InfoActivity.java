/*
 * Shows a help or release-notes page in an embedded web view under a header tinted with the user's
 * header colour, with a close button that finishes the activity. onCreate chooses the page from
 * the "calledFrom" extra. It loads the FAQ address when the caller's simple class name matches the
 * calendar, diary list or preferences screen, and the update log otherwise. A page view is
 * reported to the analytics tracker on creation, and the tracker is stopped in onDestroy. onResume
 * reapplies the header colour on every return, so a colour changed in preferences shows without
 * recreating the activity.
 */
package com.sydalor.momentdiary.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.CalendarActivity;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.pref.PrefActivity;

public class InfoActivity extends Activity implements View.OnClickListener 
{
	private Button closeButton;
    /**
     * Package-private progress bar; this class only ever makes it visible, at the end of onCreate.
     */
    ProgressBar progressBar;	
    private GoogleAnalyticsTracker tracker;

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) {		
			case R.id.button_close_info:
				finish();
				break;
	
			default:
				break;
		}
	}

	/** アクティビティが起動された際に呼び出される */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", this);
		// The tracked path is "/" plus the simple class name, for example "/InfoActivity".
		tracker.trackPageView("/" + this.getClass().getSimpleName());
		setContentView(R.layout.info_activity);
		
		this.closeButton = (Button)findViewById(R.id.button_close_info);
		this.closeButton.setOnClickListener(this);
		
		WebView webView = (WebView)findViewById(R.id.webview);
		
		InfoWebViewClient iwvc = new InfoWebViewClient(this);
		
		webView.setWebViewClient(iwvc);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// Any missing piece (no extras, no "calledFrom" key, or an unrecognised caller) falls back
		// to the update log, and the three recognised callers all load the same FAQ page.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String str = bundle.getString("calledFrom");
			if (str != null) {
				if (str.equals(CalendarActivity.class.getSimpleName())) {
					webView.loadUrl(this.getString(R.string.uri_faq));
				} else if (str.equals(DiaryListActivity.class.getSimpleName())) {
					webView.loadUrl(this.getString(R.string.uri_faq));
				} else if (str.equals(PrefActivity.class.getSimpleName())) {
					webView.loadUrl(this.getString(R.string.uri_faq));
				} else {
					webView.loadUrl(this.getString(R.string.uri_update_log));
				}
			} else {
				webView.loadUrl(this.getString(R.string.uri_update_log));
			}
		} else {
			webView.loadUrl(this.getString(R.string.uri_update_log));
		}
		
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.tracker != null) {
            this.tracker.stop();
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Skips recolouring while the activity is finishing, for example right after the close
		// button has called finish().
		if(!this.isFinishing())
		{
			//背景色の設定
			AppPreferences pref = AppPreferences.getInstance(this);
			int headerColor		= pref.getHeaderColor();
			int backgroundColor = pref.getBackgroundColor();
			float[] hsv = new float[3];
			Color.colorToHSV(backgroundColor, hsv);
			
			View header = findViewById(R.id.header_info);
			header.setBackgroundColor(headerColor);
		}				
	}
}
