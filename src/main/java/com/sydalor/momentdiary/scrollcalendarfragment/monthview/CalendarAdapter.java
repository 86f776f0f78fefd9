/*
 * Binds a scrolling month-grid calendar to list cells. Each adapter position maps through
 * CalendarMathTools to a day, a month-title slot or an empty slot, and getView fills the cell from
 * a CellDisplayItem cached for that position. A set of year_month_day keys decides the diary star
 * and whether sticker images are looked up. initializeCalendarData or setCellList fills that set,
 * and addDiary and deleteDiary change it. Sticker bitmaps are built off the UI thread by
 * StickerLoader on a four-thread pool, delayed 100 ms by a single-thread scheduler, and then
 * applied on the UI thread only if the cell view is still bound to the same position. getView
 * loads no stickers until a key set is present, because only then is isDiaryDataCollected true.
 */
package com.sydalor.momentdiary.scrollcalendarfragment.monthview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.scrollcalendarfragment.DayItem;
import com.sydalor.momentdiary.shop.ImageCache;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.utils.CalendarUtil;
import com.sydalor.momentdiary.utils.StickerUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CalendarAdapter extends BaseAdapter {
    private CalendarMathTools calendarMathTools;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Screen size in pixels, filled once in the constructor; sticker sizes and the cell minimum
     * height (size.y/10) are derived from it.
     */
    private Point size = new Point();
    /**
     * layoutParams is the full sticker size, used by the first two slots when at most two stickers
     * show; halfLayoutParams is used by all slots when four show.
     */
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout.LayoutParams halfLayoutParams;
    private int currentDate = -1;
    private String[] monthName;
    /**
     * Positions of today's cell and of the Sunday and Saturday of the current week; the last two
     * bound an inclusive range whose dates are drawn bold and underlined.
     */
    private int currentDayCellPosition;
    private int currentStartDateCellPosition;
    private int currentEndDateCellPosition;
    private int textColor;
    /**
     * Last view bound for each position; the sticker loader finds views here, and the ViewHolder's
     * boundPosition tells whether that view has since been reused for another position.
     */
    private Map<Integer, View> positionView = new HashMap<Integer, View>();
    /**
     * Display data cached per position so each cell is computed once; concurrent because worker
     * threads in getStampList read and write entries while the UI thread does too.
     */
    private Map<Integer, CellDisplayItem> cellDisplayItemMap = new ConcurrentHashMap<Integer, CellDisplayItem>();
    /**
     * Days with at least one diary, keyed as year_month_day with Calendar's zero-based month, so
     * day 3 of the first month of year Y is "Y_0_3".
     */
    private Set<String> listOfDaysHavingDiary;
    private LinearLayout.LayoutParams cellLayoutParams;
    /**
     * service runs StickerLoader jobs on four threads; displayService delays each result by 100 ms
     * before it is posted to the UI thread.
     */
    private ExecutorService service;
    private ScheduledExecutorService displayService;

    @Inject private ImageCache imageCache;
    @Inject private StickerBizLogic tagStickerBizLogic;

    /**
     * Stays false until a key set is present; until then getView leaves the sticker views
     * untouched and queues no loads.
     */
    private boolean isDiaryDataCollected = false;
    private int mHeight;
    private int mWidth;
    private int currentMonth = -1;

    public class ViewHolder {
        TextView dateView;
        TextView extra;
        TextView monthTxt;
        ImageView stickerView1;
        ImageView stickerView2;
        ImageView stickerView3;
        ImageView stickerView4;
        ImageView currentMark;
        LinearLayout calendarCellHead;
        LinearLayout calendarCellBody;
        View divider;
        int boundPosition;
    }


    /**
     * With currentDate and currentMonth, the day, month and year read from today's cell;
     * getCellType compares every cell to them to pick TODAY.
     */
    private int currentYear = -1;
    /**
     * Colours from preferences, read once; backgroundAlpha becomes the alpha byte of the cell
     * body's unpressed colour.
     */
    private int dividerColor;
    private int backgroundAlpha;


    /**
     * Injection runs first so imageCache and tagStickerBizLogic are set before any sticker load
     * uses them. Today's position is found from the clock, and its day, month and year are then
     * read back from that position.
     */
    public CalendarAdapter(Context context, Calendar startCal, Calendar endCal) {
        Injection.inject(this, CalendarAdapter.class);
        this.context = context;
        this.calendarMathTools = new CalendarMathTools(startCal, endCal);
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        Display display = App.getDisplay();
        // Display.getSize needs API 13; older devices read width and height separately.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        // Example: a 1080 px wide portrait screen gives 67 px full stickers (1080/16) and 49 px
        // half stickers (1080/22).
        layoutParams = new FrameLayout.LayoutParams(size.x / 16, size.x / 16);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        halfLayoutParams = new FrameLayout.LayoutParams(size.x / 22, size.x / 22);
        // In landscape the half size is width/32 instead, e.g. a 1920 px wide screen gives 60 px.
        if (size.x > size.y) {
            halfLayoutParams.width = size.x / 32;
            halfLayoutParams.height = size.x / 32;
        }
        halfLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textColor = Preferences.getInstance().getScrollCalendarFontColor();
        dividerColor = Preferences.getInstance().getScrollCalndarCellDividerColor();
        backgroundAlpha = Preferences.getInstance().getScrollCalendarBackAlpha();
        monthName = context.getResources().getStringArray(R.array.month_array);
        currentDayCellPosition = calendarMathTools.dayIndex(Calendar.getInstance());
        currentDate = calendarMathTools.getDay(currentDayCellPosition);
        currentMonth = calendarMathTools.getMonth(currentDayCellPosition);
        currentYear = calendarMathTools.getYear(currentDayCellPosition);
        // Marks the week containing today, from its Sunday to its Saturday.
        setCurrentWeekDate(currentYear, currentMonth, currentDate);
        cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        service = Executors.newFixedThreadPool(4);
        displayService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Queries diary dates over a fixed span widened by six days at each end and rebuilds the key
     * set from them. Returns the number of dates the query gave, which can exceed the number of
     * distinct keys when several diaries share a day; a null result returns 0 and adds no day
     * keys. The set is synchronized because worker threads read it in getStampList.
     */
    public int initializeCalendarData() {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.set(1901, 0, 1, 0, 0, 0);
        startCal.add(Calendar.DAY_OF_MONTH, -6);
        endCal.set(2100, 11, 31, 23, 59, 59);
        endCal.add(Calendar.DAY_OF_MONTH, 6);

        List<Date> calendarsList = DiaryBizLogic.getInstance().findDiariesUtc(
                new TimeSpanDiaryFilter(startCal, endCal), DBUtils.Order.NONE, -1);

        listOfDaysHavingDiary = Collections.synchronizedSet(new TreeSet<String>());
        if (calendarsList == null) {
            listOfDaysHavingDiary.add("");
            isDiaryDataCollected = true;
            return 0;
        }

        int count = calendarsList.size();
        listOfDaysHavingDiary.add("");
        if (count > 0) {
            for (Date date : calendarsList) {
                // Each date is converted in the default time zone, so the key names the local
                // calendar day of that instant.
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(date);
                String key = dateCal.get(Calendar.YEAR) + "_" + dateCal.get(Calendar.MONTH)
                        + "_" + dateCal.get(Calendar.DAY_OF_MONTH);
                listOfDaysHavingDiary.add(key);
            }
        }

        // Set last, once every key is in, so getView starts queueing sticker loads only after the
        // set is complete.
        isDiaryDataCollected = true;
        return count;
    }

    /**
     * Replaces the key set with one built elsewhere and enables sticker loading. The set is used
     * as given, is read from worker threads, and must use the same key format as getDateString.
     */
    public void setCellList (Set<String> calendarSet) {
        this.listOfDaysHavingDiary = calendarSet;
        isDiaryDataCollected = true;
    }

    @Override
    public int getCount() {
        // Positions run from 0 to noOfDays()-1; a position for which CalendarMathTools returns no
        // calendar becomes a title or empty slot.
        return calendarMathTools.noOfDays();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Binds a cell. It resolves the type, reuses or builds the cached CellDisplayItem, resets
     * shared styling, and then either shows cached stickers or clears the sticker views and queues
     * a background load. Properties are set on every bind because a recycled view carries the
     * previous position's state.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.scroll_calendar_list_month_cell, null);
            holder.dateView = (TextView) view.findViewById(R.id.dateTextView);
            holder.extra = (TextView) view.findViewById(R.id.extraTextView);
            holder.monthTxt = (TextView) view.findViewById(R.id.monthTxt);
            holder.stickerView1 = (ImageView) view.findViewById(R.id.imageView1);
            holder.stickerView2 = (ImageView) view.findViewById(R.id.imageView2);
            holder.stickerView3 = (ImageView) view.findViewById(R.id.imageView3);
            holder.stickerView4 = (ImageView) view.findViewById(R.id.imageView4);
            holder.currentMark = (ImageView) view.findViewById(R.id.currentMark);
            holder.calendarCellHead = (LinearLayout) view.findViewById(R.id.textContainer);
            holder.calendarCellBody = (LinearLayout) view.findViewById(R.id.calendar_cell_body);
            holder.divider = view.findViewById(R.id.cellDivider);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Calendar cal = calendarMathTools.newGetCalendarFromPosition(position);
        CellType cellType = getCellType(position);
        CellDisplayItem cellItem;
        // A cache hit keeps the type, colours and star from when the item was first built; later
        // changes to the key set do not reach positions already cached.
        if (cellDisplayItemMap.containsKey(position)) {
            cellItem = cellDisplayItemMap.get(position);
        } else {
            cellItem = getDisplayItemData(cellType, cal, position);
            cellDisplayItemMap.put(position, cellItem);
        }

        view.setMinimumHeight(size.y/10);
        holder.calendarCellBody.setLayoutParams(cellLayoutParams);
        holder.calendarCellBody.setMinimumHeight(size.y/10);
        holder.calendarCellBody.setBackground(createSelectorColorDrawable(backgroundAlpha));
        holder.divider.setBackgroundColor(dividerColor);
        holder.dateView.setText(cellItem.dayOfMonth);
        holder.dateView.setTextColor(cellItem.textColor);
        holder.dateView.setBackgroundResource(cellItem.backgroundResource);
        holder.extra.setText(cellItem.havingDiaryMark);
        holder.monthTxt.setText(cellItem.monthTitle);
        holder.monthTxt.setTextColor(cellItem.textColor);
        // Recomputed on every bind from the current week range, so a later setCurrentWeekDate
        // shows on the next bind.
        setFontToCurrentWeek(position, cal, holder);
        // Stickers 1 and 2 are reset to full size on every bind; only the four-sticker branch
        // below halves them.
        holder.stickerView1.setLayoutParams(layoutParams);
        holder.stickerView2.setLayoutParams(layoutParams);
        holder.stickerView3.setLayoutParams(halfLayoutParams);
        holder.stickerView4.setLayoutParams(halfLayoutParams);
        holder.monthTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        // Recorded before any load is queued so the loader finds this view; boundPosition lets it
        // detect that the view was reused.
        positionView.put(position, view);
        holder.boundPosition = position;

        if (isDiaryDataCollected) {
            if (cellItem.isBitmapLoaded && cellItem.bitmaps != null) {
                if (cellItem.bitmaps != null) {
                    // A filled third slot switches all four slots to half size; otherwise only the
                    // first two slots show, at full size.
                    if (cellItem.bitmaps[2] != null) {
                        holder.stickerView1.setLayoutParams(halfLayoutParams);
                        holder.stickerView2.setLayoutParams(halfLayoutParams);
                        holder.stickerView3.setVisibility(ImageView.VISIBLE);
                        holder.stickerView4.setVisibility(ImageView.VISIBLE);
                        holder.stickerView1.setImageBitmap(cellItem.bitmaps[0]);
                        holder.stickerView2.setImageBitmap(cellItem.bitmaps[1]);
                        holder.stickerView3.setImageBitmap(cellItem.bitmaps[2]);
                        holder.stickerView4.setImageBitmap(cellItem.bitmaps[3]);
                    } else {
                        holder.stickerView1.setImageBitmap(cellItem.bitmaps[0]);
                        holder.stickerView2.setImageBitmap(cellItem.bitmaps[1]);
                        holder.stickerView3.setImageBitmap(null);
                        holder.stickerView4.setImageBitmap(null);
                    }
                } else {
                    holder.stickerView1.setImageBitmap(null);
                    holder.stickerView2.setImageBitmap(null);
                    holder.stickerView3.setImageBitmap(null);
                    holder.stickerView4.setImageBitmap(null);
                }
            } else {
                // Clearing first keeps a recycled view from showing another day's stickers while
                // this position's load runs.
                holder.stickerView1.setImageBitmap(null);
                holder.stickerView2.setImageBitmap(null);
                holder.stickerView3.setImageBitmap(null);
                holder.stickerView4.setImageBitmap(null);
                queueJob(position);
            }
        }

        return view;
    }

    /**
     * Dates are bold and underlined for positions inside the inclusive current-week range; slots
     * with no calendar stay plain. LINEAR_TEXT_FLAG is set in both cases, so the underline is the
     * only difference in paint flags.
     */
    private void setFontToCurrentWeek (int position, Calendar cal, ViewHolder holder) {
        boolean isCurrentWeek;
        if (cal == null || (currentStartDateCellPosition > position || position > currentEndDateCellPosition)) {
            isCurrentWeek = false;
        } else {
            isCurrentWeek = true;
        }
        int currentWeekFlag = isCurrentWeek ? Typeface.BOLD : Typeface.NORMAL;
        int paintFlag = isCurrentWeek ? Paint.UNDERLINE_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG : Paint.LINEAR_TEXT_FLAG;
        holder.dateView.setTypeface(null, currentWeekFlag);
        holder.dateView.setPaintFlags(paintFlag);
    }

    /**
     * Builds the cached look of one cell. The star appears only when the day's key is in the key
     * set. Day cells show the day number, coloured by type: white on the circle drawable for
     * today, red for Sundays and holidays, blue for Saturdays, and the preference colour
     * otherwise.
     */
    private CellDisplayItem getDisplayItemData(CellType cellType, Calendar cal, int position) {
        CellDisplayItem cellDisplayItem = new CellDisplayItem();

        cellDisplayItem.isCurrentWeek = cal != null && (currentStartDateCellPosition <= position && position <= currentEndDateCellPosition);

        cellDisplayItem.dateViewTypeFace = cellDisplayItem.isCurrentWeek ? Typeface.BOLD : Typeface.NORMAL;
        cellDisplayItem.dateViewPaintFlags = cellDisplayItem.isCurrentWeek ? Paint.UNDERLINE_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG : Paint.LINEAR_TEXT_FLAG;
        cellDisplayItem.havingDiaryMark = listOfDaysHavingDiary != null && cal != null
                                    && listOfDaysHavingDiary.contains(getDateString(cal)) ? "\u2605" : "";
        cellDisplayItem.backgroundResource = android.R.color.transparent;
        cellDisplayItem.textColor = textColor;
        switch (cellType) {
            case EMPTY:
                cellDisplayItem.dayOfMonth = "";
                cellDisplayItem.monthTitle = "";
                break;
            case MONTH_TITLE:
                cellDisplayItem.dayOfMonth = "";
                // getCellType makes a slot a title only when the next position is a day, so the
                // month name is taken from that next day's month.
                Calendar nextFirstDay = calendarMathTools.newGetCalendarFromPosition(position + 1);
                cellDisplayItem.monthTitle = monthName[nextFirstDay.get(Calendar.MONTH)];
                break;
            case TODAY:
                cellDisplayItem.dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                cellDisplayItem.monthTitle = "";
                cellDisplayItem.textColor = Color.WHITE;
                cellDisplayItem.backgroundResource = R.drawable.scroll_calendar_circle;
                break;
            case HOLIDAY:
                cellDisplayItem.dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                cellDisplayItem.monthTitle = "";
                cellDisplayItem.textColor = Color.RED;
                break;
            case SUNDAY:
                cellDisplayItem.dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                cellDisplayItem.monthTitle = "";
                cellDisplayItem.textColor = Color.RED;
                break;
            case SATURDAY:
                cellDisplayItem.dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                cellDisplayItem.monthTitle = "";
                cellDisplayItem.textColor = Color.BLUE;
                break;
            case NORMAL:
                cellDisplayItem.dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                cellDisplayItem.monthTitle = "";
                break;
        }
        return cellDisplayItem;
    }

    /**
     * The unpressed state shows white with the given alpha, e.g. alpha 128 gives 0x80FFFFFF; the
     * pressed state shows the translucent gray colour resource. StateListDrawable uses the first
     * state set that matches, so the order of the addState calls decides the result.
     */
    private StateListDrawable createSelectorColorDrawable(int alpha) {
        StateListDrawable selectorDrawable = new StateListDrawable();

        ColorDrawable pressed = new ColorDrawable((alpha << 24) | 0xffffff);
        selectorDrawable.addState(new int[]{-android.R.attr.state_pressed}, pressed);
        ColorDrawable defaultColor = new ColorDrawable(context.getResources().getColor(R.color.color_transparent_gray));
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, defaultColor);
        ColorDrawable focused = new ColorDrawable(context.getResources().getColor(R.color.color_transparent_gray));
        selectorDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
        return selectorDrawable;
    }

    /**
     * Same key format as initializeCalendarData builds; returns null for slots with no calendar,
     * and callers check the calendar before looking up a key.
     */
    private String getDateString (Calendar cal) {
        if (cal == null) {
            return null;
        }
        return cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.MONTH) + "_" + cal.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Runs on a worker thread. Fills up to four slots, in diary order, with one bitmap for each
     * diary whose text carries a tag: the parsed sticker's bitmap, or the default tag image when
     * parseSticker finds a tag but no sticker. Untagged diaries take no slot. The result is stored
     * in the cached item and marks it loaded, so later binds use it directly; with no cached item
     * it is only returned.
     */
    private Bitmap[] getStampList(int position) {
        final Calendar cal = calendarMathTools.newGetCalendarFromPosition(position);
        final Bitmap[] bitmaps = new Bitmap[4];
        bitmaps[0] = null;
        bitmaps[1] = null;
        bitmaps[2] = null;
        bitmaps[3] = null;
        if (cal == null) {
            return bitmaps;
        }
        // Days without a key skip the diary lookup and return four empty slots.
        if (listOfDaysHavingDiary.contains(getDateString(cal))) {
            DayItem currentDate = new DayItem(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            List<Diary> diariesList = currentDate.getDiaries();
            if (diariesList == null) {
                return  bitmaps;
            }
            int loopCount = diariesList.size();
            int index = 0;
            // Stops once four slots are filled; e.g. six tagged diaries fill slots 0 to 3 and the
            // last two are not read.
            for (int i = 0; i < loopCount && index != 4; i++) {
                Diary diary = diariesList.get(i);
                StickerUtil.HasTag hasTag = new StickerUtil.HasTag();
                Sticker sticker = StickerUtil.parseSticker(diary.getDiaryTxt(), hasTag);

                if (hasTag.value) {
                    if (sticker != null) {
                        bitmaps[index++] = tagStickerBizLogic.getStickerBitmap(sticker);
                    } else {
                        bitmaps[index++] = imageCache.getImage(ImageCache.MOMENTDIARY_TAG);
                    }
                }
            }
        }
        CellDisplayItem displayItem = cellDisplayItemMap.get(position);
        if (displayItem != null) {
            displayItem.bitmaps = bitmaps;
            displayItem.isBitmapLoaded = true;
            cellDisplayItemMap.put(position, displayItem);
        }
        return bitmaps;
    }

    /**
     * The key must match getDateString's format. Only the key set changes; a CellDisplayItem
     * already cached for that day keeps its earlier star and stickers.
     */
    public void addDiary(String key) {
        listOfDaysHavingDiary.add(key);
    }

    public void deleteDiary(String key) {
        listOfDaysHavingDiary.remove(key);
    }

    /**
     * DAY_OF_WEEK is 1 for Sunday, so the offset 1 - dayofweek steps back to that week's Sunday,
     * e.g. Wednesday (4) moves back 3 days; six days later is Saturday. Both days are then
     * converted to positions.
     */
    public void setCurrentWeekDate (int year, int month, int date) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(year, month, date);
        int dayofweek = currentDate.get(Calendar.DAY_OF_WEEK);
        int offset = -dayofweek + 1;
        currentDate.add(Calendar.DATE, offset);
        currentStartDateCellPosition = calendarMathTools.newGetPositionFromCaledar(currentDate);
        currentDate.add(Calendar.DATE, 6);
        currentEndDateCellPosition = calendarMathTools.newGetPositionFromCaledar(currentDate);
    }

    // タイプの取得
    private CellType getCellType(int position) {
        // Checks run in order: today wins over every other type; positions modulo 7 give column 0
        // as Sunday and column 6 as Saturday. Holidays are checked before Saturday, so a holiday
        // on a Saturday becomes HOLIDAY while a Sunday stays SUNDAY.
        Calendar cal = calendarMathTools.newGetCalendarFromPosition(position);
        // No calendar means a non-day slot: a title if a day follows it, empty otherwise.
        if (cal == null) {
            Calendar nextFirstDay = calendarMathTools.newGetCalendarFromPosition(position + 1);
            if (nextFirstDay == null) {
                return CellType.EMPTY;
            } else {
                return CellType.MONTH_TITLE;
            }
        }
        if (cal.get(Calendar.DAY_OF_MONTH) == currentDate && cal.get(Calendar.MONTH) == currentMonth && cal.get(Calendar.YEAR) == currentYear) {
            return CellType.TODAY;
        } else if (position % 7 == 0) {
            return CellType.SUNDAY;
        } else if (CalendarUtil.isJapaneseHoliday(cal, true)) {
            return CellType.HOLIDAY;
        } else if (position % 7 == 6) {
            return CellType.SATURDAY;
        } else {
            return CellType.NORMAL;
        }
    }

    /**
     * Submits a load only while the cached item has no stickers, and relies on getView having
     * cached the item for this position first. A position bound again before its load finishes is
     * submitted again.
     */
    private void queueJob (int position) {
        CellDisplayItem cellItem = cellDisplayItemMap.get(position);
        if (!cellItem.isBitmapLoaded || cellItem.bitmaps == null) {
            final StickerLoader stickerLoader = new StickerLoader(position);
            service.submit(stickerLoader);
            return;
        }
    }

    /**
     * Loads one position's stickers on the pool, then passes the result through displayService,
     * which waits 100 ms, to the UI thread, where views may be changed; context must be an
     * Activity for the cast.
     */
    class StickerLoader implements Runnable {
        private int position;

        public StickerLoader(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            final Bitmap[] result = getStampList(position);
            displayService.schedule(new Runnable() {
                @Override
                public void run() {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view recorded for this position may since have been bound to
                            // another position; the result is then dropped here but stays cached
                            // for the next bind.
                            View view = positionView.get(position);
                            ViewHolder holder = (ViewHolder) view.getTag();
                            if (holder.boundPosition != position) {
                                return;
                            }

                            // Same layout rule as getView: a filled third slot switches to four
                            // half-size slots.
                            if (result[2] != null) {
                                holder.stickerView1.setLayoutParams(halfLayoutParams);
                                holder.stickerView2.setLayoutParams(halfLayoutParams);
                                holder.stickerView3.setVisibility(ImageView.VISIBLE);
                                holder.stickerView4.setVisibility(ImageView.VISIBLE);
                                holder.stickerView1.setImageBitmap(result[0]);
                                holder.stickerView2.setImageBitmap(result[1]);
                                holder.stickerView3.setImageBitmap(result[2]);
                                holder.stickerView4.setImageBitmap(result[3]);
                            } else {
                                holder.stickerView1.setImageBitmap(result[0]);
                                holder.stickerView2.setImageBitmap(result[1]);
                            }
                        }
                    });
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Loads stickers through AsyncTask for the position passed as the first execute argument,
     * skipping the load when the cached item is already loaded; onPostExecute then fills the view
     * recorded for that position on the UI thread.
     */
    class GetImageTask extends AsyncTask<Integer, Bitmap[], Bitmap[]> {
        private int position;

        @Override
        protected Bitmap[] doInBackground(Integer... args) {
            position = args[0];
            CellDisplayItem cellItem = cellDisplayItemMap.get(position);
            Bitmap[] bitmaps = null;
            if (cellItem == null || !cellItem.isBitmapLoaded) {
                bitmaps = getStampList(position);
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);
            CellDisplayItem cellItem = cellDisplayItemMap.get(position);
            // Null means the cached item was already loaded, so nothing is applied.
            if (result == null) {
                return;
            }
            View view = positionView.get(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            cellItem.isBitmapLoaded = true;

            if (result[2] != null) {
                holder.stickerView1.setLayoutParams(halfLayoutParams);
                holder.stickerView2.setLayoutParams(halfLayoutParams);
                holder.stickerView3.setVisibility(ImageView.VISIBLE);
                holder.stickerView4.setVisibility(ImageView.VISIBLE);
                holder.stickerView1.setImageBitmap(result[0]);
                holder.stickerView2.setImageBitmap(result[1]);
                holder.stickerView3.setImageBitmap(result[2]);
                holder.stickerView4.setImageBitmap(result[3]);
            } else {
                holder.stickerView1.setImageBitmap(result[0]);
                holder.stickerView2.setImageBitmap(result[1]);
            }
        }
    }



    /**
     * EMPTY and MONTH_TITLE are slots with no calendar; the other types are days.
     */
    enum CellType {
        EMPTY, TODAY, MONTH_TITLE, NORMAL, SUNDAY, SATURDAY, HOLIDAY
    }

    /**
     * Per-position display data built once by getDisplayItemData. bitmaps and isBitmapLoaded are
     * written by worker threads and read on the UI thread, so they are volatile.
     */
    class CellDisplayItem {
        boolean isCurrentWeek;
        int dateViewTypeFace;
        int dateViewPaintFlags;
        String havingDiaryMark;
        int backgroundResource;
        String monthTitle;
        String dayOfMonth;
        int textColor;
        volatile Bitmap[] bitmaps;
        volatile boolean isBitmapLoaded = false;
    }
}
