/*
 * Shows one week, Sunday through Saturday, as seven day rows, and keeps the activity's header
 * texts and diary count in step with it. currentCalendar holds the Sunday of the displayed week.
 * refreshDayList and updateDaysList each clone it, refill the shared listOfDayItem with seven
 * consecutive days, rewrite the header and count, and notify the adapter, which holds the same
 * list instance. The jump methods move currentCalendar by whole weeks and slide the list in. Row
 * taps and week moves are reported to the ScrollCalendarShowDay passed to
 * setScrollCalendarShowDay.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.AndFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.diary.KeywordFilter;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScrollCalendarWeekFragment extends ScrollCalendarBaseFragment
        implements ScrollCalendarJumpWeekInterface, WeekViewAdapter.OnItemClick {

    private FrameLayout weekViewLayout;
    private TextView yearTxt;
    private TextView dayTxt;
    private LinearLayout timeContainer;
    private WeekViewAdapter listDayAdapter;
    /**
     * Sunday of the displayed week; its time of day comes from Calendar.getInstance, and
     * setNumOfDiaries overrides it only on its own clones.
     */
    private Calendar currentCalendar;
    private String daySuffix;
    /**
     * The same list instance the adapter reads, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<DayItem> listOfDayItem;
    private DateFormat simpleDateFormat = DateUtils.getYearMonthForCalendarHeader();
    protected ListView listView;
    private ScrollCalendarShowDay scrollCalendarShowDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injection.inject(this, ScrollCalendarWeekFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scroll_calendar_week_fragment, container, false);
        findViews(view);
        return view;
    }

    /**
     * The header views and timeContainer are looked up in the host activity, not in this
     * fragment's layout, so the activity layout must already contain them when onCreateView runs.
     */
    private void findViews(View view) {
        weekViewLayout = (FrameLayout)view.findViewById(R.id.weekViewLayout);
        yearTxt = (TextView)getActivity().findViewById(R.id.yearTxt);
        dayTxt = (TextView)getActivity().findViewById(R.id.dayTxt);
        daySuffix = getResources().getString(R.string.scroll_calendar_day_suffix);
        timeContainer = (LinearLayout)getActivity().findViewById(R.id.timeContainer);

        // コントロールを生成するロジックを走らせる。
        initializeDiariesListForToday(); //今週のデータを生成

        listView = new ListView(getActivity());
        listView = (ListView)view.findViewById(R.id.scroll_calendar_list);
        // initializeDiariesListForToday must have run first, because it creates listOfDayItem and
        // currentCalendar, which the adapter and setCurrentMonth read here.
        listDayAdapter = new WeekViewAdapter(getActivity(), listOfDayItem);
        listDayAdapter.setOnItemClick(this);
        listDayAdapter.setCurrentMonth(currentCalendar.get(Calendar.MONTH));
        listView.setAdapter(listDayAdapter);
    }

    @Override
    public void onResume() {
        timeContainer.setGravity(Gravity.TOP);
        StyleManager.applyAll(weekViewLayout);
        weekViewLayout.setBackgroundColor(preferences.getBackgroundColor());
        // Row to select; 1 keeps the first row (Sunday) when no date arguments were passed.
        int weekPosition = 1;
        if (getArguments() != null) {
            currentCalendar = Calendar.getInstance();
            currentCalendar.set(getArguments().getInt("year", Calendar.getInstance().get(Calendar.YEAR)),
                    getArguments().getInt("month", Calendar.getInstance().get(Calendar.MONTH)),
                    getArguments().getInt("dayofmonth", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            // The requested date's day of week, 1 for Sunday to 7 for Saturday, is kept as its row
            // before the date is moved back to Sunday. For Wednesday the 15th, weekPosition is 4
            // and the calendar becomes Sunday the 12th.
            weekPosition = currentCalendar.get(Calendar.DAY_OF_WEEK);
            currentCalendar.add(Calendar.DAY_OF_MONTH, -currentCalendar.get(Calendar.DAY_OF_WEEK) + 1);

        }
        refreshDayList();
        // Rows are 0-based, so a Wednesday (4) selects row 3.
        listView.setSelection(weekPosition - 1);
        listView.setFocusable(true);
        listView.requestFocus();
        listDayAdapter.setBackColor(preferences.getBackgroundColor());
        listDayAdapter.setCurrentMonth(currentCalendar.get(Calendar.MONTH));
        listDayAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        // The clone leaves the displayed Sunday unmoved. position is the number of days after
        // Sunday, so row 3 of the week starting on the 12th is the 15th.
        Calendar c = (Calendar)currentCalendar.clone();
        c.add(Calendar.DAY_OF_MONTH, position);
        // Records the tapped day as the current screen in DAY state, then asks showDay for the
        // same day, passing WEEK.
        scrollCalendarShowDay.setCurrentDisplayingScreen(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                ScrollCalendarMainActivity.DisplayingState.DAY);
        scrollCalendarShowDay.showDay(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                ScrollCalendarMainActivity.DisplayingState.WEEK);
    }

    private void initializeDiariesListForToday(){
        currentCalendar = Calendar.getInstance();
        // Today is moved back to this week's Sunday: a Wednesday the 15th (day 4) gives the 12th.
        currentCalendar.add(Calendar.DAY_OF_MONTH, -currentCalendar.get(Calendar.DAY_OF_WEEK) + 1);
        listOfDayItem = new ArrayList<DayItem>();

        Calendar calendar = Calendar.getInstance();
        //日曜日からの日にち
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);

        Calendar calendarFirstDayOfWeek = (Calendar)calendar.clone();
        // This starts one day before Sunday because the loop adds a day before each read. For
        // Wednesday the 15th it starts on the 11th, and the items run from the 12th to the 18th.
        calendarFirstDayOfWeek.add(Calendar.DAY_OF_MONTH, -dayInWeek);
        int firstDayInWeek = calendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_WEEK);
        int lastDayInWeek = firstDayInWeek + 6;

        // firstDayInWeek and lastDayInWeek only bound the loop to seven passes; the dates
        // themselves come from calendarFirstDayOfWeek.
        for (int i = firstDayInWeek; i <= lastDayInWeek; i++) {
            calendarFirstDayOfWeek.add(Calendar.DAY_OF_MONTH, 1);
            DayItem dayItem = new DayItem(
                    calendarFirstDayOfWeek.get(Calendar.YEAR),
                    calendarFirstDayOfWeek.get(Calendar.MONTH),
                    calendarFirstDayOfWeek.get(Calendar.DAY_OF_MONTH));
            listOfDayItem.add(dayItem);
        }
        setDateHeader(currentCalendar);
    }

    public void refreshDayList() {
        //１日のデータをクリア
        listOfDayItem.clear();

        Calendar calendarFirstDayOfWeek = (Calendar)currentCalendar.clone();
        // Steps back one day from Sunday so the add at the top of each pass yields Sunday first.
        // The counter from -1 to 5 gives seven passes, Sunday through Saturday.
        calendarFirstDayOfWeek.add(Calendar.DAY_OF_MONTH, -1);

        //１週間分のデータ作成
        for (int i = -1; i <= 5; i++) {
            calendarFirstDayOfWeek.add(Calendar.DAY_OF_MONTH, 1);
            DayItem dayItem = new DayItem(
                    calendarFirstDayOfWeek.get(Calendar.YEAR),
                    calendarFirstDayOfWeek.get(Calendar.MONTH),
                    calendarFirstDayOfWeek.get(Calendar.DAY_OF_MONTH));
            listOfDayItem.add(dayItem);
        }
        setDateHeader(currentCalendar);
        // Recounts the diaries for the rebuilt week so the activity's count matches the list.
        setNumOfDiaries();
        listDayAdapter.notifyDataSetChanged();
    }

    /**
     * direction is a number of weeks: 1 is next, -1 is previous, and 0 rebuilds the same week
     * (jumpToCurrentWeek sets currentCalendar itself first). Adding whole weeks keeps
     * currentCalendar on a Sunday.
     */
    public void updateDaysList(int direction) {
        currentCalendar.add(Calendar.WEEK_OF_YEAR, direction);
        // Reports the new Sunday to the host as the WEEK screen; scrollCalendarShowDay must be set
        // already, or this throws a NullPointerException.
        scrollCalendarShowDay.setCurrentDisplayingScreen(
                currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                ScrollCalendarMainActivity.DisplayingState.WEEK);

        listOfDayItem.clear();
        
        // データ作成
        Calendar calendarFirstDayOfWeek = (Calendar)currentCalendar.clone();
        // Uses the same one-day step back as refreshDayList, so the seven passes give Sunday to
        // Saturday.
        calendarFirstDayOfWeek.add(Calendar.DAY_OF_MONTH,-1);
        
        for (int i = -1; i <= 5; i++) {
        	calendarFirstDayOfWeek.add(Calendar.DAY_OF_MONTH, 1);
            DayItem dayItem = new DayItem(
            		calendarFirstDayOfWeek.get(Calendar.YEAR), 
            		calendarFirstDayOfWeek.get(Calendar.MONTH), 
            		calendarFirstDayOfWeek.get(Calendar.DAY_OF_MONTH));
            listOfDayItem.add(dayItem);
        }
        setDateHeader(currentCalendar);
        setNumOfDiaries();
        listDayAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the diaries from Sunday 00:00:00 to currentCalendar plus 6 days at 23:59:59. For
     * Sunday the 12th that is the 12th 00:00:00 to Saturday the 18th 23:59:59. The six-argument
     * set leaves milliseconds as they were.
     */
    private void setNumOfDiaries() {

        // The count view lives in the activity layout, not in the fragment's.
        TextView tv = (TextView)getActivity().findViewById(R.id.diaryCountTxt);
        Calendar calendarFrom = (Calendar) currentCalendar.clone();
        Calendar calendarTo = (Calendar) currentCalendar.clone();
        calendarTo.add(Calendar.DAY_OF_MONTH, 6);
        calendarFrom.set(
                calendarFrom.get(Calendar.YEAR),
                calendarFrom.get(Calendar.MONTH),
                calendarFrom.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);

        calendarTo.set(
                calendarTo.get(Calendar.YEAR),
                calendarTo.get(Calendar.MONTH),
                calendarTo.get(Calendar.DAY_OF_MONTH),
                23,
                59,
                59);

        DiaryFilter diaryFilter = new AndFilter(
                new KeywordFilter(""),
                new TimeSpanDiaryFilter(calendarFrom, calendarTo));
        DiaryBizLogic diaryBizLogic = DiaryBizLogic.getInstance();
        List<Diary> listOfDiary = diaryBizLogic.findDiaries(diaryFilter, DBUtils.Order.DESCEND, 100);
        int noOfDiaries = 0;
        // A null result is shown as 0.
        if (listOfDiary != null)
            noOfDiaries = listOfDiary.size();
        tv.setText(String.valueOf(noOfDiaries));
    }
    
    /**
     * c is expected to be the week's Sunday; the header spans it and the Saturday six days later.
     */
    private void setDateHeader(Calendar c) {
    	
    	Calendar c1 = (Calendar)c.clone();
    	c1.add(Calendar.DAY_OF_MONTH, 0);
    	Calendar c2 = (Calendar)c.clone();
    	// c2 is the Saturday. When its month differs from the Sunday's, dayTxt becomes the
    	// Sunday's day, the suffix, "～", the name from month[] for Saturday's month (indexed by
    	// Calendar.MONTH, 0 for January), then Saturday's day and suffix. Within one month, the
    	// month name is left out.
    	c2.add(Calendar.DAY_OF_MONTH, 6);

    	// The year-month text always uses the Sunday, so a week from the 29th of one month to the
    	// 4th of the next shows the earlier month.
    	yearTxt.setText(simpleDateFormat.format(c1.getTime()));
    	
    	//月をまたぐ場合は、
    	if(c2.get(Calendar.MONTH) != c1.get(Calendar.MONTH)) {
    		//1日から31日の時は"1日"→"31日"のようにする
    		dayTxt.setText(
                    c1.get(Calendar.DAY_OF_MONTH) + daySuffix + "～" +
                    month[c2.get(Calendar.MONTH)] +
                    c2.get(Calendar.DAY_OF_MONTH) + daySuffix);
    	} else {
    		//1日から31日の時は"1日"→"31日"のようにする
    		dayTxt.setText(
                    c1.get(Calendar.DAY_OF_MONTH) + daySuffix + "～" +
                    c2.get(Calendar.DAY_OF_MONTH) + daySuffix);    		
    	}
    }
    
    /**
     * Slides the list in across one screen width while fading from half to full opacity. A
     * negative direction enters from the left (-mWidth to 0); zero or positive enters from the
     * right.
     */
    private void translateListView(int direction){

    	int xFrom = 0;
    	int xTo =  0;
    	
    	if(direction<0){
    		xFrom = -mWidth;
    		xTo = 0;
    	}else{
    		xFrom = +mWidth;
    		xTo = 0;
    	}

    	TranslateAnimation anim = new TranslateAnimation(xFrom, xTo, 0, 0);
    	AlphaAnimation alpha = new AlphaAnimation(0.5f, 1f);
    	anim.setFillEnabled(true);
    	anim.setFillAfter(false);
    	anim.setFillBefore(false);

    	// false lets each child keep its own interpolator; the 200 ms duration set on the set is
    	// applied to both children.
    	AnimationSet set = new AnimationSet(false);
    	set.addAnimation(alpha);
    	set.addAnimation(anim);
    	set.setDuration(200);
    	listView.startAnimation(set);
    }

	@Override
    public void jumpToNextWeek() {
        // Rebuilds the list one week ahead, then slides it in from the right.
        updateDaysList(1);
        listDayAdapter.notifyDataSetChanged();
        translateListView(1);
    }

	@Override
    public void jumpToLastWeek() {
        // Rebuilds the list one week back, entering from the left.
        updateDaysList(-1);
        listDayAdapter.notifyDataSetChanged();
        translateListView(-1);
    }

	@Override
    public void jumpToCurrentWeek() {
    	// Resets currentCalendar to this week's Sunday here because updateDaysList(0) only
    	// rebuilds around currentCalendar. weekPosition keeps today's day of week so today's row
    	// is selected after the rebuild.
    	currentCalendar = Calendar.getInstance();
    	int weekPosition = currentCalendar.get(Calendar.DAY_OF_WEEK);
    	currentCalendar.add(Calendar.DAY_OF_MONTH, -currentCalendar.get(Calendar.DAY_OF_WEEK) + 1);
        updateDaysList(0);
        listDayAdapter.notifyDataSetChanged();
        // Enters from the right whichever way the week moved.
        translateListView(1);
        listView.setSelection(weekPosition - 1);
    }

    /**
     * Must be called before any row tap or week move, because both call the object set here.
     */
    public void setScrollCalendarShowDay(ScrollCalendarShowDay scrollCalendarShowDay) {
        this.scrollCalendarShowDay = scrollCalendarShowDay;
    }
}
