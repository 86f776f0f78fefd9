package com.sydalor.momentdiary.widget.calendarClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.CalendarUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The day cells of one month for the classic calendar, in whole weeks from the Sunday on or before
 * the 1st to the Saturday on or after the last day, so the leading and trailing cells belong to
 * the neighbouring months (drawn faded). Days having a diary get a mark, today is circled, Sundays
 * and holidays are red, Saturdays blue. Colours come from the classic calendar preferences.
 */
public class MonthDayGridAdapter extends BaseAdapter {

    private static final String DIARY_MARK = "★";

    private final LayoutInflater inflater;
    private Calendar firstCell;
    private int month;
    private int count;
    private Set<String> diaryDays = new HashSet<String>();
    private Calendar selectedDate;

    private int fontColor;
    private int backColor;
    private int focusColor;
    private int dividerColor;
    private boolean isShowDivider;

    public MonthDayGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the month (zero-based) of the year, and reads its diary days and the colours again.
     */
    public void setMonth(int year, int month) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        this.month = first.get(Calendar.MONTH);

        firstCell = (Calendar) first.clone();
        firstCell.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        Calendar last = (Calendar) first.clone();
        last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Leading cells + days of the month + trailing cells, a multiple of 7.
        count = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY)
                + first.getActualMaximum(Calendar.DAY_OF_MONTH)
                + (Calendar.SATURDAY - last.get(Calendar.DAY_OF_WEEK));

        Calendar from = (Calendar) firstCell.clone();
        Calendar to = getItem(count - 1);
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);
        to.set(Calendar.MILLISECOND, 999);
        diaryDays = new HashSet<String>();
        List<Date> dates = DiaryBizLogic.getInstance().findDiariesUtc(new TimeSpanDiaryFilter(from, to),
                DBUtils.Order.NONE, -1);
        if (dates != null) {
            Calendar c = Calendar.getInstance();
            for (Date date : dates) {
                c.setTime(date);
                diaryDays.add(getDateString(c));
            }
        }

        Preferences pref = Preferences.getInstance();
        fontColor = pref.getClassicCalendarFontColor();
        focusColor = pref.getClassicCalendarFocusCellColor();
        dividerColor = pref.getClassicCalendarCellDividerColor();
        isShowDivider = pref.getIsShowClassicCalendarCellDivider();
        // Translucent yellow, ash or black by the calendar theme over the screen background; 0
        // while the back is set invisible.
        String theme = pref.getCalendarTheme();
        backColor = pref.getClassicCalendarBackAlpha() << 24
                | (theme.equals("black") ? 0x000000 : theme.equals("ash") ? 0xB2BEB5 : 0xFFF59D);
        notifyDataSetChanged();
    }

    /**
     * The focused cell, or null for none.
     */
    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate == null ? null : (Calendar) selectedDate.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return firstCell == null ? 0 : count;
    }

    /**
     * The date of the cell at 00:00.
     */
    @Override
    public Calendar getItem(int position) {
        Calendar c = (Calendar) firstCell.clone();
        c.add(Calendar.DAY_OF_MONTH, position);
        return c;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_classic_day_cell, parent, false);
        }
        TextView dateView = (TextView) convertView.findViewById(R.id.dateTextView);
        TextView markView = (TextView) convertView.findViewById(R.id.markTextView);
        Calendar cell = getItem(position);

        dateView.setText(String.valueOf(cell.get(Calendar.DAY_OF_MONTH)));
        if (isSameDay(cell, Calendar.getInstance())) {
            dateView.setTextColor(Color.WHITE);
            dateView.setBackgroundResource(R.drawable.scroll_calendar_circle);
        } else {
            int dayOfWeek = cell.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || CalendarUtil.isJapaneseHoliday(cell, true)) {
                dateView.setTextColor(Color.RED);
            } else if (dayOfWeek == Calendar.SATURDAY) {
                dateView.setTextColor(Color.BLUE);
            } else {
                dateView.setTextColor(fontColor);
            }
            dateView.setBackgroundResource(android.R.color.transparent);
        }

        if (diaryDays.contains(getDateString(cell))) {
            markView.setText(DIARY_MARK);
            markView.setTextColor(Color.GRAY);
        } else {
            markView.setText("");
        }

        GradientDrawable background = new GradientDrawable();
        background.setColor(selectedDate != null && isSameDay(cell, selectedDate) ? focusColor : backColor);
        if (isShowDivider) {
            background.setStroke(1, dividerColor);
        }
        convertView.setBackground(background);
        convertView.setAlpha(cell.get(Calendar.MONTH) == month ? 1f : 0.4f);
        return convertView;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * year_month_day with a zero-based month, the key the scroll calendar uses too.
     */
    private static String getDateString(Calendar c) {
        return c.get(Calendar.YEAR) + "_" + c.get(Calendar.MONTH) + "_" + c.get(Calendar.DAY_OF_MONTH);
    }
}
