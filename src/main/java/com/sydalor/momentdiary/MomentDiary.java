package com.sydalor.momentdiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.core.CalendarActivity;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.lock.PassWordActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.presenter.past_today.PastTodayDiaryListActivity;
import com.sydalor.momentdiary.presenter.past_today.PastTodaySettingManager;
import com.sydalor.momentdiary.scrollcalendar.ScrollCalendarMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Start of the app. It asks for the passcode when pass mode is on, then opens the main screen the
 * main_activity preference names ("diarylist", "calendar" or "editdiary") with the extra
 * is_start_from_momentdiary, and finishes. The editor opens on top of the list; a launch from
 * the past-today notification (extra is_past_today_mode) opens that day's list on top.
 */
public class MomentDiary extends Activity {

	public static final String EXTRA_IS_START_FROM_MOMENTDIARY = "is_start_from_momentdiary";
	public static final String EXTRA_IS_PAST_TODAY_MODE = "is_past_today_mode";

	private static final int REQUEST_CODE_PASSCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated instance is already waiting for the passcode screen's result.
		if (savedInstanceState != null) {
			return;
		}
		// The past-today alarm rests after a notification; a start five days on arms it again.
		PastTodaySettingManager.checkPastTodayAlarm();
		if (Preferences.getInstance().isPassMode()) {
			startActivityForResult(new Intent(this, PassWordActivity.class), REQUEST_CODE_PASSCODE);
		} else {
			startMainActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PASSCODE) {
			if (resultCode == RESULT_OK) {
				startMainActivity();
			} else {
				finish();
			}
		}
	}

	private void startMainActivity() {
		Preferences pref = Preferences.getInstance();
		String mainActivity = pref.getMainActivity();

		Intent mainIntent;
		if (mainActivity.equals("calendar")) {
			if (pref.getDisplayingCalendarTheme().equals("old_calendar")) {
				mainIntent = new Intent(this, CalendarActivity.class);
			} else {
				mainIntent = new Intent(this, ScrollCalendarMainActivity.class);
			}
		} else {
			mainIntent = new Intent(this, DiaryListActivity.class);
		}
		mainIntent.putExtra(EXTRA_IS_START_FROM_MOMENTDIARY, true);

		List<Intent> intents = new ArrayList<>();
		intents.add(mainIntent);
		if (getIntent().getBooleanExtra(EXTRA_IS_PAST_TODAY_MODE, false)) {
			intents.add(new Intent(this, PastTodayDiaryListActivity.class));
		} else if (mainActivity.equals("editdiary")) {
			intents.add(new Intent(this, AddActivity.class));
		}
		startActivities(intents.toArray(new Intent[0]));
		finish();
	}
}
