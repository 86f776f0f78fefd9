/*
 * Shows a vertically scrolling month calendar in a GridView whose CalendarAdapter covers a fixed
 * date range, and keeps the host activity's header text and diary count in step with it.
 * currentMonthCalendar holds the focused date. Scroll stops, the jump methods and setTime change
 * it, then pass the same date to the adapter's current-week highlight and to the
 * ScrollCalendarShowDay callback. calendarMathTools, built in onAttach before any view exists,
 * converts grid positions to dates and back. onResume rebuilds the adapter, reapplies colours and
 * the count, and scrolls either to the focused date or to a position that onDestroy saved in
 * SharedPreferences.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.scrollcalendar.monthview.CalendarAdapter;
import com.sydalor.momentdiary.scrollcalendar.monthview.CalendarMathTools;
import com.sydalor.momentdiary.scrollcalendar.monthview.EndlessScrollListener;
import com.sydalor.momentdiary.widget.calendarClasses.DayOfWeekArrayAdapter;

import java.text.DateFormat;
import java.util.Calendar;

public class ScrollCalendarMonthFragment extends ScrollCalendarBaseFragment implements ScrollCalendarJumpMonthInterface {
    private CalendarAdapter calendarAdapter;
    private DayOfWeekArrayAdapter calendarHeaderAdapter; //カレンダーの曜日記入のアダプタ
    private GridView gridView;

    /**
     * Focused date shared by the scroll listener, the jump methods, setTime, onDestroy and
     * onResume; it starts at now.
     */
    private Calendar currentMonthCalendar = Calendar.getInstance();
    /**
     * Must exist before onCreateView, because findView already asks it for a position; onAttach
     * runs first and sets it.
     */
    private CalendarMathTools calendarMathTools = null;
    private int currentYear = -1;
    private int currentMonth = -1;
    private int currentDate = -1;

    private TextView yearTxt;
    private TextView dayTxt;
    private LinearLayout timeContainer;
    private TextView textCount;
    private int textCountNum;
    /**
     * Month of the last header update, so onLoadMore rewrites the header only when the middle
     * visible cell crosses into another month.
     */
    private int oldMonth;
    private DateFormat simpleDateFormat;

    /**
     * True until the first onResume, which focuses the date from the launch arguments instead of
     * currentMonthCalendar.
     */
    boolean isFirstTime = true;
    /**
     * Grid position of the Sunday cell in the row holding the last day of the previous month; it
     * is the fallback scroll target in onResume.
     */
    private int todayCellPosition;

    /**
     * Host callback; set through setScrollCalendarShowDay before any scroll stop, tap or jump,
     * since those dereference it without a null check.
     */
    private ScrollCalendarShowDay scrollCalendarShowDay;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        // Same range as the adapters built in findView and updateCellItem; positions from
        // calendarMathTools are applied to the grid backed by those adapters, so the ranges are
        // kept identical.
        min.set(1900, 0, 1, 0, 0, 0);
        max.set(2100, 11, 31, 59, 59, 59);
        calendarMathTools = new CalendarMathTools(min, max);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Todayのposition見つける
        Calendar todayCal = Calendar.getInstance();
        int tmp = todayCal.get(Calendar.DATE);
        // Subtracting the day of month lands on the last day of the previous month, e.g. on day 15
        // it steps back 15 days.
        todayCal.add(Calendar.DATE, -tmp);
        // Steps back one cell per weekday after Sunday, e.g. a Wednesday (DAY_OF_WEEK 4) gives 4 -
        // 1 = 3 cells back, reaching that row's Sunday cell.
        todayCellPosition = calendarMathTools.newGetPositionFromCaledar(todayCal)-(todayCal.get(Calendar.DAY_OF_WEEK)-Calendar.SUNDAY);
        oldMonth = currentMonthCalendar.get(Calendar.MONTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scroll_calendar_month_fragment, container, false);

        simpleDateFormat = DateUtils.getYearMonthForCalendarHeader();

        // Missing arguments leave year, month and day at -1, and these values go to Calendar.set
        // in the first onResume.
        if(getArguments() != null) {
            currentYear = getArguments().getInt("year", -1);
            currentMonth = getArguments().getInt("month", -1);
            currentDate = getArguments().getInt("dayofmonth", -1);
        }

        findView(view);
        return view;
    }

    private void findView(View view) {
        // These views come from the activity layout, not this fragment's view, so the host layout
        // must contain them.
        textCount = (TextView)getActivity().findViewById(R.id.diaryCountTxt);
        yearTxt = (TextView)getActivity().findViewById(R.id.yearTxt);
        dayTxt = (TextView)getActivity().findViewById(R.id.dayTxt);
        timeContainer = (LinearLayout)getActivity().findViewById(R.id.timeContainer);
        // Reset here; onActivityCreated runs later and replaces it with the focused month.
        oldMonth = 0;

        gridView = (GridView) view.findViewById(R.id.calendar);

        gridView.setOnItemClickListener(new GridViewDayClickListener());
        gridView.setSelection(getCurrentPosition());

        gridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(AbsListView view, int firstVisibleItem, int lastVisibleItem) {
                // The header is updated only once the first visible cell is past position 100.
                if(firstVisibleItem > 100) {
                    Calendar c = calendarMathTools.newGetCalendarFromPosition((firstVisibleItem+lastVisibleItem)/2);
                    if(c != null) {
                        // Without this check the label would be reformatted on every scroll
                        // callback inside the same month.
                        if( c.get(Calendar.MONTH) != oldMonth) {
                            oldMonth = c.get(Calendar.MONTH);
                            yearTxt.setText(simpleDateFormat.format(c.getTime()));
                        }
                    //中央の位置に日付がなければ一週下の位置で判定する
                    }else{
                        c = calendarMathTools.newGetCalendarFromPosition((firstVisibleItem+lastVisibleItem)/2+7);
                        if( c.get(Calendar.MONTH) != oldMonth) {
                            oldMonth = c.get(Calendar.MONTH);
                            yearTxt.setText(simpleDateFormat.format(c.getTime()));
                        }
                    }
                }
            }

            @Override
            public void onLoadStop(AbsListView view, int scrollState) {
                // Only when scrolling has fully stopped does the middle visible row become the new
                // focused week.
                if (scrollState == SCROLL_STATE_IDLE) {
                    currentMonthCalendar = calendarMathTools.newGetCalendarFromPosition((view.getFirstVisiblePosition()+view.getLastVisiblePosition())/2);
                    if (currentMonthCalendar == null) {
                        currentMonthCalendar = calendarMathTools.newGetCalendarFromPosition((view.getFirstVisiblePosition()+view.getLastVisiblePosition())/2 + 7);
                    }
                    // Moves back to that week's Sunday, e.g. Thursday (5) gives -5 + 1 = -4 days.
                    currentMonthCalendar.add(Calendar.DATE, -currentMonthCalendar.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY);
                    Calendar secondDay = (Calendar)currentMonthCalendar.clone();
                    // Saturday of the same week; the year and month are read from it, so a week
                    // spanning two months is labelled with the later month.
                    secondDay.add(Calendar.DATE, 6);
                    yearTxt.setText(String.valueOf(secondDay.get(Calendar.YEAR)));

                    // The host, the adapter highlight and currentMonthCalendar all receive the
                    // same Sunday date.
                    scrollCalendarShowDay.setCurrentDisplayingScreen(currentMonthCalendar.get(Calendar.YEAR), currentMonthCalendar.get(Calendar.MONTH), currentMonthCalendar.get(Calendar.DAY_OF_MONTH), ScrollCalendarMainActivity.DisplayingState.MONTH);
                    calendarAdapter.setCurrentWeekDate(currentMonthCalendar.get(Calendar.YEAR), currentMonthCalendar.get(Calendar.MONTH), currentMonthCalendar.get(Calendar.DAY_OF_MONTH));
                    calendarAdapter.notifyDataSetChanged();

                    yearTxt.setText(simpleDateFormat.format(secondDay.getTime()));
                }
            }
        });

        //カレンダーアダプタ
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        min.set(1900, 0, 1, 0, 0, 0);
        max.set(2100, 11, 31, 59, 59, 59);
        calendarAdapter = new CalendarAdapter(getActivity(), min, max);
        //カレンダーにアダプタを設定する

        textCountNum = calendarAdapter.initializeCalendarData();
        gridView.setAdapter(calendarAdapter);
        calendarAdapter.notifyDataSetChanged();
        gridView.setSelection(todayCellPosition);
        textCount.setText(String.valueOf(textCountNum));

        Calendar cal = Calendar.getInstance();
        yearTxt.setText(simpleDateFormat.format(cal.getTime()));

        calendarHeaderAdapter = new DayOfWeekArrayAdapter(getActivity());

        GridView gridViewHeader = (GridView) view.findViewById(R.id.weekview);
        gridViewHeader.setAdapter(calendarHeaderAdapter);
        int backColor = preferences.getBackgroundColor();
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.calendarViewerLayout);
        layout.setBackgroundColor(backColor);
    }

    @Override
    public void onDestroy() {
        // Stores the focused position under the "set_current_selection" key; onResume reads it
        // back when the current position is below 1000.
        SharedPreferences pref = getActivity().getSharedPreferences("set_current_selection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("set_current_selection", getCurrentPosition());
        editor.apply();
        // Keeps the adapter's current week in line with currentMonthCalendar as the fragment goes
        // away.
        calendarAdapter.setCurrentWeekDate(currentMonthCalendar.get(Calendar.YEAR), currentMonthCalendar.get(Calendar.MONTH), currentMonthCalendar.get(Calendar.DAY_OF_MONTH));
        super.onDestroy();
    }

    @Override
    public void onResume() {
        timeContainer.setGravity(Gravity.CENTER_VERTICAL);
        Preferences preferences = Preferences.getInstance();
        int backColor = preferences.getBackgroundColor();
        int color = preferences.getColor();
        // Must come before the colour setters, because it swaps in a new adapter and the colours
        // have to be applied to that one.
        updateCellItem();
        calendarAdapter.setBackColor(backColor); //背景色を設定する
        calendarAdapter.setColor(color);
        calendarAdapter.notifyDataSetChanged();
        calendarHeaderAdapter.setBackColor(backColor); //背景色を設定する
        calendarHeaderAdapter.notifyDataSetChanged();

        GridView gridviewHeader = (GridView) getView().findViewById(R.id.weekview);
        gridviewHeader.setBackgroundColor(backColor); //背景色を設定する

        gridView.setBackgroundColor(backColor); //背景色を設定する

        DiaryBizLogic db = DiaryBizLogic.getInstance();
        // The count respects getDiaryFilter, so a subclass that overrides it changes this number.
        textCountNum = db.countDiaries(getDiaryFilter());
        textCount.setText(String.valueOf(textCountNum));

        dayTxt.setText("");
        if(isFirstTime) {
            Calendar cal = Calendar.getInstance();
            // Uses the launch arguments read in onCreateView; Calendar.set leaves the time of day
            // at its current value.
            cal.set(currentYear, currentMonth, currentDate);
            gridView.setAdapter(calendarAdapter);
            calendarAdapter.setCurrentWeekDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)); //引数：年、月、日
            calendarAdapter.notifyDataSetChanged();
            isFirstTime = false;
        } else {
            calendarAdapter.setCurrentWeekDate(currentMonthCalendar.get(Calendar.YEAR), currentMonthCalendar.get(Calendar.MONTH), currentMonthCalendar.get(Calendar.DAY_OF_MONTH));
            calendarAdapter.notifyDataSetChanged();
        }

        // Posted so the selection runs after the adapter changes above have been queued on the UI
        // thread.
        gridView.post(() -> {
                    // Either way, 14 is subtracted from the target, i.e. two rows of seven, so the
                    // focused row is not at the very top; below 1000, the position saved by
                    // onDestroy is used, or todayCellPosition when none was saved.
                    if (getCurrentPosition() < 1000) {
                        SharedPreferences pref = getActivity().getSharedPreferences("set_current_selection", Context.MODE_PRIVATE);
                        int currentSel = pref.getInt("set_current_selection", todayCellPosition);
                        gridView.setSelection(currentSel - 14);
                    } else {
                        gridView.setSelection(getCurrentPosition() - 14);
                        // Only on this branch is the header reset to the focused month.
                        yearTxt.setText(simpleDateFormat.format(currentMonthCalendar.getTime()));
                    }
                });
        super.onResume();
    }

    /**
     * Discards the old adapter and reloads diary data, so entries changed while paused appear.
     */
    private void updateCellItem() {
        //カレンダーアダプタ
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        min.set(1900, 0, 1, 0, 0, 0);
        max.set(2100, 11, 31, 59, 59, 59);
        calendarAdapter = new CalendarAdapter(getActivity(), min, max);
        //カレンダーにアダプタを設定する
        textCountNum = calendarAdapter.initializeCalendarData();
        gridView.setAdapter(calendarAdapter);
        calendarAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("onsave", getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void jumpToNextMonth(){
        // Calendar clamps an overflowing day, e.g. day 31 plus one month gives the last day of a
        // shorter month; setCurrentFocusWeek then moves to day 8 anyway.
        currentMonthCalendar.add(Calendar.MONTH,  + 1);
        setCurrentFocusWeek(false);
    }

    public void jumpToCurrentMonth() {
        // Passing true keeps today's day instead of moving to day 8.
        currentMonthCalendar = Calendar.getInstance();
        setCurrentFocusWeek(true);
    }

    public void jumpToLastMonth(){
        currentMonthCalendar.add(Calendar.MONTH,  - 1);
        setCurrentFocusWeek(false);
    }

    public void jumpToSelectedDay(int year, int month, int day) {

    }

    public void updateAdapter(int year, int month, int day, ScrollCalendarMainActivity.DIARY_UPDATE_MODE isDelete) {
        // Builds a key such as year_4_9, with no zero padding, from the numbers exactly as passed;
        // the adapter's deleteDiary and addDiary receive this key.
        String dateStr = String.valueOf(year) + "_" + String.valueOf(month) + "_" + String.valueOf(day);
        if(isDelete == ScrollCalendarMainActivity.DIARY_UPDATE_MODE.DELETE) {
            calendarAdapter.deleteDiary(dateStr);
            calendarAdapter.notifyDataSetChanged();
        }
        //新しい日記に対して、アダプタの内容を更新する
        if(isDelete == ScrollCalendarMainActivity.DIARY_UPDATE_MODE.ADD) {
            calendarAdapter.addDiary(dateStr);
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filter for the diary count in onResume; subclasses may override it.
     */
    protected DiaryFilter getDiaryFilter(){
        return DefaultDiaryFilter.INSTANCE;
    }

    class GridViewDayClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null date marks a cell with no day, and taps on such cells are ignored.
            if(calendarMathTools.newGetCalendarFromPosition(position) != null) {
                Calendar selectedCal = calendarMathTools.newGetCalendarFromPosition(position);
                // The host is told the screen is now DAY, while showDay receives MONTH as its
                // state argument.
                scrollCalendarShowDay.setCurrentDisplayingScreen(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.DAY_OF_MONTH), ScrollCalendarMainActivity.DisplayingState.DAY);
                scrollCalendarShowDay.showDay(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.DAY_OF_MONTH), ScrollCalendarMainActivity.DisplayingState.MONTH);
            }
        }
    }

    private int getCurrentPosition() {
        // The grid position of currentMonthCalendar, which is used for restoring scroll and for
        // saving state.
        int position = calendarMathTools.newGetPositionFromCaledar(currentMonthCalendar);
        return position;
    }

    /**
     * Updates the focus and highlight but does not scroll the grid.
     */
    public void setTime(int year, int month, int date) {
        currentMonthCalendar.set(year , month, date);
        calendarAdapter.setCurrentWeekDate(year , month, date);
        calendarAdapter.notifyDataSetChanged();
    }

    private void setCurrentFocusWeek(boolean isToday) {
        if(!isToday) {
            // Moves to day 8 of the same month, e.g. day 20 gives -20 + 8 = -12; day 8 always
            // falls in the month's second week row, one row below day 1.
            currentMonthCalendar.add(Calendar.DATE, -currentMonthCalendar.get(Calendar.DAY_OF_MONTH)+8);
        }
        scrollCalendarShowDay.setCurrentDisplayingScreen(currentMonthCalendar.get(Calendar.YEAR), currentMonthCalendar.get(Calendar.MONTH), currentMonthCalendar.get(Calendar.DAY_OF_MONTH), ScrollCalendarMainActivity.DisplayingState.MONTH);
        Calendar tmpdate = (Calendar)currentMonthCalendar.clone();
        // Last day of the previous month, e.g. day 8 steps back 8 days; scrolling to it brings the
        // row where the month begins into view.
        tmpdate.add(Calendar.DATE, -tmpdate.get(Calendar.DAY_OF_MONTH));
        calendarAdapter.setCurrentWeekDate(currentMonthCalendar.get(Calendar.YEAR), currentMonthCalendar.get(Calendar.MONTH), currentMonthCalendar.get(Calendar.DAY_OF_MONTH));
        calendarAdapter.notifyDataSetChanged();
        // Posted so the selection runs after the adapter change above has been queued.
        gridView.post(() -> gridView.setSelection(calendarMathTools.newGetPositionFromCaledar(tmpdate)));
    }

    public void setScrollCalendarShowDay(ScrollCalendarShowDay scrollCalendarShowDay) {
        this.scrollCalendarShowDay = scrollCalendarShowDay;
    }
}
