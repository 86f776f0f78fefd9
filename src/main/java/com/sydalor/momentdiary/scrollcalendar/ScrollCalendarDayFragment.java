/*
 * Shows the diaries of one calendar day as a list, with a date banner and a "no diary" warning
 * when the day is empty. The day comes from the fragment arguments and lives in currentCalendar.
 * The jump methods move it through updateAdapter, updateDaysList and updateDayDetailList, which
 * re-query the day and rebuild the list adapter. Long days are paged 30 at a time behind a footer
 * view, and countPushedReadMore and the saved scroll offsets are shared between the footer click
 * and every reload. A sticker frame lets the user tap a sticker to insert a "#tag" diary for the
 * shown day. Both host interfaces must be set before any day change, hide or data-changing reload,
 * because those paths call them directly.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryArrayAdapter;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StickerTabHostUtils;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.dialog.NotificationManager;
import com.sydalor.momentdiary.diary.AndFilter;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.diary.KeywordFilter;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.shop.sticker.SickerTabArrayAdapter;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.utils.DiaryUtils;
import com.sydalor.momentdiary.utils.FontUtil;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as the tab content factory for the sticker tabs built by StickerTabHostUtils, and as the
 * day-jump target for the host.
 */
public class ScrollCalendarDayFragment extends ScrollCalendarBaseFragment implements TabHost.TabContentFactory,
		ScrollCalendarJumpDayInterface {

	/**
	 * How many recently used stickers the "$recent" tab loads, both when it is built and after
	 * each sticker use.
	 */
	private static final int NUM_RECENT_STICKER = 30;
	/**
	 * Page size for the footer paging; the visible limit is this times countPushedReadMore, so
	 * after two extra pages it is 90.
	 */
	private static final int DEFAULT_VIEW_COUNT = 30; // Default diary number in the List of Diaries of a specific date
	protected ListView listViewDetail;
	private DiaryArrayAdapter dayAdapter;
	/**
	 * The day on screen; its date fields drive the header, the title text and every query.
	 */
	private Calendar currentCalendar;
	/**
	 * The diaries handed to the latest adapter; reloads replace it with a slice of the day's query
	 * result.
	 */
	private List<Diary> diaries;
	/**
	 * Ordinal of a DisplayingState, turned back into a state when the day view is hidden.
	 */
	private int fromFragment;
	private TextView yearTxt;
	private TextView dayTxt;
    private ScrollCalendarDayInterface scrollCalendarDayInterface;
    private ScrollCalendarShowDay scrollCalendarShowDay;
	private String daySuffix;
	private TextView dateTxt;
	/**
	 * Language code read from resources; it selects the branch in getDateInLocalFormat.
	 */
	private String location;
	private Button hideMe, showTagFrame;
	
	/**
	 * Adapter of the "$recent" tab, kept so makeDiaryWithSticker can refresh it; assigned only
	 * when that tab's content is created.
	 */
	private SickerTabArrayAdapter recentAdapter;
	private LinearLayout timeContainer;
	private RelativeLayout layoutBanner;
	/**
	 * Indexed by the zero-based Calendar.MONTH value.
	 */
	private String[] month;
	/**
	 * Indexed by DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0.
	 */
	private String[] week;
	private FrameLayout noDiaryWarningTxtContainer;
	private TextView warningMessageTxt;
	private StickerTabHostUtils tabHostUtils;
	/**
	 * Saved and restored by the host through the three accessor methods near the end of the class.
	 */
	private int currentViewingDiaryPosition = 0;
	private boolean isStickerFrameShowing = false;
	/**
	 * Footer "read more" row; it is added to the list at most once, tracked by isFooterExist.
	 */
	private View readmoreView = null;
	/**
	 * Number of pages shown; it starts at 1, grows by one per footer click and is reset to 1 on
	 * each day change.
	 */
	private int countPushedReadMore = 1;	// the number of Loading button is pushed
	/**
	 * When true, the next footer click resets the saved scroll to the top and clears this flag.
	 */
	private boolean addFlg = false;
	/**
	 * Together with mPositionY, restored by setSelectionFromTop at the end of every
	 * updateDayDetailList.
	 */
	private int mPosition = 0;
	private int mPositionY = 0;
	/**
	 * True while readmoreView is attached as a list footer.
	 */
	private boolean isFooterExist = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // Runs before onCreateView, so whatever it supplies is ready when views and queries are
        // built.
        Injection.inject(this, ScrollCalendarDayFragment.class);
    }

	/**
	 * Expects year, month and dayofmonth in the arguments; an absent key reads as 0 from the
	 * Bundle.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scroll_calendar_day_fragment, container, false);
		// set(year, month, day) below changes only the date, so the hour and minute of the moment
		// of creation remain.
		currentCalendar = Calendar.getInstance();

		//set the time of currentCalendar to the date clicked in Month View
		currentCalendar.set(getArguments().getInt("year"), getArguments().getInt("month"),
				getArguments().getInt("dayofmonth"));
		// Falls back to the MONTH state's ordinal when no source fragment is given.
		fromFragment = getArguments().getInt("from_fragment",
				ScrollCalendarMainActivity.DisplayingState.MONTH.ordinal());

		// findViews reads currentCalendar for the title and header, so it must run after the date
		// is set.
		findViews(view);
		
		// Passing this makes createTabContent build each sticker tab's content.
		tabHostUtils = new StickerTabHostUtils(getActivity(), this);		
		
		return view;

	}

	@Override
	public void onResume() {
		// Only DARK and LIGHT backgrounds change the warning text color; any other value leaves it
		// as it is.
		switch (FontUtil.getBackgroundColor(preferences.getBackgroundColor())) {
		case DARK:
			warningMessageTxt.setTextColor(getResources().getColor(R.color.color_lighter));
			break;
		case LIGHT:
			warningMessageTxt.setTextColor(getResources().getColor(R.color.color_darker));
			break;
		default:
			break;
		}
		timeContainer.setGravity(Gravity.TOP);
		layoutBanner.setBackgroundColor(preferences.getColor());
		noDiaryWarningTxtContainer.setBackgroundColor(preferences.getBackgroundColor());
		StyleManager.applyAll(layoutBanner);
		HeaderAndFooterUI.drawBackground(layoutBanner);
		
		StyleManager.apply(getView().findViewById(R.id.detail_hide_Btn), "md_close");
		StyleManager.apply(getView().findViewById(R.id.show_tag_Btn), "md_stamp");
		
		// Reloads the day on every resume without notifying the day interface; page count and
		// scroll offsets are kept.
		updateDayDetailList(currentCalendar, false);

		super.onResume();
	}
	
	private void findViews(View view) {
		// Starts with an empty list; the real rows arrive with the first onResume reload.
		diaries = new ArrayList<Diary>();
		listViewDetail = (ListView) view.findViewById(R.id.scroll_calendar_list_detail);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listViewDetail);		
		
		// Inflated without a parent; it is attached as a footer only when the day has more rows
		// than are shown.
		readmoreView = getActivity().getLayoutInflater().inflate(R.layout.core_g_part_readmore, null);
		
		readmoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)readmoreView.findViewWithTag("load")).setText("Loading...");
				countPushedReadMore++;
				// The scroll must be saved before the reload, because the reload ends by restoring
				// mPosition and mPositionY.
				memorizeScrollPosition();
				updateDayDetailList(currentCalendar,true);
			}
		});

		// These views are looked up in the hosting activity's layout, not in this fragment's view.
		yearTxt = (TextView) getActivity().findViewById(R.id.yearTxt);
		dayTxt = (TextView) getActivity().findViewById(R.id.dayTxt);
		daySuffix = getResources().getString(R.string.scroll_calendar_day_suffix);
		timeContainer = (LinearLayout) getActivity().findViewById(R.id.timeContainer);
		month = getResources().getStringArray(R.array.month_array);
		week = getResources().getStringArray(R.array.week_array);
		warningMessageTxt = ((TextView) view.findViewById(R.id.detail_hide_warning_msg));
		layoutBanner = (RelativeLayout) view.findViewById(R.id.hide_layout_banner);
		noDiaryWarningTxtContainer = (FrameLayout) view.findViewById(R.id.hide_layout_body);
		dateTxt = (TextView) view.findViewById(R.id.detail_title_Txt);
		location = getResources().getString(R.string.scroll_calendar_location_set);
		// The title follows the language branches in getDateInLocalFormat; an unmatched code gives
		// an empty title.
		String date = getDateInLocalFormat();
		dateTxt.setText(date);

		// Button hide warning layout and show tag frame in List of Diaries of a specific date
		hideMe = (Button) view.findViewById(R.id.detail_hide_Btn);
		hideMe.setOnClickListener(new DismissWarningLayoutListener());
		showTagFrame = (Button) view.findViewById(R.id.show_tag_Btn);
		showTagFrame.setOnClickListener(new ShowTagFrameListener());

		// Initial adapter over the empty list; updateDayDetailList replaces it on each reload.
		dayAdapter = new DiaryArrayAdapter(getActivity(), R.layout.core_g_part_diary_list_item, diaries);
		listViewDetail.setAdapter(dayAdapter);
		dayAdapter.setListView(listViewDetail);
		setDateHeader(currentCalendar);
		// make ListView in List of Diaries of a specific date ignore click, so that when clicking "Delete button" or on a
		// checkBox, it will not make a click on the whole row.
		listViewDetail.setClickable(false);
		// Refresh the diary count when an item is clicked
		listViewDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            	// Shows the total count over all diaries under DefaultDiaryFilter, not just this
            	// day's count.
            	final TextView diaryCountTxt = (TextView) getActivity().findViewById(R.id.diaryCountTxt);
				diaryCountTxt.setText(String.valueOf(DiaryBizLogic.getInstance()
						.countDiaries(DefaultDiaryFilter.INSTANCE)));
            }
        });

	}

	/**
	 * Dismiss the Warning Layout (the View that shows "No Diary").
	 */
	private void dismissNoDiaryWarningLayout() {
		// The host is told a zeroed date with the state derived from fromFragment, then the day
		// interface hides the real date.
		scrollCalendarShowDay.setCurrentDisplayingScreen(0, 0, 0,
				ScrollCalendarMainActivity.DisplayingState.MONTH.getDisplayState(fromFragment));
		scrollCalendarDayInterface.hideDay(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
				currentCalendar.get(Calendar.DAY_OF_MONTH),
				ScrollCalendarMainActivity.DisplayingState.MONTH.getDisplayState(fromFragment));
	}

	/**
	 * Shows the sticker frame when the "Tag" button is clicked in the List of Diaries of a specific date.
	 * Click one more time to hide the sticker frame.
	 */

	private void showTagFrameClick() {
		// Toggles the frame; the list loses focusability while the stickers are shown and gets it
		// back when they are hidden.
		if (isStickerFrameShowing == false) {
			isStickerFrameShowing = true;
			tabHostUtils.showStickerTagFrame(R.id.tag_stamp_selection_frame);
			listViewDetail.setFocusable(false);
			
		} else {
			isStickerFrameShowing = false;
			tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
			listViewDetail.setFocusable(true);
		}
	}

	public View createTabContent(String tagStickerGroupName) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View stampsView;
		// The "$add" tab gets its own layout with no sticker grid or click handling.
		if (tagStickerGroupName.equals("$add")) {
			stampsView = inflater.inflate(R.layout.tag_stamp_add, null);
		} else {
			stampsView = inflater.inflate(R.layout.tag_stamp_list, null);
			final GridView tagStampGrid = (GridView) stampsView.findViewById(R.id.tag_sticker_grid_view);
			final SickerTabArrayAdapter tagStampArrayAdapter;
			final List<Sticker> stickers;
			// "$recent" loads the 30 most recently used stickers; any other name is looked up as a
			// sticker group.
			if (tagStickerGroupName.equals("$recent")) {
				stickers = tagStickerBizLogic.findRecentStickers(NUM_RECENT_STICKER);
			} else {
				stickers = tagStickerBizLogic.findItems(tagStickerGroupName);
			}
			
			tagStampArrayAdapter = new SickerTabArrayAdapter(getActivity(),
					tagStampGrid.getId(), stickers);
			tagStampGrid.setAdapter(tagStampArrayAdapter);
			
			// Keeping this adapter lets a sticker tap reorder the recent tab without rebuilding
			// it.
			if (tagStickerGroupName.equals("$recent")) {
				recentAdapter = tagStampArrayAdapter;
			}
			
			tagStampGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long l) {
					// Each grid cell carries its Sticker as the view tag.
					Sticker sticker = (Sticker) view.getTag();
					makeDiaryWithSticker(sticker);
					
					// The tabs are hidden after a sticker is used, and isStickerFrameShowing is
					// cleared to match.
					tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
					isStickerFrameShowing = false;
					listViewDetail.setFocusable(true);
				}
			});
		}
		return stampsView;
	}
	
	/**
	 * Inserts a title-only diary for the shown day, stamped with the current clock time.
	 */
	protected void makeDiaryWithSticker(Sticker sticker) {
		Diary newDiary = new Diary();
		String date = "";
		final Calendar calendar = Calendar.getInstance();
		// Combines the shown date with the current hour, minute and second; for the shown day D at
		// 14:05:09 now, the diary lands on D at 14:05:09.
		calendar.set(currentCalendar.get(Calendar.YEAR),currentCalendar.get(Calendar.MONTH),currentCalendar.get(Calendar.DATE),Calendar.getInstance().get(Calendar.HOUR_OF_DAY),Calendar.getInstance().get(Calendar.MINUTE),Calendar.getInstance().get(Calendar.SECOND));
		if (calendar != null) {
			final DateFormat dateFormat = DateUtils.getDateTimeForDiaryDate();
			date = dateFormat.format(calendar.getTime());
		}
		// The group id equals the new backup id, so the diary forms its own group, the key used by
		// the delete dialog.
		newDiary.setBackupId(MomentDiaryUtility.generateBackupID());
		newDiary.setGroupId(newDiary.getBackupId());
		newDiary.setDate(date);
		newDiary.setUtc(calendar.getTime());
		newDiary.setTitle("#" + sticker.getTagName());
		
		newDiary.setCategory(Diary.Category.NO_FILE);
		newDiary.setDeviceId(DeviceManager.DEVICE_ID);
		// Created and updated get the same timestamp.
		final Calendar nowCal = Calendar.getInstance();
		newDiary.setCreated(nowCal.getTime());
		newDiary.setUpdated(nowCal.getTime());
		
        diaryBizLogic.insert(newDiary);
        
		// The sticker is marked as last used before the refetch, so it comes first in the
		// refreshed recent tab.
		tagStickerBizLogic.updateLastUsedByTagName(sticker.getTagName());
		final List<Sticker> stickers = tagStickerBizLogic.findRecentStickers(NUM_RECENT_STICKER);
		recentAdapter.updateStickers(stickers);
        
        // isChanged true makes the reload notify the day interface with ADD, since the day now has
        // a diary.
        updateDayDetailList(calendar, true);

        // Shows a dialog based on the new total diary count.
        NotificationManager.showDialog(
                diaryBizLogic.countDiaries(DefaultDiaryFilter.INSTANCE), -1
        );
	}


	/**
	 * Update the Diaries in a specific day. Use the Calendar object provide the
	 * time condition. There will be special notice when no diaries found in
	 * that day.
	 * 
	 * @param isChanged
	 *            : if true, the day interface is notified that the day's
	 *            diaries have changed.
	 */


	private void updateDayDetailList(Calendar c, boolean isChanged) {
		// Get diaries of a specific date
		Calendar calendarFrom = new GregorianCalendar();
		Calendar calendarTo = new GregorianCalendar();
		// The span covers the whole day of c, from 00:00:00 to 23:59:59.
		calendarFrom.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendarTo.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		DiaryFilter diaryFilter = new AndFilter(new KeywordFilter(""), 
				new TimeSpanDiaryFilter(calendarFrom, calendarTo));
		// Every group of the day is fetched with no real limit, newest first; paging slices this
		// result in memory.
		List<Diary> diariesForDate = diaryBizLogic.findAllGroupsOfDiaries(diaryFilter, DBUtils.Order.DESCEND,
				Integer.MAX_VALUE);
		
		int diaryCount = diariesForDate.size();
		// The footer is added when the day has more than 30 diaries, and removed once it is no
		// longer needed.
		if (isFooterExist || diaryCount > DEFAULT_VIEW_COUNT) {
			if (diaryCount > getViewingDiaryCount()) {
				if (!isFooterExist) {
					listViewDetail.addFooterView(readmoreView);
					isFooterExist = true;
				}
				((TextView)readmoreView.findViewWithTag("load")).setText(R.string.core_more_diaries);
			} else {
				// If removal throws, the footer is only hidden and isFooterExist stays true.
				try {
					listViewDetail.removeFooterView(readmoreView);
					isFooterExist = false;
				} catch (Exception e) {
					Log.e(e);
					readmoreView.setVisibility(View.GONE);
				}
			}
		}
		
		// The size is the smaller of the day's count and the page limit; 70 diaries on page 2
		// gives 60.
		int size = getViewingDiaryCount();
		if (diaryCount < size) {
			size = diaryCount;
		}
		// subList is a view over the fetched list, starting from the newest.
		diaries = diariesForDate.subList(0, size);
		
		if (diaries != null && !diaries.isEmpty()) { // If diaries found, remove the warning layout if it is showing
			hideWarningIfDiaryFound(c);
			// Only data-changing callers notify; ADD or DELETE is chosen by whether the day still
			// has diaries.
			if (isChanged) {
				scrollCalendarDayInterface.updateAdapter(currentCalendar.get(Calendar.YEAR),
						currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH),
						ScrollCalendarMainActivity.DIARY_UPDATE_MODE.ADD);
				}
			} else {						// else, show the Warning Layout
			showWarningIfNoDiaryFound(c);
				if (isChanged) {
					scrollCalendarDayInterface.updateAdapter(currentCalendar.get(Calendar.YEAR), 
						currentCalendar.get(Calendar.MONTH),currentCalendar.get(Calendar.DAY_OF_MONTH),
						ScrollCalendarMainActivity.DIARY_UPDATE_MODE.DELETE);
				}
			}
		
		// A new adapter is built on each reload, and the list binding and click listener are set
		// again on it.
		dayAdapter = new DiaryArrayAdapter(getActivity(), R.layout.core_g_part_diary_list_item, diaries);
		dayAdapter.notifyDataSetChanged();
			
			// Adapt the Diaries list to the Display
		if (dayAdapter != null) {
			listViewDetail.setAdapter(dayAdapter);
			dayAdapter.setListView(listViewDetail);
			listViewDetail.setClickable(false);
			listViewDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
	            	final TextView diaryCountTxt = (TextView) getActivity().findViewById(R.id.diaryCountTxt);
					diaryCountTxt.setText(String.valueOf(DiaryBizLogic.getInstance()
							.countDiaries(DefaultDiaryFilter.INSTANCE)));
	            }
	        });
		}
		
		// After a footer click this keeps the row the user was on; after a day change both values
		// are 0, so the list starts at the top.
		listViewDetail.setSelectionFromTop(mPosition, mPositionY);
	}

	/**
	 * When no Diary is found, a warning message will appear.
	 */
	private void showWarningIfNoDiaryFound(Calendar c) {
		warningMessageTxt.setVisibility(View.VISIBLE);
		String waringMessage;
		// The resource is a format string whose placeholder receives the display-formatted date.
		waringMessage = getResources().getString(R.string.scroll_calendar_msg_no_data_found);
		final DateFormat df = DateUtils.getDateForDisplay();
		warningMessageTxt.setText(String.format(waringMessage, df.format(c.getTime())));
	}

	private void hideWarningIfDiaryFound(Calendar c) {
		// INVISIBLE keeps the message's layout space.
		warningMessageTxt.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * This function is implemented to make the context Menu (Delete, Edit, Share) when long
	 * pressing a particular Diary.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.core_and_scroll_calendar_context_title);
		// Item ids: 1000 edit, 1001 delete, 1002 share; items appear in the order edit, share,
		// delete.
		menu.add(Menu.NONE, 1000, Menu.NONE, R.string.common_action_edit);

		menu.add(Menu.NONE, 1002, Menu.NONE, R.string.common_action_share);
		menu.add(Menu.NONE, 1001, Menu.NONE, R.string.common_action_delete);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row is resolved through the ListView using the long-pressed position from the menu
		// info.
		final Diary diary = (Diary) listViewDetail.getItemAtPosition(info.position);
		boolean result = true;
		switch (item.getItemId()) {
		case 1000: // edit
			DiaryUtils.editDiary(getContext(), diary);
			break;
		case 1001: // delete
			// Deletion waits for the confirmation dialog and removes the diary's whole group.
			makeAlertDiaryForDelete(diary.getGroupId()).show();
			break;
		case 1002: // share
			DiaryUtils.shareDiary(getContext(), diary, internalStorageManager);
			break;
		default:
			// Unknown ids fall through to the superclass.
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * The function aims to create a certain alert about when deleting a diary.
	 * @param groupId: the groupID of the diary to be removed.
	 */
	protected AlertDialog makeAlertDiaryForDelete(final String groupId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.core_and_scroll_calendar_alert_title_delete_diary);
		builder.setMessage(R.string.core_and_scroll_calendar_alert_msg_delete_diary);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After deleting the group, the reload notifies DELETE if the day is now empty and
				// ADD otherwise.
				DiaryUtils.deleteDiary(diaryBizLogic.findDiariesByGroupId(groupId));
				updateDayDetailList(currentCalendar, true);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing.
			}
		});

		return builder.create();
	}

    /**
	 * Moves the current day by the given number of days and reloads the Diary list of that day.
	 */
	public void updateDaysList(int i) {
		// Calendar.add rolls over month and year; the last day of a month plus one gives the first
		// of the next.
		currentCalendar.add(Calendar.DAY_OF_MONTH, i);	
		// Tells the host the new date in the DAY state.
		scrollCalendarShowDay.setCurrentDisplayingScreen(currentCalendar.get(Calendar.YEAR),
				currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH),
				ScrollCalendarMainActivity.DisplayingState.DAY);
		
		Calendar now = (Calendar) currentCalendar.clone();
		
		Calendar calendarFrom = new GregorianCalendar();
		Calendar calendarTo = new GregorianCalendar();
		calendarFrom.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendarTo.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		DiaryFilter diaryFilter = new AndFilter(new KeywordFilter(""), 
				new TimeSpanDiaryFilter(calendarFrom, calendarTo));
		// This path loads at most 30 diaries. countPushedReadMore and the footer are refreshed at
		// the end.
		diaries = diaryBizLogic.findAllGroupsOfDiaries(diaryFilter, DBUtils.Order.DESCEND, DEFAULT_VIEW_COUNT);
		if (diaries.isEmpty()) {
			showWarningIfNoDiaryFound(currentCalendar);
			scrollCalendarDayInterface.updateAdapter(
					currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
					currentCalendar.get(Calendar.DAY_OF_MONTH), ScrollCalendarMainActivity.DIARY_UPDATE_MODE.DELETE);
			
		} else {
			hideWarningIfDiaryFound(currentCalendar);
			scrollCalendarDayInterface.updateAdapter(
					currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
					currentCalendar.get(Calendar.DAY_OF_MONTH), ScrollCalendarMainActivity.DIARY_UPDATE_MODE.ADD);
		}
		// This adapter is replaced by the final updateDayDetailList call.
		dayAdapter = new DiaryArrayAdapter(getActivity(), R.layout.core_g_part_diary_list_item, diaries);
		dayAdapter.notifyDataSetChanged();
		listViewDetail.setAdapter(dayAdapter);
		dayAdapter.setListView(listViewDetail);
		listViewDetail.setClickable(false);
		listViewDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				final TextView diaryCountTxt = (TextView) getActivity().findViewById(R.id.diaryCountTxt);
				diaryCountTxt.setText(String.valueOf(DiaryBizLogic.getInstance()
						.countDiaries(DefaultDiaryFilter.INSTANCE)));
			}
		});
		// Paging and scroll are reset before the final reload, so a new day opens at the top with
		// one page.
		countPushedReadMore = 1;
		mPosition = 0;
		mPositionY = 0;
		// isChanged false avoids a second notification for the same day.
		updateDayDetailList(currentCalendar, false);
	}

	/**
	 * This method is for animating the scroll from the ListView to the previous or next object
	 *  negative: slide in from the left
	 *  otherwise: slide in from the right
	 * @param direction
	 */
	private void translateListView(int direction) {
		int xFrom, xTo;
		// Negative directions slide in from the left edge, others from the right; the slide goes
		// from one width off screen to 0 while fading from 0.5 to full, over 200 ms.
		if (direction < 0) {
			xFrom = -mWidth;
			xTo = 0;
		} else {
			xFrom = mWidth;
			xTo = 0;
		}

		TranslateAnimation anim = new TranslateAnimation(xFrom, xTo, 0, 0);
		AlphaAnimation alpha = new AlphaAnimation((float)0.5, (float)1);
		anim.setFillEnabled(true);
		// Without fill after, the list stays at its layout position when the animation ends.
		anim.setFillAfter(false);
		anim.setFillBefore(false);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.addAnimation(anim);
		set.setDuration(200);
		listViewDetail.startAnimation(set);
	}

	@Override
	public void jumpToNextDay() {
		// The new day's rows are loaded before the slide starts, so they are what slides in.
		updateAdapter(1);
		translateListView(1);
	}

	@Override
	public void jumpToPreviousDay() {
		updateAdapter(-1);
		translateListView(-1);
	}

	/**
	 * Jump to today with animation.
	 */
	@Override
	public void jumpToToday() { 
		        
		// Today at the current time; updateAdapter(0) then moves by zero days.
		currentCalendar = Calendar.getInstance();

		updateAdapter(0);
		// Today always slides in from the left.
		translateListView(-1);
		setDateHeader(currentCalendar);
	}

	/**
	 * Update the Adapter after day is changed
	 * @param order: the number of days to move from the current day (0 to stay)
	 */
	private void updateAdapter(int order) {

		// updateDaysList replaces dayAdapter, so the notify below acts on the new adapter.
		updateDaysList(order);
		dayAdapter.notifyDataSetChanged();		
		String date = getDateInLocalFormat();
		dateTxt.setText(date);
		setDateHeader(currentCalendar);
	}

	private String getDateInLocalFormat() {
		String date = "";
		// "kr" uses the "en" layout; a code matching no case leaves the string empty.
		switch (location){
		case "en":		// format: week, day month year
			// Sunday, the 5th, month index 2 and year Y give week[0] + ", 5 " + month[2] + " Y".
			date = week[currentCalendar.get(Calendar.DAY_OF_WEEK)-1] + ", " + currentCalendar.get(Calendar.DAY_OF_MONTH)
			+ " " + month[currentCalendar.get(Calendar.MONTH)] + " " + currentCalendar.get(Calendar.YEAR);
			break;
		case "jp":		// format: year年month月date日 (no week)
			// MONTH is zero-based, so index 0 prints as 1月.
			date = currentCalendar.get(Calendar.YEAR) +"年"+ (currentCalendar.get(Calendar.MONTH)+1)
			+"月"+ currentCalendar.get(Calendar.DAY_OF_MONTH) + "日";
			break;
		case "kr":		// currently use the same format as "en"
			date = week[currentCalendar.get(Calendar.DAY_OF_WEEK)-1] + ", " + currentCalendar.get(Calendar.DAY_OF_MONTH)
			+ " " + month[currentCalendar.get(Calendar.MONTH)] + " " + currentCalendar.get(Calendar.YEAR);
			break;
		}
		return date;
	}
	
	/** 
	 * Set the Date Header of the day view
	 */
	private void setDateHeader(Calendar c) {
		// The year label uses the simpleDateFormat field, which this class does not declare.
		yearTxt.setText(simpleDateFormat.format(c.getTime()));
		// Day number followed by the localized suffix.
		dayTxt.setText(String.valueOf(c.get(Calendar.DATE)) + daySuffix);
	}
		
	class ShowTagFrameListener implements View.OnClickListener {
		public void onClick(View v) {
			showTagFrameClick();
		}
	}
	
	class DismissWarningLayoutListener implements View.OnClickListener {

		public void onClick(View v) {
			dismissNoDiaryWarningLayout();
		}
	}
	
	public int getCurrentViewingDiaryPosition() {
		return currentViewingDiaryPosition;
	}

	public void saveCurrentViewingDiaryPosition() {
		// Stores the first visible row; setCurrentViewingDiaryPosition scrolls back to such a row.
		currentViewingDiaryPosition = listViewDetail.getFirstVisiblePosition();
	}

	public void setCurrentViewingDiaryPosition(int position) {
		listViewDetail.setSelection(position);
		currentViewingDiaryPosition = position;
	}
	
	/**
	 * set the interface
	 */
	public void setScrollCalendarDayInterface(ScrollCalendarDayInterface sc) {
		// Must be set before any day change, hide or data-changing reload.
		scrollCalendarDayInterface = sc;
	}
	
	public void setScrollCalendarShowDay(ScrollCalendarShowDay scrollCalendarShowDay){
		// Must be set before the warning is dismissed or the day changes.
		this.scrollCalendarShowDay = scrollCalendarShowDay;
	}
	
	/**
	 * Keep the current Position and Y Position of the diaries,
	 * so the list can be restored after "Load More" is pushed.
	 */
	private void memorizeScrollPosition() {
		
		// The reset applies to one click only, because the flag is cleared here.
		if(addFlg) {
			// Read more click at add
			mPosition = 0;
			mPositionY = 0;
			addFlg = false;
		} else {
			// click read more
			mPosition = listViewDetail.getFirstVisiblePosition();
			// On an empty list mPosition is already updated, but mPositionY keeps its old value.
			if (listViewDetail.getCount() == 0) {
				return;
			}
			// The first child's top is negative when it is partly scrolled off, so restoring it
			// keeps the exact pixel offset.
			final View v = listViewDetail.getChildAt(0);
			if (v == null) {
				mPositionY = 0;
			} else {
				mPositionY = v.getTop();
			}
		}
	}
	/**
	 * 30 rows per page, times the pages opened: 30, 60, 90 and so on.
	 */
	private int getViewingDiaryCount() {
		return DEFAULT_VIEW_COUNT * countPushedReadMore;
	}
	
}
