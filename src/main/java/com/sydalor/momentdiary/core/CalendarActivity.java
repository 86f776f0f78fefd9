package com.sydalor.momentdiary.core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.scrollcalendar.ScrollCalendarMainActivity;
import com.sydalor.momentdiary.widget.calendarClasses.DayOfWeekArrayAdapter;
import com.sydalor.momentdiary.widget.calendarClasses.MonthDayGridAdapter;

import java.util.Calendar;

/**
 * The classic calendar (displaying calendar theme "old_calendar"): one month as a grid with the
 * diary days marked, and below it the diary list of that month, or of one day once a day is
 * touched. Previous / next / this month move the grid; write and camera date the new diary on the
 * selected day.
 */
public class CalendarActivity extends MainHeaderAndFooterBtnImpActivity {

    private static final String STATE_YEAR = "year";
    private static final String STATE_MONTH = "month";
    private static final String STATE_DAY_OF_MONTH = "day_of_month";
    private static final String STATE_SHOW_ALL_ENTRIES = "show_all_entries";

    /**
     * The selected day. Its month is the one shown.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * True: the list shows the whole month. False: only the selected day.
     */
    private boolean showAllEntries = true;
    private String currentCalendarTheme;

    private TextView monthTxt;
    private DayOfWeekArrayAdapter weekdayAdapter;
    private MonthDayGridAdapter dayGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, which builds the list through getDiaryFilter.
        if (savedInstanceState != null) {
            calendar.set(savedInstanceState.getInt(STATE_YEAR), savedInstanceState.getInt(STATE_MONTH),
                    savedInstanceState.getInt(STATE_DAY_OF_MONTH));
            showAllEntries = savedInstanceState.getBoolean(STATE_SHOW_ALL_ENTRIES, true);
        }
        super.onCreate(savedInstanceState);
        currentCalendarTheme = Preferences.getInstance().getDisplayingCalendarTheme();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.core_activity_calendar);

        monthTxt = (TextView) findViewById(R.id.monthTxt);

        GridView weekdayGrid = (GridView) findViewById(R.id.weekview);
        weekdayAdapter = new DayOfWeekArrayAdapter(this);
        weekdayGrid.setAdapter(weekdayAdapter);

        GridView dayGrid = (GridView) findViewById(R.id.calendar);
        dayGridAdapter = new MonthDayGridAdapter(this);
        dayGrid.setAdapter(dayGridAdapter);
        dayGrid.setOnItemClickListener((parent, view, position, id) -> onDateTouched(dayGridAdapter.getItem(position)));

        findViewById(R.id.prevBtn).setOnClickListener(v -> moveMonth(-1));
        findViewById(R.id.nextBtn).setOnClickListener(v -> moveMonth(1));
        findViewById(R.id.todayBtn).setOnClickListener(v -> jumpToToday());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A theme changed in settings takes effect here, as in ScrollCalendarMainActivity.
        String displayingCalendarTheme = Preferences.getInstance().getDisplayingCalendarTheme();
        if (!displayingCalendarTheme.equals(currentCalendarTheme)) {
            finish();
            Intent intent;
            if (displayingCalendarTheme.equals("old_calendar")) {
                intent = new Intent(this, CalendarActivity.class);
            } else {
                intent = new Intent(this, ScrollCalendarMainActivity.class);
            }
            startActivity(intent);
        }

        HeaderAndFooterUI.drawBackground(findViewById(R.id.header), findViewById(R.id.footer));
        refreshCalendarGrid();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_YEAR, calendar.get(Calendar.YEAR));
        outState.putInt(STATE_MONTH, calendar.get(Calendar.MONTH));
        outState.putInt(STATE_DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        outState.putBoolean(STATE_SHOW_ALL_ENTRIES, showAllEntries);
    }

    /**
     * The whole shown month, or only the selected day.
     */
    @Override
    protected DiaryFilter getDiaryFilter() {
        Calendar from = (Calendar) calendar.clone();
        Calendar to = (Calendar) calendar.clone();
        if (showAllEntries) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        to.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        to.set(Calendar.MILLISECOND, 999);
        return new TimeSpanDiaryFilter(from, to);
    }

    /**
     * A new diary is dated on the selected day at the current time.
     */
    @Override
    protected Calendar getNewDiaryDate() {
        Calendar date = Calendar.getInstance();
        date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /**
     * When the list is the main screen, this calendar was opened from it, so finishing returns
     * there; otherwise the list opens on top of the calendar.
     */
    @Override
    protected void switchView() {
        Preferences pref = Preferences.getInstance();
        if (pref.getMainActivity().equals("diarylist") || pref.getMainActivity().equals("editdiary")) {
            finish();
        } else {
            startActivity(new Intent(this, DiaryListActivity.class));
        }
    }

    /**
     * Touching a day lists only that day's diaries, from the top. A leading or trailing cell
     * selects a day of the neighbouring month, which the grid then shows.
     */
    private void onDateTouched(Calendar day) {
        calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        showAllEntries = false;
        resetListPosition();
        refreshCalendarGrid();
        refreshDiaryList();
    }

    /**
     * Moves by months (-1 previous, 1 next) and lists the whole month. The day clamps to the
     * month's length, e.g. 31 March - 1 month gives 28 or 29 February.
     */
    private void moveMonth(int months) {
        calendar.add(Calendar.MONTH, months);
        showAllEntries = true;
        resetListPosition();
        refreshCalendarGrid();
        refreshDiaryList();
    }

    /**
     * Selects today, keeping the month or day listing as it is.
     */
    private void jumpToToday() {
        calendar = Calendar.getInstance();
        resetListPosition();
        refreshCalendarGrid();
        refreshDiaryList();
    }

    private void resetListPosition() {
        countPushedReadMore = 1;
        mPosition = 0;
        mPositionY = 0;
    }

    private void refreshCalendarGrid() {
        int backColor = Preferences.getInstance().getBackgroundColor();
        monthTxt.setText(DateUtils.getYearMonthForCalendarHeader().format(calendar.getTime()));
        monthTxt.setTextColor(StyleManager.getTextColor());
        weekdayAdapter.setBackColor(backColor);
        weekdayAdapter.notifyDataSetChanged();

        dayGridAdapter.setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        // The selected day is focused only while the list shows that day.
        dayGridAdapter.setSelectedDate(showAllEntries ? null : calendar);
    }
}
