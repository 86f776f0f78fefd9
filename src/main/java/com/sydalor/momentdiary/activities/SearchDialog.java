/*
 * Collects a keyword and a date-time range, starts SearchResultActivity with them, and then closes
 * itself. Two calendars, fromCalendar and toCalendar, hold the range. onCreate sets the start to
 * midnight on the oldest stored diary date and the end to 23:59:59 today. The picker dialogs and
 * the "today" buttons change both the calendars and the text on the four date and time buttons. On
 * search the range is checked by comparing the button texts, and the calendars are then formatted
 * into the intent extras. In the special-edition layout an extra session tracker follows the
 * lifecycle, and the "today" shortcut buttons are not wired.
 */
package com.sydalor.momentdiary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import access.analysis.session.SessionTracker;

import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.db.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SearchDialog extends Activity implements View.OnClickListener 
{

	private EditText keywordField;

	private Button fromDateButton;
	private Button toDateButton;
	private Button fromTimeButton;
	private Button toTimeButton;
	/**
	 * Stays null outside the special edition, so each lifecycle hook checks it before use.
	 */
	private SessionTracker analyticsSession = null;
	/**
	 * Package-private start and end of the range; startSearch formats these calendars, not the
	 * button labels.
	 */
	Calendar fromCalendar;
	Calendar toCalendar;

	/**
	 * 検索を実行する
	 */
	private void startSearch(String byte_keyword) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		// Single quotes are doubled, so a keyword like it's is sent as it''s.
		byte_keyword = byte_keyword.replace("'", "''");
		intent.putExtra("keyword", byte_keyword);
		// Both ends use the same pattern that onCreate uses to parse the oldest diary date, with
		// the device's default zone offset appended.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sdf.setTimeZone(TimeZone.getDefault());
		String from = sdf.format(fromCalendar.getTime());
		String to = sdf.format(toCalendar.getTime());
		intent.putExtra("from", from);
		intent.putExtra("to", to);
		startActivity(intent);
		this.finish();
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		AlertDialog.Builder alertDlg;
		
		switch (view.getId()) 
		{
			// 検索ボタン
			case R.id.button_search_exec:
				// The error dialog is built on every press but shown only when the range is
				// rejected.
				alertDlg = new AlertDialog.Builder(this);
				alertDlg.setTitle(R.string.error_date);
				alertDlg.setPositiveButton(
					android.R.string.ok, new DateErrorOkListener(this));	
				AlertDialog dlg = alertDlg.create();
				// Ordering relies on the label text from NetworkUtil.formatDate: an earlier date
				// must sort before a later one as a string.
				if(fromDateButton.getText().toString().compareTo(toDateButton.getText().toString()) < 0)
				{
					// With a null keyword field no search starts and the dialog stays open.
					if (this.keywordField != null) 
					{
						startSearch(keywordField.getText().toString());
					}				
				}
				else if(fromDateButton.getText().toString().compareTo(toDateButton.getText().toString()) == 0)// 同一日
				{
					// On the same day the time labels decide, and equal times are rejected too, so
					// start and end must differ by at least one minute.
					if(fromTimeButton.getText().toString().compareTo(toTimeButton.getText().toString()) < 0)// 開始時刻が終了時刻より前ならば
					{
						if (this.keywordField != null) 
						{
							startSearch(keywordField.getText().toString());
						}
					}
					else//そうでない場合
					{
						dlg.show();
					}
				}
				else//終了日のほうが開始日より前であった場合
				{
					dlg.show();
				}
				break;

			// キャンセルボタン
			case R.id.button_cancel:
				finish();
				break;
				
			case R.id.button_search_from_date:
				// The picker opens on the current start date; Calendar.MONTH is zero-based, which
				// is also what DatePickerDialog expects.
				FromDateListener listener = new FromDateListener(this, this.fromDateButton);
				int year = fromCalendar.get(Calendar.YEAR);
				int month = fromCalendar.get(Calendar.MONTH);
				int day = fromCalendar.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(this, listener, year, month, day ).show();
				break;

			case R.id.button_search_from_time:
				FromTimeListener tListener = new FromTimeListener(this, this.fromTimeButton);
				int hour = fromCalendar.get(Calendar.HOUR_OF_DAY);
				int minute = fromCalendar.get(Calendar.MINUTE);
				// true selects the 24-hour clock.
				new TimePickerDialog(this, tListener, hour, minute, true).show();
				break;
				
			case R.id.button_search_to_date:
				ToDateListener listener2 = new ToDateListener(this, this.toDateButton);
				int year2 = toCalendar.get(Calendar.YEAR);
				int month2 = toCalendar.get(Calendar.MONTH);
				int day2 = toCalendar.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(this, listener2, year2, month2, day2 ).show();
				break;

			case R.id.button_search_to_time:
				ToTimeListener tListener2 = new ToTimeListener(this, this.toTimeButton);
				int hour2 = toCalendar.get(Calendar.HOUR_OF_DAY);
				int minute2 = toCalendar.get(Calendar.MINUTE);
				new TimePickerDialog(this, tListener2, hour2, minute2, true).show();
				break;
				
			case R.id.search_from_today:
				Button fromDateButton_ = this.fromDateButton;
				Button fromTimeButton_ = this.fromTimeButton;
				Calendar calendar_ = new GregorianCalendar();
				// Resets the start to 00:00:00 today; the six-argument set leaves milliseconds
				// unchanged.
				fromCalendar.set(calendar_.get(Calendar.YEAR), calendar_.get(Calendar.MONTH), calendar_.get(Calendar.DAY_OF_MONTH),
										0, 0, 0);
				fromDateButton_.setText(NetworkUtil.formatDate(getResources(), 
							fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)));
				fromTimeButton_.setText(NetworkUtil.formatTime(0, 0));
				break;

			case R.id.search_to_today:
				Button toDateButton_ = this.toDateButton;
				Button toTimeButton_ = this.toTimeButton;
				Calendar calendar = new GregorianCalendar();
				// The end becomes 23:59:59 today while its label shows 23:59, so the search still
				// covers the whole final minute.
				toCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
										23, 59, 59);
				toDateButton_.setText(NetworkUtil.formatDate(getResources(), 
							toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)));
				toTimeButton_.setText(NetworkUtil.formatTime(23, 59));
				break;

			default:
				break;
		}
	}

	/** アクティビティが起動された際に呼び出される */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		if (DeviceVariant.isSpecialEdition(this)) {
			// isSpecialEdition is checked twice in onCreate: here for the layout and analytics,
			// and later to decide whether the today shortcuts are wired.
			setContentView(R.layout.d_search_layout);

			// アクセス解析初期化
			analyticsSession = new SessionTracker(this, "YOUR_SITE_ID");

		} else {
			setContentView(R.layout.search_layout);
		}

		fromCalendar = new GregorianCalendar();
		toCalendar = new GregorianCalendar();

		this.keywordField = (EditText) findViewById(R.id.search_keyword);
		this.fromDateButton = (Button) findViewById(R.id.button_search_from_date);
		this.fromTimeButton = (Button) findViewById(R.id.button_search_from_time);
		this.toDateButton = (Button) findViewById(R.id.button_search_to_date);
		this.toTimeButton = (Button) findViewById(R.id.button_search_to_time);

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		// The oldest date is parsed with the same timestamp pattern; if parsing fails,
		// fromCalendar keeps the current date.
		String minDate = dbHelper.getOldestDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			// The start is then moved to midnight, so entries from the whole oldest day fall
			// inside the range.
			fromCalendar.setTime(sdf.parse(minDate));
			
			//検索開始日が検索最大範囲なので、検索開始時刻は0時にする
			fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
			fromCalendar.set(Calendar.MINUTE, 0);
			fromCalendar.set(Calendar.SECOND, 0);
			
		} catch (ParseException e) {

		}
		
		Resources res = getResources();
		fromDateButton.setText(
						NetworkUtil.formatDate(res, 
							fromCalendar.get(Calendar.YEAR), 
							fromCalendar.get(Calendar.MONTH), 
							fromCalendar.get(Calendar.DAY_OF_MONTH)));
		fromTimeButton.setText(NetworkUtil.formatTime(0, 0));

		// The initial end is the last second of today, the same value the search_to_today shortcut
		// sets.
		Calendar calendar = new GregorianCalendar();
		toCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				23, 59, 59);
		toDateButton.setText(
				NetworkUtil.formatDate(res, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)));
		toTimeButton.setText(NetworkUtil.formatTime(23, 59));
		
		// 日付ボタン押下時の処理
		this.fromDateButton.setOnClickListener(this);
		this.fromTimeButton.setOnClickListener(this);
		this.toDateButton.setOnClickListener(this);
		this.toTimeButton.setOnClickListener(this);

		// The today shortcuts are wired only in the standard layout.
		if(!DeviceVariant.isSpecialEdition(this))
		{
			findViewById(R.id.search_from_today).setOnClickListener(this);
			findViewById(R.id.search_to_today).setOnClickListener(this);			
		}
		
		findViewById(R.id.button_search_exec).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);	

		// The session starts only after the views are wired; onPause, onResume and onDestroy then
		// pause, resume and stop it.
		if (analyticsSession != null) analyticsSession.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (analyticsSession != null) {
			this.analyticsSession.stop();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (analyticsSession != null) {
			analyticsSession.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (analyticsSession != null) {
			analyticsSession.resume();
		}
	}
}
