/*
 * Supplies the cells of a scrolling month grid for an Android list or grid view. Each position
 * maps through CalendarMathTools to a date or to a padding cell, and getView styles the cell by
 * weekday, Japanese holiday, the circled date and the highlighted week. initializeCalendarData
 * loads every diary date into a set of year_month_day keys, which getView uses to star days and
 * which addDiary and deleteDiary keep current. Once that set exists, each bound cell starts a
 * GetImageTask that looks up to two tag stickers off the UI thread and draws them only if the
 * cell's view is still bound to the same position. setCurrentWeekDate chooses the positions drawn
 * bold and underlined.
 */
package com.sydalor.momentdiary.scrollcalendar.monthview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.scrollcalendar.DayItem;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Integer-keyed HashMaps below would otherwise draw the lint suggestion to use SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class CalendarAdapter extends BaseAdapter {
	
	private Context context;
	
	private String[] monthName;
	/**
	 * First and last grid positions of the highlighted week, set by setCurrentWeekDate; getView
	 * bolds and underlines date cells between them, both ends included.
	 */
	private int currentNewDayStart;
	private int currentNewDayEnd;
	
	private CalendarMathTools calendarMathTools;
	/**
	 * Day index of today as returned by CalendarMathTools.dayIndex.
	 */
	private int currentDay;
	/**
	 * Year, zero-based month and day of the date drawn with the circle in getView; all three start
	 * at -1 and the constructor sets them to today.
	 */
	private int oldDay = -1;
	private int oldMonth = -1;
	private int oldYear = -1;
	
	private Calendar minHavingDataDate;
	private Calendar maxHavingDataDate;
	
	/**
	 * Keys in the getDateString format for days with at least one diary. It is null until
	 * initializeCalendarData runs, then a synchronized set, because GetImageTask reads it on a
	 * background thread while the UI thread may add or remove keys.
	 */
	private Set<String> diaryDays;
	private LayoutInflater inflater;
	private int backColor;
	private int color;
	private boolean[] isLoaded;
	/**
	 * Screen size in pixels, read once in the constructor; cell heights and stamp sizes are
	 * fractions of it.
	 */
	private int mHeight;
	private int mWidth;
	
	private Drawable grayDrawable;
	

	private boolean isResumed = true;
	private Map<Integer, DayItem> positionDay = new HashMap<Integer, DayItem>();
	private Map<Integer, Boolean> positionIsUpdated = new HashMap<Integer, Boolean>();
	/**
	 * Last view handed out for each position. Views are recycled, so one view can sit under
	 * several positions; GetImageTask checks ViewHolder.boundPosition before drawing into one.
	 */
	private Map<Integer, View> positionView = new HashMap<Integer, View>();
	@Inject private StickerBizLogic tagStickerBizLogic;
	
	public CalendarAdapter(final Context context, Calendar minDate, Calendar maxDate) {
		// Fills the @Inject field tagStickerBizLogic, which getStampList needs for sticker
		// lookups.
		Injection.inject(this, CalendarAdapter.class);
		this.context = context;
		calendarMathTools = new CalendarMathTools(minDate, maxDate);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		minHavingDataDate = Calendar.getInstance();
		minHavingDataDate.set(2012, 11, 30, 12, 12);
		maxHavingDataDate = Calendar.getInstance();
		maxHavingDataDate.set(2014, 7, 30, 12, 12);
		
		Display display = App.getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		
		monthName = context.getResources().getStringArray(R.array.month_array);
		/* get Date homeTimezone */
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		currentDay = calendarMathTools.dayIndex(now);
		
		// The circled date starts as today, with the zero-based month that Calendar uses.
		oldDay = calendarMathTools.getDay(currentDay);
		oldYear = calendarMathTools.getYear(currentDay);
		oldMonth = calendarMathTools.getMonth(currentDay);

		backColor = Color.WHITE;
		color = Color.RED;
	
		// One flag per day in CalendarMathTools' range; this class only stores the array for
		// callers.
		setIsLoaded(new boolean[calendarMathTools.noOfDays()]);
		grayDrawable = context.getResources().getDrawable(R.drawable.dump_image_middle_gray);
		
		// Highlights the week that contains today.
		setCurrentWeekDate(oldYear, oldMonth, oldDay);
	}
	
	/**
	 * Set to 1 by initializeCalendarData; getView starts stamp loading only once it is 1.
	 */
	private int isSetMark = 0;
	public int initializeCalendarData() {
		isResumed = true;
		
		// The query range runs six days past each end of the supported years, so the neighbouring
		// days of the first and last weeks are covered.
		Calendar from = Calendar.getInstance();
		Calendar to   = Calendar.getInstance();
		from.set(1901, 0, 1, 0, 0, 0); from.add(Calendar.DATE, -6);
		to.set(2100, 11, 31, 23, 59, 59); to.add(Calendar.DATE, 6);
		
		DiaryBizLogic blc = DiaryBizLogic.getInstance();
		List<Date> dates = blc.findDiariesUtc(new TimeSpanDiaryFilter(from, to),
				DBUtils.Order.NONE, -1);  
		
		// The set is replaced, so a key added by addDiary before a reload survives only if the
		// query returns that date again.
		diaryDays = Collections.synchronizedSet(new TreeSet<String>());
		int size = 0;
		if (dates==null) {
			diaryDays.add("");
		} else {
			size = dates.size();
			diaryDays.add("");
			if (size > 0) {
				for (Date date : dates) {
					// Each date is converted in the device's default time zone, so the key names
					// the local calendar day of that instant.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					String str = calendar.get(Calendar.YEAR)
							+ "_"
							+ (calendar.get(Calendar.MONTH))
							+ "_"
							+ calendar.get(Calendar.DAY_OF_MONTH);
					diaryDays.add(str);
				}
			} 
		}
		isSetMark = 1;
		// Returns the number of dates found, or 0 when the query gives null; the key count can be
		// smaller because diaries on the same day share one key.
		return size;
	}

	/**
	 * Positions follow CalendarMathTools' table, which gives each month 7 extra cells, so the grid
	 * needs every position up to 31 December 2100, not one cell per day.
	 */
	@Override
	public int getCount() {
		Calendar lastDay = Calendar.getInstance();
		lastDay.set(2100, 11, 31);
		return calendarMathTools.newGetPositionFromCaledar(lastDay) + 1;
	}

	@Override
	public Object getItem(int id) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.scroll_calendar_list_month_cell, null);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.dateTextView);
			viewHolder.extra = (TextView) convertView.findViewById(R.id.extraTextView);
			viewHolder.mark = (TextView) convertView.findViewById(R.id.markTextView);
			viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			viewHolder.currentMark = (ImageView) convertView.findViewById(R.id.currentMark);
			viewHolder.calendarCellHead = (LinearLayout) convertView.findViewById(R.id.textContainer);
			viewHolder.calendarCellBody = (LinearLayout) convertView.findViewById(R.id.calendar_cell_body);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A null cell is padding. The padding cell whose next position holds a date shows the name
		// of the month starting there, using the zero-based month as the index into month_array.
		Calendar cell = calendarMathTools.newGetCalendarFromPosition(position);
		if (cell == null) {
			Calendar nextCell = calendarMathTools.newGetCalendarFromPosition(position+1);
			if (nextCell != null) {
				viewHolder.mark.setText(monthName[nextCell.get(Calendar.MONTH)]);
				viewHolder.dateView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
				float[] hsv = new float[3];
		        Color.colorToHSV(backColor, hsv);
	            // hsv[2] is the brightness of the background; below 0.6 the text takes the lighter
	            // color so it stays readable, otherwise the darker one.
	            if(hsv[2] < 0.6) {
	            	viewHolder.dateView.setTextColor(convertView.getResources().getColor(R.color.color_lighter));
	            	viewHolder.mark.setTextColor(convertView.getResources().getColor(R.color.color_lighter));
	            } else {
	            	viewHolder.dateView.setTextColor(convertView.getResources().getColor(R.color.color_darker));
	            	viewHolder.mark.setTextColor(convertView.getResources().getColor(R.color.color_darker));
	            }
			} else {
				viewHolder.mark.setText("");
			}
			viewHolder.extra.setText("");
			viewHolder.dateView.setText("");
			viewHolder.dateView.setBackgroundResource(android.R.color.transparent);
		} else {
			viewHolder.mark.setText("");
			viewHolder.dateView.setText(String.valueOf(cell.get(Calendar.DATE)));
			viewHolder.dateView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			// The circled date takes precedence over weekday and holiday coloring.
			if (cell.get(Calendar.DATE) == oldDay && cell.get(Calendar.MONTH) == oldMonth
					&& cell.get(Calendar.YEAR) == oldYear) {
				viewHolder.dateView.setTextColor(Color.WHITE);
				viewHolder.dateView.setBackgroundResource(R.drawable.scroll_calendar_circle);
			} else {
				// Column 0 is drawn red, like holidays, and column 6 blue; this relies on every
				// grid row starting at a position that is a multiple of 7.
				if (position % 7 == 0 || isJapaneseHoliday(cell, true)) {
					viewHolder.dateView.setTextColor(Color.RED);
				} else if (position % 7 == 6) {
					viewHolder.dateView.setTextColor(Color.BLUE);
				} else {
					float[] hsv = new float[3];
			        Color.colorToHSV(backColor, hsv);
		            if(hsv[2] < 0.6) {
		            	viewHolder.dateView.setTextColor(convertView.getResources().getColor(R.color.color_lighter));
		            } else {
		            	viewHolder.dateView.setTextColor(convertView.getResources().getColor(R.color.color_darker));
		            }
				}
				viewHolder.dateView.setBackgroundResource(android.R.color.transparent);
			}
			
			if (diaryDays != null && cell != null) {
				// The star is set or cleared on every bind, so a recycled view never keeps the
				// star of its earlier position.
				if (diaryDays.contains(getDateString(cell))) {
					viewHolder.extra.setText("★");
					viewHolder.extra.setTextColor(Color.GRAY);
				} else {
					viewHolder.extra.setText("");
				}
			}
		}
		// Only date cells inside the highlighted week get bold, underlined text; all other cells
		// have both reset, because the view may be recycled.
		if (cell != null && currentNewDayStart <= position && position <= currentNewDayEnd) {
			AlphaAnimation alpha = new AlphaAnimation(2F, 2F);
			alpha.setDuration(0); 
			alpha.setFillAfter(true); 
			convertView.startAnimation(alpha);
			viewHolder.dateView.setTypeface(null, Typeface.BOLD);
			viewHolder.dateView.setPaintFlags(viewHolder.dateView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			viewHolder.dateView.setTypeface(null, Typeface.NORMAL);
			viewHolder.dateView.setPaintFlags(viewHolder.dateView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		
		// Minimum height is a tenth of the screen height; for example, 1280 px gives 128 px.
		convertView.setMinimumHeight(mHeight / 10);
		
		LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, 
		        LinearLayout.LayoutParams.MATCH_PARENT);
		
		_params.setMargins(1, 1, 1, 1);
		
		viewHolder.calendarCellBody.setLayoutParams(_params);
		viewHolder.calendarCellBody.setMinimumHeight(mHeight / 10);
		viewHolder.calendarCellBody.setBackgroundColor(backColor);
		
		positionView.put(position, convertView);
		// Recorded so that a GetImageTask started for an earlier position of this recycled view
		// will not draw into it.
		viewHolder.boundPosition = position;
		// Stamp loading waits until initializeCalendarData has filled diaryDays, because getStampList reads that
		// set without a null check.
		if (isSetMark == 1) {
			GetImageTask getImageTask = new GetImageTask();
			getImageTask.execute(position);
		}
		
		return convertView;
	}

	/**
	 * Returns the last view bound at this position, or null; that view may since have been rebound
	 * to another position.
	 */
	public View getPositionView(int targetPosition) {
		return positionView.get(targetPosition);
	}
	
	public DayItem getPositionDay(int targetPosition) {
		return positionDay.get(targetPosition);
	}
	
	
	public Boolean getPositionIsUpdated(int targetPosition) {
		return positionIsUpdated.get(targetPosition);
	}
	
	public int getOldMonth() {
		return oldMonth;
	}

	/**
	 * A new circled month or year shows only when cells are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setOldMonth(int oldMonth) {
		this.oldMonth = oldMonth;
	}

	public int getOldYear() {
		return oldYear;
	}

	public void setOldYear(int oldYear) {
		this.oldYear = oldYear;
	}

	public int getBackColor() {
		return backColor;
	}

	/**
	 * getView reads this for each cell body and to pick lighter or darker text, so cells must be
	 * rebound to show a change.
	 */
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * This key format must match the one built in initializeCalendarData and the strings passed to addDiary and
	 * deleteDiary: year_month_day, with a zero-based month and no padding. For example, 5 January
	 * 2014 becomes "2014_0_5".
	 */
	private String getDateString(Calendar temp) {
		return (temp.get(Calendar.YEAR) + "_" + temp.get(Calendar.MONTH) + "_" + temp.get(Calendar.DAY_OF_MONTH));
	}

	public boolean isResumed() {
		return isResumed;
	}

	public void setResumed(boolean isResumed) {
		this.isResumed = isResumed;
	}

	/**
	 * Both stamp views are sized square at a sixteenth of the screen width, e.g. 45 px on a 720 px
	 * screen. One stamp shows in the first view with the second hidden; null or empty hides both;
	 * with more entries only the first two are shown.
	 */
	private void setStampsToView(List<Drawable> result, View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				mWidth / 16, mWidth / 16);

		if (result != null && !result.isEmpty()) {
			if (result.size() == 1) {
				viewHolder.imageView1.setLayoutParams(param);
				viewHolder.imageView2.setLayoutParams(param);
				viewHolder.imageView1.setImageDrawable(result.get(0));
				viewHolder.imageView2.setImageDrawable(grayDrawable);
				viewHolder.imageView1.setVisibility(View.VISIBLE);
				viewHolder.imageView2.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imageView1.setLayoutParams(param);
				viewHolder.imageView2.setLayoutParams(param);
				viewHolder.imageView1.setImageDrawable(result.get(0));
				viewHolder.imageView2.setImageDrawable(result.get(1));
				viewHolder.imageView1.setVisibility(View.VISIBLE);
				viewHolder.imageView2.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.imageView1.setLayoutParams(param);
			viewHolder.imageView2.setLayoutParams(param);
			viewHolder.imageView1.setImageDrawable(grayDrawable);
			viewHolder.imageView2.setImageDrawable(grayDrawable);
			viewHolder.imageView1.setVisibility(View.INVISIBLE);
			viewHolder.imageView2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns null for padding cells, days without a diary key, or a null diary list. Otherwise it
	 * returns a list of drawables for the day's diaries in order, which may be empty.
	 */
	private List<Drawable> getStampList(int position) {
		List<Drawable> result = null;
		Calendar cell = calendarMathTools.newGetCalendarFromPosition(position);
		
		if (cell == null) {
			return null;
		} else if (diaryDays.contains(getDateString(cell))) {
			
			DayItem day = new DayItem(cell.get(Calendar.YEAR), cell.get(Calendar.MONTH), cell.get(Calendar.DAY_OF_MONTH));
			List<Diary> listDiaries = day.getDiaries();
			
			int numberOfImages = 0;
			int noOfRecords;
			if (listDiaries == null) {
				return null;
			} else {
				noOfRecords = listDiaries.size();
			}
			result = new ArrayList<Drawable>();
			for (int i = 0; i < noOfRecords; i++) {

				// At most two stickers are counted. Tag icons without a sticker are not counted,
				// so the list can hold more than two entries.
				if (numberOfImages == 2)
					break;

				if (listDiaries.size() >= i + 1) {
					Diary diary = listDiaries.get(i);
					
					boolean isTag = false;
					Pattern pattern = TagUtility.TAG_REGEXP;
					Matcher matcher = pattern.matcher(diary.getDiaryTxt());
					Sticker sticker = null;
					// Scans one diary's tags in order and stops at the first tag that has a
					// sticker; sticker stays null if none does.
					while (matcher.find()) {
						isTag = true;
						String tag = matcher.group();
						sticker = tagStickerBizLogic.findItem(tag);
						if (sticker != null){
							break;
						}
					}
			        // Diaries with no tag add nothing. For example, diaries with no tag, an
			        // unmatched tag and a matched tag give the tag icon followed by the sticker.
			        if (isTag) {
						if (sticker != null) {
							result.add(tagStickerBizLogic.getStickerDrawable(sticker));
							numberOfImages++;
						} else {
							result.add(context.getResources().getDrawable(R.drawable.btn_tag));
						}
			        }
				}
			}
			return result;
		}
		return null;
	}

	class StampView {
		List<Drawable> listStamp;
		int position;
	}

	class GetImageTask extends AsyncTask<Integer, List<Drawable>, List<Drawable>> {
		private int position;
		@Override
		protected List<Drawable> doInBackground(Integer... params) {
			// Runs on a background thread, so getStampList's diary and sticker lookups stay off
			// the UI thread.
			position = params[0];
			return getStampList(position);
		}
		@Override
		protected void onPostExecute(List<Drawable> result) {
			// If the view was rebound to another position while the task ran, the result is
			// dropped.
			View view = positionView.get(position);
			if (view != null && ((ViewHolder) view.getTag()).boundPosition == position) {
				setStampsToView(result, view);
			}
			super.onPostExecute(result);
		}
	}

	public class ViewHolder {
		LinearLayout calendarCellHead;
		LinearLayout calendarCellBody;
		TextView extra;
		ImageView imageView1;
		ImageView imageView2;
		TextView dateView;
		TextView mark;
		ImageView currentMark;
		/**
		 * -1 until getView binds the view to a position.
		 */
		int boundPosition = -1;
	}
	
	/**
	 * diaryDays is null until initializeCalendarData has run, so call it first. The key must use the
	 * getDateString format.
	 */
	public void addDiary(String diary) {
		// A new key stars the day and allows stamp loading the next time its cell is bound.
		diaryDays.add(diary);
	}

	/**
	 * After removal, the next bind clears the star and getStampList returns null, which hides both
	 * stamps.
	 */
	public void deleteDiary(String diary) {
		diaryDays.remove(diary);
	}
	
	/**
	 * Returns false unless the default locale is Locale.JAPAN. Month is made one-based, and week
	 * is the occurrence of the weekday within the month: days 1 to 7 give 1 and days 8 to 14 give
	 * 2. dayOfWeek follows Calendar, where 2 is Monday.
	 */
	private boolean isJapaneseHoliday(Calendar cell, boolean isFirstCall) {
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			int year = cell.get(Calendar.YEAR);
			int month = cell.get(Calendar.MONTH) + 1;
			int day = cell.get(Calendar.DATE);
			int week = (day - 1) / 7 + 1;
			int dayOfWeek = cell.get(Calendar.DAY_OF_WEEK);
			if (month == 1 && day == 1)  // 元日
				return true;
			if (month == 1 && week == 2 && dayOfWeek == 2) // 成人の日
				return true;
			if (month == 2 && day == 11) // 建国記念の日
				return true;
			if (month == 3) { // 春分の日
				// With year - 1900 = 120, value is 21.4471 + 29.08524 - 30 = 20.53, so day 20 of
				// March matches.
				double value = 21.4471 + 0.242377 * (year - 1900) - Math.floor((year - 1900)/ 4D);
				if (day == (int)Math.floor(value)) return true;
			}
			if (month == 4 && day == 29) // みどりの日
				return true;
			if (month == 5) {
				if (day == 3 || day == 4 || day == 5) // 憲法記念、みどりの日、こどもの日
					return true;
				if (day == 6 && (dayOfWeek == 3 || dayOfWeek == 4)) // 振替休日
					return true;
			}
			if (month == 7 && week == 3 && dayOfWeek == 2) // 海の日
				return true;
			if (month == 9) {
				if (week == 3 && dayOfWeek ==2) // 敬老の日
					return true;
				double value = 23.8896 + 0.242032 * (year - 1900) - Math.floor((year - 1900) / 4D);
				if (day == (int)Math.floor(value)) return true; // 秋分の日
			}
			if (month == 10 && week == 2 && dayOfWeek == 2) // 体育の日
				return true;
			if (month == 11 && (day == 3 || day == 23)) // 文化の日、勤労感謝の日
				return true;
			if (month == 12 && day == 23) // 天皇誕生日
				return true;
			
			// A Monday after a holiday is itself a holiday. The nested call passes false, so it
			// skips the check for a day between two holidays and the recursion stays shallow.
			Calendar yesterday = Calendar.getInstance();
			yesterday.set(cell.get(Calendar.YEAR), cell.get(Calendar.MONTH), cell.get(Calendar.DATE));
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			if (dayOfWeek == 2 && isJapaneseHoliday(yesterday, false)) // 振替休日
				return true;

			Calendar tomorrow = Calendar.getInstance();
			tomorrow.set(cell.get(Calendar.YEAR), cell.get(Calendar.MONTH), cell.get(Calendar.DATE));
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			// This check runs only on the outer call. Without isFirstCall, the checks for
			// yesterday and tomorrow would call each other without end.
			if (isFirstCall && isJapaneseHoliday(yesterday, false) && isJapaneseHoliday(tomorrow, false)) // 国民の休日
				return true;
		}
		return false;
	}
	
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the date first moves back to the
     * Sunday of its week. A Wednesday (4) moves back 3 days, and 6 days on from there is Saturday.
     * The range is in positions, so padding cells between two months inside that week fall within
     * it; getView leaves them unstyled because their cell is null.
     */
    public void setCurrentWeekDate(int year,int month,int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_WEEK) + 1);
		currentNewDayStart = calendarMathTools.newGetPositionFromCaledar(c);
		c.add(Calendar.DAY_OF_MONTH, 6);
		currentNewDayEnd = calendarMathTools.newGetPositionFromCaledar(c);
    }

	public boolean[] getIsLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean[] isLoaded) {
		this.isLoaded = isLoaded;
	}
}
