package com.sydalor.momentdiary.core;

import android.content.Intent;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.scrollcalendar.ScrollCalendarMainActivity;

/**
 * The main diary list: every diary in the order of the date_order preference (newest first by
 * default), one page at a time behind "read more", with the header and footer buttons.
 */
public class DiaryListActivity extends MainHeaderAndFooterBtnImpActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.core_activity_diary_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeaderAndFooterUI.drawBackground(findViewById(R.id.header), findViewById(R.id.footer));
    }

    /**
     * When the calendar is the main screen, this list was opened from it, so finishing returns
     * there; otherwise the calendar of the chosen theme opens on top of the list.
     */
    @Override
    protected void switchView() {
        Preferences pref = Preferences.getInstance();
        if (pref.getMainActivity().equals("calendar")) {
            finish();
        } else {
            Intent intent;
            if (pref.getDisplayingCalendarTheme().equals("old_calendar")) {
                intent = new Intent(this, CalendarActivity.class);
            } else {
                intent = new Intent(this, ScrollCalendarMainActivity.class);
            }
            startActivity(intent);
        }
    }
}
