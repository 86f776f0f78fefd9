/*
 * Drives the main diary screen: a month calendar grid above a list of diary entries, with buttons
 * and menus for writing, searching, exporting, switching to the list screen and starting a cloud
 * sync. The field calendar holds the selected date and drives everything else. refreshCalendarGrid
 * loads that month's entries into monthEntries and builds the day cells, then refreshDiaryList
 * filters monthEntries into pages of 30. onResume reloads and redraws both, and month moves, day
 * taps, deletions and the this-month button go through the same pair, grid first. The cloud sync
 * is a chain of asynchronous tasks whose callbacks land back here and end by hiding the progress
 * indicator.
 */
package com.sydalor.momentdiary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.dialog.ChainDialog;
import com.sydalor.momentdiary.cloud.CloudAccountCheckTask;
import com.sydalor.momentdiary.cloud.CloudCheckCallback;
import com.sydalor.momentdiary.cloud.CloudCheckListener;
import com.sydalor.momentdiary.cloud.CloudSignInCallback;
import com.sydalor.momentdiary.cloud.CloudSignInTask;
import com.sydalor.momentdiary.cloud.VersionCheckTask;
import com.sydalor.momentdiary.database.DiaryDatabase;
import com.sydalor.momentdiary.database.SortOrder;
import com.sydalor.momentdiary.disney.AppsDriver;
import com.sydalor.momentdiary.model.DiaryEntry;
import com.sydalor.momentdiary.storage.PhotoStorage;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.services.CloudService;
import vendor.session.tracking.SessionTracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class CalendarActivity extends Activity
    implements View.OnClickListener, OnCalendarEventListener, CloudCheckListener, CloudSignInCallback,
    CloudCheckCallback
{
    /**
     * Selected date; its year and month choose the grid shown, and its day filters the list when
     * showAllEntries is false. Saved and restored across instance state.
     */
    private Calendar calendar;
    /**
     * Number of 30-entry pages the list may show; reset to 1 whenever the month, day or screen is
     * reloaded.
     */
    protected int pageNumber;
    /**
     * List position used by the Enter key handler to pick the entry to open.
     */
    int selectedPosition;
    /**
     * Guards every button in onClick; cleared while the search screen or cloud dialog is in
     * progress.
     */
    boolean actionsEnabled = true;
    private ListView diaryList;
    protected GridView diaryGrid;
    /**
     * True shows every entry of the displayed month, false only entries on calendar's day.
     */
    protected boolean showAllEntries;
    protected int scrollIndex;
    /**
     * Static, so it is shared by every instance of this activity; onCreate adds the cloud done
     * action to it before registering the receiver.
     */
    private static final IntentFilter cloudDoneFilter = new IntentFilter();
    private DialogInterface.OnDismissListener dismissListener;
    private GoogleAnalyticsTracker analyticsTracker;
    private SessionTracker sessionTracker;
    /**
     * Entries of the displayed month in descending order, as returned by loadMonthEntries; read by
     * the list filter and the visible-entry count.
     */
    private List monthEntries;
    /**
     * Set when the search screen is launched so onResume knows to re-enable the buttons on return.
     */
    private boolean pendingSearchReturn = false;
    /**
     * Inflated once in onCreate and attached to or removed from the list by setFooterVisible.
     */
    View footerView;
    private BroadcastReceiver cloudDoneReceiver = new CloudDoneReceiver(this);
  
    /**
     * Queries the database for entries from the first second to the last second of the given
     * month, newest first. The bounds are formatted with the device time zone offset. For a 30-day
     * month the range runs from day 1 at 00:00:00 to day 30 at 23:59:59. Month is zero-based as in
     * Calendar.
     */
    private List loadMonthEntries(int year, int month) 
    {
    	// A clone is used so the selected date in calendar is not changed by the range arithmetic.
    	GregorianCalendar value = (GregorianCalendar) calendar.clone();
        value.set(year, month, 1);
        value.set(Calendar.HOUR_OF_DAY, 0);
        value.set(Calendar.MINUTE, 0);
        value.set(Calendar.SECOND, 0);
        SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String beginCondition = timeFormater.format(value.getTime());
        // getActualMaximum reads the month set just above, so the end day follows the month
        // length, including February in leap years.
        value.set(year, month, value.getActualMaximum(Calendar.DATE));
        value.set(Calendar.HOUR_OF_DAY, 23);
        value.set(Calendar.MINUTE, 59);
        value.set(Calendar.SECOND, 59);
        String endCondition = timeFormater.format(value.getTime());
        DiaryDatabase diaryDB = DiaryDatabase.getInstance(this);
        return diaryDB.findDiaries(null, beginCondition, endCondition, null, SortOrder.DESCEND);
    }
    
    /**
     * Stores the index of the first visible row and the pixel offset of its top edge;
     * refreshDiaryList reads both back with setSelectionFromTop. When the list is empty only the
     * index is written and any older offset stays.
     */
    public static void saveScrollPosition(Context context, ListView diaryList) {
    	SharedPreferences.Editor prefsEditor = 
    			PreferenceManager.getDefaultSharedPreferences(context).edit();
	    prefsEditor.putInt("scroll_position", diaryList.getFirstVisiblePosition());
	    if (diaryList.getCount() != 0) {
	    	View view = diaryList.getChildAt(0);
	    	if (view == null) {
		    	prefsEditor.putInt("scroll_position_y", 0);
	    	}
	    	else {
		    	prefsEditor.putInt("scroll_position_y", view.getTop());
	    	}
	    }
	    prefsEditor.commit();
    }
    
	/**
	 * Builds the list from monthEntries, stopping once pageNumber times 30 entries are collected.
	 * Example: 45 entries in the month on page 1 gives 30 rows and a footer; on page 2 all 45 fit,
	 * which equals countVisibleEntries, so the footer is removed.
	 */
	protected final void refreshDiaryList()
    {
		int num = this.pageNumber * 30;
        List value = new ArrayList();
        if(showAllEntries){
            for(Iterator iterator = monthEntries.iterator(); iterator.hasNext();)
            {
                DiaryEntry entry = (DiaryEntry)iterator.next();
                // Once the page limit is reached the loop breaks, so later entries are not
                // inspected.
                if(value.size() != num){
	                value.add(entry);
                }
                else {
                	break;
                }
            }
        } else {

            for(Iterator iterator = monthEntries.iterator(); iterator.hasNext();)
            {
                DiaryEntry entry = (DiaryEntry)iterator.next();
                // The day filter runs only while the page still has room; entries on other days
                // are skipped without counting toward the limit.
                if(value.size() != num){
                    // only entries of the selected day
                    if (entry.isOnDate(calendar)) 
                	{
                        value.add(entry);
	                }
                }
                else {
                	break;
                }
            }
        }
        if(diaryList == null)
        {
            diaryList.setVisibility(View.INVISIBLE);
        } else{
            // Registering here ties the long-press menu built in onCreateContextMenu to the list
            // rows.
            registerForContextMenu(diaryList);
            
	        // The footer is shown only when some matching entries are still hidden beyond the
	        // current page.
	        if (value.size() == 0 || value.size() == countVisibleEntries()) {
	        	setFooterVisible(diaryList, false);
	        } else  {
	        	setFooterVisible(diaryList, true);
	        }
            
            
            diaryList.setVisibility(View.VISIBLE);
            Object adapter;
            // The branded edition uses its own row layout; other editions share the default one.
            if (DeviceVariant.isBrandedEdition(this))
            {
                adapter = new DiaryListAdapter(this, R.layout.d_list_item, value);
            } else
            {
                adapter = new DiaryListAdapter(this, R.layout.list_item, value);
            }
            diaryList.setAdapter(((android.widget.ListAdapter) (adapter)));
            ListView listView = diaryList;
            // Restores the scroll position saved earlier, so replacing the adapter does not jump
            // the list back to the top.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            listView.setSelectionFromTop(prefs.getInt("scroll_position", 0), prefs.getInt("scroll_position_y", 0));
        }
    }
    
    /**
     * Resets the footer label each time, then removes the footer or adds it. The count check keeps
     * a second copy from being attached when the footer is already on the list.
     */
    private void setFooterVisible(ListView diaryList2, boolean visible) {
    	TextView textView = (TextView)footerView.findViewWithTag("load");
    	textView.setText(R.string.more_diaries);
    	if (!visible) {
    		diaryList2.removeFooterView(footerView);
    	}
    	else {
    		if (diaryList2.getFooterViewsCount() == 0) {
        		diaryList2.addFooterView(footerView);
        		footerView.setOnClickListener(new FooterClickListener(this));
        	}
    	}
	}

	/**
	 * Opens the editor for one entry, identified by its id extra.
	 */
	private void openEditActivity(String id)
    {
        Intent intent = new Intent(this , EditActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
    
    /**
     * Opens the add screen for the selected date. The date parts come from calendar but the time
     * of day comes from the current clock, since only year, month and day are overwritten.
     */
    private void openAddActivity(boolean forCamera)
    {
    	Calendar cal = Calendar.getInstance();
    	cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String datestring = timeFormater.format(cal.getTime());
        Intent intent = new Intent(this , AddActivity.class);
        intent.putExtra("CAMERA", forCamera);
        intent.putExtra("android.intent.extra.TEXT", "");
        // Same timestamp format as the database range queries, including the zone offset.
        intent.putExtra("DATE", datestring);
        startActivity(intent);
    }
    
    private void openPreferences()
    {
        Intent intent = new Intent(this, PrefActivity.class);
        startActivity(intent);
    }
    
    /**
     * Swaps the cloud button for the progress bar. The button is also made unclickable while
     * loading so a second sync cannot start over a running one.
     */
    private void setCloudLoading(boolean loading)
    {
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressbar_cloud);
        Button btn = (Button)findViewById(R.id.button_cloud);
        if(loading)
        {
            progressBar.setVisibility(View.VISIBLE);
            btn.setVisibility(View.INVISIBLE);
            btn.setClickable(false);
        } else
        {
            progressBar.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
            btn.setClickable(true);
        }
    }
    
    /**
     * Finishing here removes the calendar from the back stack, so Back from the list screen does
     * not return to it.
     */
    private void openDiaryList()
    {
    	Intent intent = new Intent(this, DiaryListActivity.class);
    	startActivity(intent);
    	finish();
    }

    /**
     * First step of the cloud sync: with a network connection it shows the progress bar and starts
     * the version check, whose result comes back in onVersionChecked; without one it only shows a
     * toast.
     */
    static void startCloudSync(CalendarActivity activity)
    {
        if (NetworkUtil.isConnected(activity)) {
            activity.setCloudLoading(true);
            new VersionCheckTask(activity, activity).execute(new Void[0]);
        } else {
            Toast.makeText(activity, R.string.toast_cannot_connect_network, Toast.LENGTH_SHORT).show();
        }
    }

     /**
      * Rebuilds the header labels and the day grid for calendar's month. The grid is padded with
      * trailing days of the previous month before day 1 and leading days of the next month up to
      * the first Saturday, so whole weeks starting on Sunday are shown. Each cell records whether
      * any entry falls on its date.
      */
     private void refreshCalendarGrid()
    {
        TextView labeltextView = (TextView)findViewById(R.id.textview_year);
        labeltextView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        TextView monthTextView = (TextView)findViewById(R.id.textview_month);
        // Calendar months are zero-based, so 1 is added for display.
        monthTextView.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        int backGroundColor = AppPreferences.getInstance(this).getBackgroundColor();
        float hsv[] = new float[3];
        Color.colorToHSV(backGroundColor, hsv);
        float value = hsv[2];
        // HSV value is brightness from 0 to 1; below 0.6 the header text turns white,
        // otherwise opaque black.
        if(value < 0.6D)
        {
            labeltextView.setTextColor(Color.WHITE);
            monthTextView.setTextColor(Color.WHITE);
        } else
        {
            labeltextView.setTextColor(Color.BLACK);
            monthTextView.setTextColor(Color.BLACK);
        }
        // This reload also refreshes monthEntries for the list that is rebuilt after the grid.
        monthEntries = loadMonthEntries(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        List days = new ArrayList();
        // DAY_OF_WEEK is 1 for Sunday, so a value above 1 means the month does not start on Sunday
        // and padding is needed.
        int dayOfWeek = (new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1)).get(Calendar.DAY_OF_WEEK);
    	if (dayOfWeek > 1) {
            dayOfWeek--;
            // Day 1 minus the number of blank cells underflows into the previous month. If day 1
            // is a Wednesday (4), 3 cells are needed and the date becomes day -2, which the
            // lenient calendar resolves to the third-last day; with a 31-day previous month the
            // cells are days 29, 30 and 31.
            GregorianCalendar prevMonth = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1 - dayOfWeek);
            int day = prevMonth.get(Calendar.DATE);
            List entries = loadMonthEntries(prevMonth.get(Calendar.YEAR), prevMonth.get(Calendar.MONTH));
            for (; day <= prevMonth.getActualMaximum(Calendar.DATE); day++)
            {
                // The cell gets an empty entry; only the isIcon flag carries whether that date has
                // diary entries.
                DiaryEntry entry = new DiaryEntry();
                Iterator iterator = entries.iterator();
                boolean isIcon = false;
                do
                {
                    if(!iterator.hasNext())
                        break;
                    DiaryEntry en = (DiaryEntry)iterator.next();
                    // The search stops at the first matching entry, so one entry is enough to mark
                    // the day.
                    if(en.isOnDate(new GregorianCalendar(prevMonth.get(Calendar.YEAR), prevMonth.get(Calendar.MONTH), day)))
                    {
                        isIcon = true;
                        break;
                    }
                } while(true);
                days.add(new CalendarDay(prevMonth.get(Calendar.YEAR), prevMonth.get(Calendar.MONTH), day, entry, isIcon));
            }
        }
        for(int day = 1; day <= calendar.getActualMaximum(Calendar.DATE); day++)
        {
            DiaryEntry entry = new DiaryEntry();
            Iterator iterator = monthEntries.iterator();
            boolean isIcon = false;
            do
            {
                if(!iterator.hasNext())
                    break;
                DiaryEntry en = (DiaryEntry)iterator.next();
                if(en.isOnDate(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day)))
                {
                    isIcon = true;
                    break;
                }
            } while(true);
            days.add(new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day, entry, isIcon));
        }
        // Month plus one may overflow past December; the calendar rolls it into January of the
        // next year.
        GregorianCalendar nextMonth = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        // No trailing cells are needed when the next month starts on the first day of week, which
        // onCreate sets to Sunday.
        if(nextMonth.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek())
        {
            // Selects the first occurrence of the last weekday, Saturday, in the next month. If
            // the next month starts on a Thursday, endDay is 3 and the cells for days 1 to 3 close
            // the final week.
            nextMonth.set(Calendar.DAY_OF_WEEK_IN_MONTH, nextMonth.getMinimum(Calendar.DAY_OF_WEEK_IN_MONTH));
            nextMonth.set(Calendar.DAY_OF_WEEK, nextMonth.getMaximum(Calendar.DAY_OF_WEEK));
            int endDay = nextMonth.get(Calendar.DATE);
            List entries = loadMonthEntries(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH));
            for(int day = 1; day <= endDay; day++)
            {
                DiaryEntry entry = new DiaryEntry();
                Iterator iterator = entries.iterator();
                boolean isIcon = false;
                do
                {
                    if(!iterator.hasNext())
                        break;
                    DiaryEntry en = (DiaryEntry)iterator.next();
                    if(en.isOnDate(new GregorianCalendar(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH), day)))
                    {
                        isIcon = true;
                        break;
                    }
                } while(true);
                days.add(new CalendarDay(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH), day, entry, isIcon));
            }

        }
        // Branded editions always use their own cell layout; otherwise the theme name selects ash
        // or black, and any other value keeps the yellow layout.
        String skin = AppPreferences.getInstance(this).getThemeColor();
        int dayLayoutId = R.layout.day_grid_layout_yellow;
        if (DeviceVariant.isBrandedEdition(this)) {
        	dayLayoutId = R.layout.day_grid_layout_disney;
        } else {
        	if (skin.equals("ash")) {
        		dayLayoutId = R.layout.day_grid_layout_ash;	
        	}
        	else if (skin.equals("black")) {
        		dayLayoutId = R.layout.day_grid_layout_black;
        	}
        }   	
        // The adapter receives this activity as listener, plus the selected year, month, day and
        // showAllEntries, so it can highlight the selection and report day taps back to
        // onDateTouched.
        DayGridAdapter dayGridAdapter = new DayGridAdapter(
        		this, dayLayoutId, days, calendar.get(Calendar.MONTH), this, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), showAllEntries, skin);
        diaryGrid.setAdapter(dayGridAdapter);
        if (!DeviceVariant.isBrandedEdition(this)) {
        	((RelativeLayout)findViewById(R.id.layout_calendar)).invalidate();
        }
    }
    
    /**
     * Counts the entries the current filter would show with no page limit: the whole month, or
     * only those on calendar's day. refreshDiaryList compares this with the shown rows to decide
     * on the footer.
     */
    private int countVisibleEntries() {
    	int found = 0;
    	if (showAllEntries) {
    		found = monthEntries.size();
    	}
    	else {
    		for (Iterator iterator = monthEntries.iterator(); iterator.hasNext();) {
    			DiaryEntry entry = (DiaryEntry) iterator.next();
	            if (entry.isOnDate(calendar)) {
	                found++;
	            }
            }
    	}
		return found;
	}

	/**
	 * Dialog shown when the sync finds no usable cloud account; its two buttons are handled by the
	 * listener classes passed in.
	 */
	private AlertDialog createCloudDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.cloud_dialog_message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new CloudDialogOkListener(this));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new CloudDialogCancelListener(this));
        return dialogBuilder.create();
    }
    
    /**
     * Moves calendar one month forward for direction 1 or back for direction 2, switches to
     * showing the whole month on page 1, redraws, then slides the day area in over 300 ms from the
     * right for forward and from the left for back. Any other direction changes only the mode,
     * page and enabled state.
     */
    final void moveMonth(int direction)
    {
    	showAllEntries = true;
    	pageNumber = 1;
        calendarDaysLayout.setEnabled(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        if(direction == 1)
        {
            // Adding months keeps the day where possible and clamps it to the target month's
            // length.
            calendar.add(Calendar.MONTH, 1);
            refreshCalendarGrid();
            refreshDiaryList();
            TranslateAnimation inAnimation = new TranslateAnimation((float)width, 0.0F, 0.0F, 0.0F);
            inAnimation.setDuration(300L);
            calendarDaysLayout.startAnimation(inAnimation);
        } else
        if(direction == 2)
        {
            calendar.add(Calendar.MONTH, -1);
            refreshCalendarGrid();
            refreshDiaryList();
            TranslateAnimation inAnimation = new TranslateAnimation((float)(-width), 0.0F, 0.0F, 0.0F);
            inAnimation.setDuration(300L);
            calendarDaysLayout.startAnimation(inAnimation);
        }
    }

    @Override
    public final void onMonthSwiped(int direction)
    {
        moveMonth(direction);
    }

    /**
     * Removes the entry from the database and, for types 1, 2 and 3, deletes its stored .jpg file
     * too, then redraws grid and list so the day marker and rows reflect the removal.
     */
    public final void deleteDiary(DiaryEntry entry)
    {
        DiaryDatabase.getInstance(this).delete(entry.getId());
        if (entry.getType() == 2 || entry.getType() == 1 || entry.getType() == 3) {
            PhotoStorage.getInstance(this);
            PhotoStorage.deleteFile(entry.getId(), ".jpg");
        }
        refreshCalendarGrid();
        refreshDiaryList();
    }

    @Override
    public final void onCloudDismissed()
    {
    }

    /**
     * Handles one cloud check result: 404 hides the progress bar and offers the account dialog, 0
     * only hides the progress bar, and any other value starts CloudService with the progress bar
     * left showing.
     */
    @Override
    public final void onCloudCheckResult(int result)
    {
        if(result == 404)
        {
            setCloudLoading(false);
            createCloudDialog().show();
        } else
        if(result == 0)
        {
            setCloudLoading(false);
        } else
        {
            startService(new Intent(this, CloudService.class));
        }
    }

    
    /**
     * Handles one cloud authentication result: 200 starts a sign-in task with the stored account
     * and password, 404 hides the progress bar and offers the account dialog, and any other value
     * only hides the progress bar.
     */
    @Override
    public final void onCloudAuthResult(int result)
    {
        if(result == 200)
        {
            AppPreferences preferences = AppPreferences.getInstance(this);
            String s1 = preferences.getCloudAccount();
            String s2 = preferences.getCloudPassword();
            (new CloudSignInTask(this, this)).execute(new String[] {
                s1, s2
            });
        } else
        if(result == 404)
        {
            setCloudLoading(false);
            createCloudDialog().show();
        } else
        {
            setCloudLoading(false);
        }
    }

    /**
     * Second step of the sync. After a passing version check, an empty stored user id or password
     * shows the account dialog instead of contacting the server; otherwise an account check task
     * is started for the user id. A failing check stops the sync with a toast.
     */
    @Override
    public final void onVersionChecked(boolean versionOk)
    {
        if(versionOk)
        {
            AppPreferences preferences = AppPreferences.getInstance(this);
            String s1 = preferences.getCloudUserId();
            String s2 = preferences.getCloudPassword();
            if(s1.equals("") || s2.equals(""))
            {
                setCloudLoading(false);
                createCloudDialog().show();
            } else
            {
                (new CloudAccountCheckTask(this, this)).execute(new String[] {
                    s1
                });
            }
        } else
        {
            setCloudLoading(false);
            Toast.makeText(this, R.string.toast_version_error, Toast.LENGTH_SHORT).show();
        }
    }

    
    /**
     * Holds the weekday header and the day grid; month changes animate this layout.
     */
    private RelativeLayout calendarDaysLayout;

    /**
     * On Enter key down with the list focused, opens the entry at selectedPosition. The event is
     * still passed to the superclass in every case.
     */
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		switch (event.getKeyCode()) {
    		case KeyEvent.KEYCODE_ENTER:
    			if (diaryList.hasFocus()) {
        			DiaryEntry entry = (DiaryEntry)diaryList.getItemAtPosition(selectedPosition);
        			if (entry != null) {
        				openEditActivity(entry.getId());
        			}
    			}
    			break;
    		}
    	}
    	return super.dispatchKeyEvent(event);
    }

    /**
     * Item ids 1000, 1001 and 1002 must match the cases in onContextItemSelected; the display
     * order puts send (1002) before delete (1001).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        menu.setHeaderTitle(R.string.context_title);
        menu.add(0, 1000, 0, R.string.context_menu1);
        menu.add(0, 1002, 0, R.string.context_menu3);
        menu.add(0, 1001, 0, R.string.context_menu2);
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    /**
     * Branded editions get six items with ids 0 to 5; other editions get three with ids 0 to 2 and
     * different meanings, so onMenuItemSelected maps ids per edition.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        if(DeviceVariant.isBrandedEdition(this))
        {
            menu.add(0, 0, 0, R.string.op_menu_new).setIcon(R.drawable.d_menu_write);
            menu.add(0, 1, 1, R.string.op_menu_camera).setIcon(R.drawable.d_menu_camera);
            menu.add(0, 2, 2, R.string.op_menu_cal).setIcon(R.drawable.d_menu_cal);
            menu.add(0, 3, 3, R.string.op_menu_list).setIcon(R.drawable.d_menu_list);
            menu.add(0, 4, 4, R.string.op_menu_export).setIcon(R.drawable.d_menu_export);
            menu.add(0, 5, 5, R.string.op_menu_pref).setIcon(R.drawable.d_menu_settings);
        } else
        {
            menu.add(0, 0, 0, R.string.op_menu_new).setIcon(android.R.drawable.ic_menu_edit);
            menu.add(0, 1, 1, R.string.op_menu_pref).setIcon(android.R.drawable.ic_menu_preferences);
            menu.add(0, 2, 2, R.string.op_menu_list).setIcon(android.R.drawable.ic_menu_agenda);
        }
        return true;
    }

    /**
     * Unregisters the receiver registered in onCreate and stops both trackers started there.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(cloudDoneReceiver);
        analyticsTracker.stop();
        if (sessionTracker != null) {
            sessionTracker.stop();
        }
    }

    /**
     * Chooses one of six screen layouts by edition and the lefthand preference, then wires
     * buttons, focus order and the calendar grids. Grid and list content are built in onResume,
     * which runs after this.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        Log.i(getClass().getSimpleName(), "***** onCreate");
        super.onCreate(icicle);
        if(DeviceVariant.isBrandedEdition(this))
        {
            AppsDriver.onStart(this, "YOUR_APP_ID");
            sessionTracker = new SessionTracker(this, "YOUR_SESSION_ID");
        }
        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        analyticsTracker.start("YOUR_TRACKING_ID", this);
        analyticsTracker.trackPageView((new StringBuilder("/")).append(this.getClass().getSimpleName()).toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(DeviceVariant.isBrandedEdition(this)) {
        	if (prefs.getBoolean("lefthand", false)) {
            	setContentView(R.layout.d_calendar_activity_rev);
        	}
        	else {
        		setContentView(R.layout.d_calendar_activity);
        	}
        }
        else if (DeviceVariant.isCarrierEdition(this)) {
        	if (prefs.getBoolean("lefthand", false)) {
        		setContentView(R.layout.calendar_activity_au_rev);
        	}
        	else {
        		setContentView(R.layout.calendar_activity_au);	
        	}
        }
        else {
        	if (prefs.getBoolean("lefthand", false)) {
        		setContentView(R.layout.calendar_activity_rev);	
        	}
        	else {
        		setContentView(R.layout.calendar_activity);
        	}
        }
        
        if(DeviceVariant.isCarrierEdition(this))
        {
            // The carrier edition listens for its own done action; every other edition uses the
            // default one.
            cloudDoneFilter.addAction("com.sydalor.momentdiary.au.cloude.DONE");
        } else
        {
            cloudDoneFilter.addAction("com.sydalor.momentdiary.cloude.DONE");
        }
        registerReceiver(cloudDoneReceiver, cloudDoneFilter);
        showAllEntries = true;
        calendar = new GregorianCalendar();
        // Extras, when present, preselect a date. The month extra is one-based and converted to
        // Calendar's zero-based month, so 3 becomes the third month.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	int year = extras.getInt("year", 0);
        	int month = extras.getInt("month", 0) - 1;
        	int date = extras.getInt("date", 0);
        	calendar.set(year, month, date);
        }
        
        // Weeks start on Sunday to match the header row and the grid padding in
        // refreshCalendarGrid.
        calendar.setFirstDayOfWeek(GregorianCalendar.SUNDAY);
        
        diaryList = (ListView)findViewById(android.R.id.list);
        diaryList.setNextFocusUpId(R.id.button_calendar);
        diaryList.setOnItemSelectedListener(new DiaryListSelectionListener(this));
        
        findViewById(R.id.button_list).setOnClickListener(this);
        findViewById(R.id.button_next).setOnClickListener(this);
        findViewById(R.id.button_prev).setOnClickListener(this);
        findViewById(R.id.button_this_month).setOnClickListener(this);
        footerView = getLayoutInflater().inflate(R.layout.readmore, null);
        findViewById(R.id.button_write).setOnClickListener(this);
        findViewById(R.id.button_pref).setOnClickListener(this);
        findViewById(R.id.button_export).setOnClickListener(this);
        findViewById(R.id.button_search).setOnClickListener(this);
        // With the camera disabled the button is hidden and gets no click listener.
        if(DeviceVariant.isCameraDisabled())
        {
            findViewById(R.id.button_camera).setVisibility(View.GONE);
        } else
        {
        	findViewById(R.id.button_camera).setOnClickListener(this);
        }
        if(!DeviceVariant.isBrandedEdition(this) && !DeviceVariant.isCarrierEdition(this))
        {
        	findViewById(R.id.button_info).setOnClickListener(this);
        }
        // On non-branded editions the chain button is hidden; the cloud button is hidden when the
        // network helper reports no cloud support, otherwise it is wired to onClick.
        if(!DeviceVariant.isBrandedEdition(this))
        {
            Button btn = (Button)findViewById(R.id.button_cloud);
            ((Button)findViewById(R.id.button_chain)).setVisibility(View.INVISIBLE);
            if(!NetworkUtil.isCloudSupported())
            {
            	btn.setVisibility(View.INVISIBLE);
            }
            else
            {
            	btn.setOnClickListener(this);
            }
        }
        AppPreferences preferences = AppPreferences.getInstance(this);
        // The same list view as diaryList, looked up again; its up focus is set here and then
        // overwritten for branded editions.
        ListView list = (ListView)findViewById(android.R.id.list);
        list.setNextFocusUpId(R.id.button_list);
        // Focus links between the list and the bottom buttons differ by edition and by compact
        // layout, so D-pad navigation reaches the first bottom button each layout actually shows.
        if(DeviceVariant.isBrandedEdition(this))
        {
            list.setNextFocusUpId(R.id.button_calendar);
            if(preferences.isCompactLayout())
            {
            	findViewById(R.id.button_search).setNextFocusRightId(R.id.button_pref);
                findViewById(R.id.button_pref).setNextFocusLeftId(R.id.button_search);
                list.setNextFocusDownId(R.id.button_pref);
            }
        } else
        if(DeviceVariant.isCarrierEdition(this))
        {
        	if(preferences.isCompactLayout())
            {
                findViewById(R.id.button_search).setNextFocusRightId(R.id.button_write);
                findViewById(R.id.button_write).setNextFocusLeftId(R.id.button_search);
                list.setNextFocusDownId(R.id.button_write);
            } else
            {
                findViewById(R.id.button_search).setNextFocusRightId(R.id.button_export);
                findViewById(R.id.button_export).setNextFocusLeftId(R.id.button_search);
                list.setNextFocusDownId(R.id.button_export);
            }
        }
        else
        {
        	if(preferences.isCompactLayout())
            {
                findViewById(R.id.button_info).setNextFocusRightId(R.id.button_write);
                findViewById(R.id.button_write).setNextFocusLeftId(R.id.button_info);
                list.setNextFocusDownId(R.id.button_write);
            } else
            {
                findViewById(R.id.button_info).setNextFocusRightId(R.id.button_export);
                findViewById(R.id.button_export).setNextFocusLeftId(R.id.button_info);
                list.setNextFocusDownId(R.id.button_export);
            }
        }        
        calendarDaysLayout = (RelativeLayout)findViewById(R.id.layout_calendar_days);
        // The weekday header is a seven-column grid added first; the day grid is placed below it.
        GridView weekdayGridView = new GridView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        calendarDaysLayout.addView(weekdayGridView, layoutParams);
        weekdayGridView.setNumColumns(7);
        // A fixed id so the day grid can be placed below the header row.
        weekdayGridView.setId(1);
        // Sunday is shown in red, Saturday in blue and weekdays in black.
        List<WeekdayHeader> weekdays = new ArrayList<WeekdayHeader>();
        weekdays.add(new WeekdayHeader(this, R.string.calendar_sunday, R.color.color_red));
        weekdays.add(new WeekdayHeader(this, R.string.calendar_monday, R.color.color_black));
        weekdays.add(new WeekdayHeader(this, R.string.calendar_tuesday, R.color.color_black));
        weekdays.add(new WeekdayHeader(this, R.string.calendar_wednesday, R.color.color_black));
        weekdays.add(new WeekdayHeader(this, R.string.calendar_thursday, R.color.color_black));
        weekdays.add(new WeekdayHeader(this, R.string.calendar_friday, R.color.color_black));
        weekdays.add(new WeekdayHeader(this, R.string.calendar_saturday, R.color.color_blue));
        WeekdayAdapter weekdayAdapter;
        if (DeviceVariant.isBrandedEdition(this)) {
        	weekdayAdapter = new WeekdayAdapter(this, this, R.layout.d_calendar_day_of_week, weekdays);
        }
        else {
        	weekdayAdapter = new WeekdayAdapter(this, this, R.layout.calendar_day_of_week, weekdays);
        }
        weekdayGridView.setAdapter(weekdayAdapter);
        diaryGrid = new GridView(this); 
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the header grid's fixed id to stack the day grid below it.
        layoutParams1.addRule(RelativeLayout.BELOW, weekdayGridView.getId());
        calendarDaysLayout.addView(diaryGrid, layoutParams1);
        diaryGrid.setNumColumns(7);
        // Swipe gestures on the day grid come back through onMonthSwiped.
        diaryGrid.setOnTouchListener(new CalendarTouchListener(this));
        dismissListener = new DialogDismissListener(this);
        if (sessionTracker != null) {
        	sessionTracker.start();
        }
    }
    
   @Override
    public void onPause() {
	    super.onPause();
	    if (sessionTracker != null) {
	    	sessionTracker.pause();
	    }
    }
    
    /**
     * Restores the date stored by onSaveInstanceState; calendar already exists because onCreate
     * runs first.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        calendar.set(Calendar.YEAR, savedInstanceState.getInt("year"));
        calendar.set(Calendar.MONTH, savedInstanceState.getInt("month"));
        calendar.set(Calendar.DATE, savedInstanceState.getInt("day_of_month"));
    }
    
    /**
     * Applies skin or colours for non-branded editions, then reloads the month, resets paging to
     * page 1 and redraws grid and list. Returning from search re-enables the buttons here.
     */
    @Override
    protected void onResume()
    {
        Log.i(getClass().getSimpleName(), "***** onResume");
        super.onResume();
        if(!PhotoStorage.isReadable())
        {
            Toast.makeText(this, R.string.toast_cannot_read_storage, Toast.LENGTH_SHORT).show();
        }
        if (!DeviceVariant.isBrandedEdition(this)) {
	        AppPreferences infoPref = AppPreferences.getInstance(this);
	        boolean isSkin = false;
	        AppPreferences.getInstance(this);
	        String skin = AppPreferences.getSkin();
	        int drawable = 0;
	        // The skin preference is matched against three polka dot values; any other value
	        // leaves drawable at 0.
	        if(skin.equals(getString(R.string.skin_value_polka_dots_navy_blue)))
	        {
	            drawable = R.drawable.skin_tile_polkadots_navy;
	        } else
	        if(skin.equals(getString(R.string.skin_value_polka_dots_pink)))
	        {
	            drawable = R.drawable.skin_tile_polka_dots_pink;
	        } else
	        if(skin.equals(getString(R.string.skin_value_polka_dots_red)))
	        {
	            drawable = R.drawable.skin_tile_polka_dots_red;
	        }
	        // With no matching tile the header and footer fall back to the plain header colour.
	        if(drawable != 0 && !skin.equals(getString(R.string.skin_value_none)))
	        {
	            findViewById(R.id.header).setBackgroundResource(drawable);
	            findViewById(R.id.footer).setBackgroundResource(drawable);
	            isSkin = true;
	        }
	        if(!isSkin)
	        {
	            int headerColor = infoPref.getHeaderColor();
	            findViewById(R.id.header).setBackgroundColor(headerColor);
	            findViewById(R.id.footer).setBackgroundColor(headerColor);
	        }
	        int backgroundColor = infoPref.getBackgroundColor();
	        findViewById(R.id.layout_calendar).setBackgroundColor(backgroundColor);
	        findViewById(R.id.layout_diary_list).setBackgroundColor(backgroundColor);
        }
        // Paging and reload happen on every resume, so edits made on other screens show up on
        // return.
        monthEntries = loadMonthEntries(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        scrollIndex = 0;
        pageNumber = 1;
        refreshCalendarGrid();
        refreshDiaryList();
    	if (pendingSearchReturn) {
    		pendingSearchReturn = false;
            actionsEnabled = true;
    	}
        if (sessionTracker != null) {
            sessionTracker.resume();
        }
    }
    
    /**
     * Only year, month and day are saved, which is all onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("year", calendar.get(Calendar.YEAR));
        outState.putInt("month", calendar.get(Calendar.MONTH));
        outState.putInt("day_of_month", calendar.get(Calendar.DATE));
    }

    /**
     * Looks up the long-pressed entry by position and runs edit, delete (after a confirm dialog)
     * or send. Unhandled ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem){
        AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
        final ListView listView = (ListView)findViewById(android.R.id.list);
        final DiaryEntry baseDiaryEntry = (DiaryEntry)listView.getItemAtPosition(cmi.position);
        switch(menuItem.getItemId()) {
        case 1000:
            openEditActivity(baseDiaryEntry.getId());
            return true;
        case 1001://Delete
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.alert_delete_diary);
            alertBuilder.setMessage(R.string.alert_delete_diary_messege);
            // Deletion happens only when the confirm button's listener runs; cancel closes the
            // dialog with nothing deleted.
            alertBuilder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, baseDiaryEntry));
            alertBuilder.setNegativeButton(android.R.string.cancel, null);
            alertBuilder.create().show();
            return true;
        case 1002://Send
            // Sends plain text by default; photo entries switch to an image type below.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, baseDiaryEntry.getText());
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For photo types 1, 2 and 3 the photo is copied to a sharing location and attached as
            // a file URI. With sharing disabled the menu closes without sending.
            if (baseDiaryEntry.getType() == 2 
            ||  baseDiaryEntry.getType() == 1
            ||  baseDiaryEntry.getType() == 3) {
            	if (!PhotoStorage.getInstance(this).isShareEnabled()) {
            		return true;
            	}
            	try {
					// A failed copy is logged and the menu closes without sending anything.
					PhotoStorage.copyForSharing(baseDiaryEntry.getId(), ".jpg");
				} catch (IOException e) {
					e.printStackTrace();
					return true;
				}
                Uri photoUri = Uri.parse("file://" + PhotoStorage.getSharingFile(baseDiaryEntry.getId(), ".jpg").getPath());
                sendIntent.setType("image/jpeg");
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            }
            try {
            	// The chooser lets the user pick the target app; with no matching app the
            	// exception is logged and nothing is sent.
            	startActivity(Intent.createChooser(sendIntent, null));
            } catch (ActivityNotFoundException e) {
            	e.printStackTrace();
            }
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }
    
    /**
     * Ids are read per edition to match onCreateOptionsMenu: in branded editions 1 opens the
     * camera add screen, elsewhere 1 opens preferences. Branded id 2 does nothing since this is
     * already the calendar.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
        super.onMenuItemSelected(featureId, item);
        Intent intent;
        if(DeviceVariant.isBrandedEdition(this))
        {
            switch(item.getItemId()) {
            case 0: // New Entry
                openAddActivity(false);
                break;
            case 1://Camera
            	openAddActivity(true);
            	break;
            case 2:
                break;
            case 3:// Diary list
            	openDiaryList();
                break;
            case 4://Export
            	intent = new Intent(this, ExportActivity.class);
            	startActivity(intent);
                break;
            case 5:
            	openPreferences();
                break;
            }
        } else
        {
            switch(item.getItemId())
            {
            case 0:
            	openAddActivity(false);
                break;
            case 1:
            	openPreferences();
                break;
            case 2:
            	openDiaryList();
                break;
            }
        }
        return true;
    }
    
    /**
     * Switches to day mode on page 1 with the saved scroll reset to the top, then selects the
     * tapped day. The grid is rebuilt only when the tap lands in a neighbouring month; otherwise
     * only the list changes.
     */
    @Override
    public final void onDateTouched(CalendarDay calendarDay)
    {
        Log.i("MomentDiary", (new StringBuilder(String.valueOf("onTouchItem date = "))).append(calendarDay.getDay()).toString());
        showAllEntries = false;
        pageNumber = 1;
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putInt("scroll_position", 0);
        prefsEditor.putInt("scroll_position_y", 0);
        prefsEditor.commit();
        // Month and day are taken from the cell because leading and trailing cells belong to
        // neighbouring months; the year follows when such a cell crosses a year boundary.
        int month = calendarDay.getMonth();
        // Example: while January is shown, tapping a leading December cell gives month 11, so the
        // year goes down by one.
        int year = calendar.get(Calendar.YEAR);
        if (calendar.get(Calendar.MONTH) == Calendar.JANUARY && month == Calendar.DECEMBER) {
            year--;
        } else if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER && month == Calendar.JANUARY) {
            year++;
        }
        boolean otherMonth = month != calendar.get(Calendar.MONTH);
        calendar.set(year, month, calendarDay.getDay());
        if (otherMonth) {
            refreshCalendarGrid();
        }
        refreshDiaryList();
    }
    
    /**
     * Every button is ignored while actionsEnabled is false.
     */
    @Override
    public void onClick(View v) {
    	Log.i("MomentDiary", "onclick");
        if (actionsEnabled) {
	        switch(v.getId())
	        {
	        case R.id.button_next: // Change Calendar
		        Log.i("MomentDiary", "next");
	            moveMonth(1);
	            break;
	        case R.id.button_prev: // Change Calendar
	            moveMonth(2);
	            break;
	        case R.id.button_this_month: // This Month
	        	GregorianCalendar today = (GregorianCalendar)GregorianCalendar.getInstance();
	            calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
	            refreshCalendarGrid();
	            refreshDiaryList();
	            break;
	        case R.id.button_write: // Write Entry
	        	openAddActivity(false);
	            break;
	        case R.id.button_search: // Search
	            // Actions stay off while the search screen is open and come back in onResume
	            // through pendingSearchReturn. With no entries at all the search is not opened and
	            // actions are re-enabled right away.
	            actionsEnabled = false;
	            DiaryDatabase database = DiaryDatabase.getInstance(this);
	            // The range is wide enough to count every stored entry.
	            int count = database.count("1900-01-01T00:00:00+0000", "2100-12-31T23:59:59+0000");
	            if(count == 0)
	            {
	            	Toast.makeText(this, R.string.toast_diary_not_exist, Toast.LENGTH_SHORT).show();
	            	actionsEnabled = true;
	            	return;
	            }
	            Intent searchIntent = new Intent(this , SearchDialog.class);
	            startActivity(searchIntent);
	            pendingSearchReturn = true;
	            break;
	        case R.id.button_camera: // Camera
	            // The camera add screen opens only when photo storage is writable.
	            if(PhotoStorage.isWritable())
	            {
	            	openAddActivity(true);
	            }
	            else
	            {
	                Toast.makeText(this, R.string.toast_cannot_write_storage, Toast.LENGTH_SHORT).show();
	            }
	            break;
	        case R.id.button_export: // Export
	            Intent intent = new Intent(this, ExportActivity.class);
	            startActivity(intent);
	            break;
	        case R.id.button_pref: // Preferences
	        	openPreferences();
	            break;
	        case R.id.button_list: // Change to Diary List
	        	openDiaryList();
	            break;
	        case R.id.button_cloud: // Send to the Cloud
	            // Actions are turned off while the cloud dialog is up; closing the dialog runs
	            // dismissListener.
	            actionsEnabled = false;
	            AlertDialog.Builder cloudDialogBuilder = new AlertDialog.Builder(this);
	            cloudDialogBuilder.setTitle(getString(R.string.cloud));
	            if(DeviceVariant.isCarrierEdition(this))
	            {
	                cloudDialogBuilder.setMessage(getString(R.string.alert_cloud_message_au));
	            } else
	            {
	                cloudDialogBuilder.setMessage(getString(R.string.alert_cloud_message));
	            }
	            cloudDialogBuilder.setPositiveButton(android.R.string.ok, new CloudOkListener(this));
	            cloudDialogBuilder.setNegativeButton(android.R.string.cancel, new CloudCancelListener(this));
	            // The buy button is added only outside the carrier edition and only when no
	            // purchase is recorded.
	            if(!DeviceVariant.isCarrierEdition(this))
	            {
	                AppPreferences.getInstance(this);
	                if(!AppPreferences.isPurchased())
	                {
	                    cloudDialogBuilder.setNeutralButton(R.string.buy, new CloudBuyListener(this));
	                }
	            }
	            AlertDialog cloudDialog = cloudDialogBuilder.create();
	            cloudDialog.setOnDismissListener(dismissListener);
	            cloudDialog.show();
		        break;
	        case R.id.button_chain: // Chain
	        	ChainDialog dialog = new ChainDialog(this);
	        	dialog.create().show();
	            break;
	        case R.id.button_info: // Info
				// Tells the info screen which activity opened it.
				Intent infoIntent = new Intent(this, InfoActivity.class);
				infoIntent.putExtra("calledFrom", this.getClass().getSimpleName());
				startActivity(infoIntent);
	            break;
	        }
        }
    }

}
