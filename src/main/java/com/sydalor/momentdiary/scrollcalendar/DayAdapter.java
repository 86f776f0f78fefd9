/*
 * Builds one calendar row per DayItem, showing weekday, day number, a monthly icon and one detail
 * entry for each diary written that day. getView reuses row views through a ViewHolder kept in the
 * view tag. It colors the day number by weekday, by background brightness and, under the Japan
 * locale, by holiday. It then clears and rebuilds the diary entries, each with an optional sticker
 * stamp, a tappable photo thumbnail, a location marker, a time and a shortened title. The
 * constructor runs injection so the storage and sticker helpers are ready before any row is drawn.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.activities.PhotoViewerActivity;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DayAdapter extends BaseAdapter {
    /**
     * Titles of this length or longer are cut to exactly this many characters with "..." appended.
     */
    private static final int NUM_OF_CHARACTERS = 30;
    private Context context;
    private List<DayItem> listOfDay;
    /**
     * Indexed by getDayInWeek() - 1, so the array is read in Calendar order, from index 0 for
     * SUNDAY (1) to index 6 for SATURDAY (7).
     */
    private String[] b_week;
    /**
     * The brightness (HSV value) of this color picks lighter text below 0.6 and darker text
     * otherwise. It stays 0 until setBackColor is called, and 0 has value 0, so lighter text is
     * chosen.
     */
    private int backColor;

    /**
     * Checks for and loads diary thumbnails by backup id.
     */
    @Inject
    private InternalStorageManager internalStorageManager;

    /**
     * Resolves tag text to a sticker and its drawable for the stamp image.
     */
    @Inject
    private StickerBizLogic stampBizLogic;

    public DayAdapter(Context context, List<DayItem> listOfDay) {
        // Runs before the fields are assigned, so the @Inject fields are filled as soon as the
        // adapter exists.
        Injection.inject(this, DayAdapter.class);
        this.context = context;
        this.listOfDay = listOfDay;
        b_week = context.getResources().getStringArray(R.array.week_array);
    }

    public int getCount() {
        return listOfDay.size();
    }

    public Object getItem(int position) {
        return listOfDay.get(position);
    }

    /**
     * The row position doubles as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater inflater;

        // Decoded only to size the stamp image, whose side is 1.3 times this icon's width.
        Bitmap iconBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.cc_11_f);
        // The context must be an Activity or this cast throws. The width sets the row's minimum
        // height at the end.
        Display display = ((Activity)context).getWindowManager()
                .getDefaultDisplay();
        int mWidth = display.getWidth();

        List<Diary> listDiaries;
        DayItem day = listOfDay.get(position);
        listDiaries = day.getDiaries();

        DateFormat dateFormat = DateUtils.getTimeForCalendarDisplay();
        DateFormat sqlDateFormat = DateUtils.getDateTimeForDiaryDate();
        // Stays 0 when the day has no diary list, so the entry loop is skipped.
        int noOfRecords = 0;
        if (listDiaries != null) {
            noOfRecords = listDiaries.size();

        }

        // A fresh row inflates its layout and caches its child views in a holder stored as the
        // tag. The texts set inside this branch are set again just below for every row.
        if (convertView == null) {

            inflater = LayoutInflater.from(context);
            convertView = (View) inflater.inflate(
                    R.layout.scroll_calendar_day_item, null);

            holder = new ViewHolder();

            holder.record = (LinearLayout) convertView
                    .findViewById(R.id.Records);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageDay);
            holder.dayOfWeek = (TextView) convertView
                    .findViewById(R.id.dayInWeek);
            holder.dayOfMonth = (TextView) convertView
                    .findViewById(R.id.dayInMonth);
            holder.record.removeAllViews();

            // Blank +weekday
            holder.dayOfWeek.setText(b_week[day.getDayInWeek() - 1]);
            // Blank+day of month
            holder.dayOfMonth.setText(String.valueOf(day.getDayInMonth()));

            convertView.setTag(holder);
        } else {
            // A recycled row keeps its earlier diary entries until they are removed below.
            holder = (ViewHolder) convertView.getTag();

        }

        // --- allow weekdays on Calendar Page ---

        // Display weekdays over every day from top
        holder.dayOfWeek.setText(b_week[day.getDayInWeek() - 1]);
        // Display monthdays over every day form top
        holder.dayOfMonth.setText(String.valueOf(day.getDayInMonth()));

        // Sunday is red and Saturday blue. Other days follow brightness: for example, backColor
        // 0xFF333333 has value 0.2, so the lighter color is used.
        if (day.getDayInWeek() == Calendar.SUNDAY) {
            holder.dayOfMonth.setTextColor(Color.RED);

        } else if (day.getDayInWeek() == Calendar.SATURDAY) {
            holder.dayOfMonth.setTextColor(Color.BLUE);

        } else {
            float[] hsv = new float[3];
            Color.colorToHSV(backColor, hsv);

            if (hsv[2] < 0.6) {
                holder.dayOfMonth.setTextColor(convertView.getResources().getColor(R.color.color_lighter));
            } else {
                holder.dayOfMonth.setTextColor(convertView.getResources().getColor(R.color.color_darker));
            }
        }

        // Without this, a recycled row would still show the previous day's entries under the new
        // day's diaries.
        holder.record.removeAllViews();

        for (int i = 0; i < noOfRecords; i++) {
            Diary diary = new Diary();

            if (listDiaries == null) break;

            diary = listDiaries.get(i);

            inflater = LayoutInflater.from(context);
            View detailView = inflater.inflate(
                    R.layout.scroll_calendar_day_detail_item, null, false);

            // Check detailsView parent
            ViewGroup groupView = (ViewGroup) detailView.getParent();
            if (groupView != null) {
                groupView.removeView(detailView);
            }
            detailView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            holder.record.addView(detailView);
            boolean hasStamp = false;

            // Every tag match is collected, and findItem is tried on each match until one returns
            // a sticker. After that the first sticker found is kept.
            Pattern p = TagUtility.TAG_REGEXP;
            Matcher m = p.matcher(diary.getDiaryTxt());
            ArrayList<String> tagStrings = new ArrayList<>();
            Sticker sticker = null;

            while (m.find()) {
                String tagStr = m.group();
                if(sticker == null) {
                    sticker = stampBizLogic.findItem(tagStr);
                }
                tagStrings.add(m.group());

            }

            ImageView stampImage =(ImageView)detailView.findViewById(R.id.dayDetailStamp);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams((int)(iconBitmap.getWidth()*1.3),(int)(iconBitmap.getWidth()*1.3));
            stampImage.setLayoutParams(params);

            // Any tag at all shows a stamp: the matched sticker's drawable if one was found,
            // otherwise the generic tag button.
            if (!tagStrings.isEmpty()) {
                hasStamp = true;
                Drawable stampDwbl;
                if ( sticker != null ) {
                    stampDwbl = stampBizLogic.getStickerDrawable(sticker);
                } else {
                    stampDwbl = context.getResources().getDrawable(R.drawable.btn_tag);
                }
                stampImage.setVisibility(View.VISIBLE);
                stampImage.setImageDrawable(stampDwbl);
            } else {
                stampImage.setVisibility(ImageView.GONE);
            }

            // Picture Button
            final String backupId = diary.getBackupId();
            ImageView pictImage = (ImageView) detailView.findViewById(R.id.dayDetailPict);

            // The thumbnail is shown, and opens PhotoViewerActivity with the BACKUP_ID extra when
            // tapped, only if a diary file exists for this backup id.
            if (!internalStorageManager.isDiaryFileExists(backupId)) {
                pictImage.setImageBitmap(null);
                pictImage.setVisibility(View.GONE);
            } else {
                pictImage.setImageBitmap(internalStorageManager.getDiaryThumbnailImage(backupId));
                pictImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoViewerActivity.class);
                        intent.putExtra("BACKUP_ID", backupId);
                        context.startActivity(intent);
                    }
                });
            }

            // Display Title in just 30 letters
            CharSequence titleString = diary.getDiaryTxt();

            if (hasStamp) {
                // replaceAll resets the matcher and removes every tag match from the text before
                // it is shortened.
                titleString = m.replaceAll("");
            }

            // apply view
            TextView time = (TextView) detailView
                    .findViewById(R.id.dayDetailTime);
            TextView title = (TextView) detailView
                    .findViewById(R.id.dayDetailtitle);
            ImageView location = (ImageView) detailView
                    .findViewById(R.id.dayLocation);

            // A latitude of exactly 0 is taken as no location, and the marker is hidden.
            if (diary.getLatitude() == 0) {
                location.setVisibility(ImageView.GONE);
            } else {
                location.setVisibility(ImageView.VISIBLE);
                StyleManager.apply(location, "md_map_mini");
            }

            Calendar currentDate = Calendar.getInstance();
            // On a parse failure the error is logged and currentDate keeps the current moment, so
            // the time shown is now.
            try {
                currentDate.setTime(sqlDateFormat.parse(diary.getDate()));
            } catch (ParseException e) {
                Log.e(e);
            }

            // On weekends only the day number is recolored here, so time and title keep the
            // layout's colors. On other days they follow the background brightness.
            if (day.getDayInWeek() == Calendar.SUNDAY) {
                holder.dayOfMonth.setTextColor(Color.RED);
            } else if (day.getDayInWeek() == Calendar.SATURDAY) {
                holder.dayOfMonth.setTextColor(Color.BLUE);
            } else {
                float[] hsv = new float[3];
                Color.colorToHSV(backColor, hsv);

                if (hsv[2] < 0.6) {
                    time.setTextColor(convertView.getResources()
                            .getColor(R.color.color_lighter));
                    title.setTextColor(convertView.getResources()
                            .getColor(R.color.color_lighter));
                } else {
                    time.setTextColor(convertView.getResources()
                            .getColor(R.color.color_darker));
                    title.setTextColor(convertView.getResources()
                            .getColor(R.color.color_darker));
                }
            }

            String timeString = dateFormat.format(currentDate.getTime());
            time.setText(timeString);
            String titleStr = getLimitedTitle(titleString.toString());
            title.setText(titleStr);
            // The title size follows the font size in the app preferences.
            title.setTextSize(Preferences.getInstance().getFontSize());
            // Add space between records
            TextView spaceTxt = new TextView(context);
            // A 5-pixel spacer is added after each entry, so a row holds two child views per
            // diary.
            spaceTxt.setHeight(5);
            holder.record.addView(spaceTxt);
        }

        LinearLayout tagContainer = (LinearLayout) convertView
                .findViewById(R.id.tagContainer);
        tagContainer.setBackgroundColor(Color.TRANSPARENT);

        Preferences pref = Preferences.getInstance();
        SharedPreferences currentDatePref = context.getSharedPreferences(
                "current_date", Context.MODE_PRIVATE);
        // The icon comes from the month stored under current_month in the current_date
        // preferences, defaulting to this month, not from the day's own month. The style is
        // CLASSIC when the icon theme is "classic" and FLAT otherwise.
        StyleManager.apply(holder.imageView, getMonthryIconName(currentDatePref.getInt("current_month",Calendar.getInstance().get(Calendar.MONTH))),
                (pref.getIconTheme().equals("classic"))?StyleManager.Style.CLASSIC:StyleManager.Style.FLAT);

        Calendar cell = Calendar.getInstance();
        // The day's month is passed straight to Calendar.set, so it is read there as zero-based.
        cell.set(day.getYear(), day.getMonth(), day.getDate());
        // A holiday turns the day number red. The Saturday check runs after this one, so a holiday
        // that falls on a Saturday ends up blue.
        if (day.getDayInWeek() == Calendar.SUNDAY || isJapaneseHoliday(cell, true)) {
            holder.dayOfMonth.setTextColor(Color.RED);
        }
        if (day.getDayInWeek() == Calendar.SATURDAY) {
            holder.dayOfMonth.setTextColor(Color.BLUE);
        }

        // For example, a 1080-pixel-wide display gives a minimum height of 180.
        holder.record.setMinimumHeight(mWidth / 6);
        return convertView;
    }

    /**
     * Opens AddActivity with the CAMERA flag and an empty text. The DATE extra is built from the
     * stored year and month, with position used as the day of month and the current hour, minute
     * and second. Calendar is lenient by default, so a position of 0 rolls back to the last day of
     * the previous month.
     */
    protected void startAddActivity(boolean isStartWithCamera, int position) {

        Intent intent = new Intent(context, AddActivity.class);

        intent.putExtra("CAMERA", isStartWithCamera);
        intent.putExtra(Intent.EXTRA_TEXT, "");

        SharedPreferences pref = context.getSharedPreferences("current_date",
                Context.MODE_PRIVATE);
        Calendar date = Calendar.getInstance();
        date.set(
                pref.getInt("current_year",
                        Calendar.getInstance().get(Calendar.YEAR)),
                pref.getInt("current_month",
                        Calendar.getInstance().get(Calendar.MONTH)), position,
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar
                        .getInstance().get(Calendar.MINUTE), Calendar
                        .getInstance().get(Calendar.SECOND));

        if (date != null) {
            DateFormat sdf = DateUtils.getDateTimeForUniversalUtc();
            String dateString = sdf.format(date.getTime());
            intent.putExtra("DATE", dateString);
        }

        context.startActivity(intent);
    }

    /**
     * Maps a zero-based Calendar month to "cc_01" through "cc_12". Any other value returns null.
     */
    protected String getMonthryIconName(int month) {

        String ret = null;
        switch (month) {
            case Calendar.JANUARY:
                ret = "cc_01";
                break;

            case Calendar.FEBRUARY:
                ret = "cc_02";
                break;

            case Calendar.MARCH:
                ret = "cc_03";
                break;

            case Calendar.APRIL:
                ret = "cc_04";
                break;

            case Calendar.MAY:
                ret = "cc_05";
                break;

            case Calendar.JUNE:
                ret = "cc_06";
                break;

            case Calendar.JULY:
                ret = "cc_07";
                break;

            case Calendar.AUGUST:
                ret = "cc_08";
                break;

            case Calendar.SEPTEMBER:
                ret = "cc_09";
                break;

            case Calendar.OCTOBER:
                ret = "cc_10";
                break;

            case Calendar.NOVEMBER:
                ret = "cc_11";
                break;

            case Calendar.DECEMBER:
                ret = "cc_12";
                break;
        }

        return ret;
    }

    /**
     * Returns false unless the default locale equals Locale.JAPAN. The other rules work on a
     * 1-based month and fixed dates or nth weekdays. firstCall lets only the outer call test the
     * day-between-two-holidays rule, and nested calls pass false.
     */
    private boolean isJapaneseHoliday(Calendar date, boolean firstCall) {

        if (!Locale.getDefault().equals(Locale.JAPAN)) {
            return false;
        }

        final int y = date.get(Calendar.YEAR);
        final int m = date.get(Calendar.MONTH) + 1;
        final int d = date.get(Calendar.DAY_OF_MONTH);
        // Numbers 7-day blocks of the month: days 1–7 give 1 and days 8–14 give 2, so "wk == 2 &&
        // MONDAY" means the Monday that falls on days 8–14. For example, d = 15 gives 14 / 7 + 1 =
        // 3.
        final int wk = (d - 1) / 7 + 1;
        final int wd = date.get(Calendar.DAY_OF_WEEK);

        if (m == 1 && d == 1)
            return true;

        if (m == 1 && wk == 2 && wd == Calendar.MONDAY)
            return true;

        if (m == 2 && d == 11)
            return true;

        if (m == 3) {
            // For y = 2024: 21.4471 + 0.242377 × 124 − floor(124 / 4) = 21.4471 + 30.0547 − 31 ≈
            // 20.50, which floors to March 20.
            double f1 = 21.4471 + 0.242377 * (y - 1900) - Math.floor((y - 1900) / 4.0);
            if (d == (int) Math.floor(f1))
                return true;
        }

        if (m == 4 && d == 29)
            return true;

        if (m == 5) {
            if (d == 3 || d == 4 || d == 5)
                return true;

            // May 6 counts only when it falls on a Tuesday or Wednesday.
            if (d == 6 && (wd == Calendar.TUESDAY || wd == Calendar.WEDNESDAY))
                return true;
        }

        if (m == 7 && wk == 3 && wd == Calendar.MONDAY)
            return true;

        if (m == 9) {
            if (wk == 3 && wd == Calendar.MONDAY)
                return true;

            // For y = 2024: 23.8896 + 0.242032 × 124 − 31 ≈ 22.90, which floors to September 22.
            final double f2 = 23.8896 + 0.242032 * (y - 1900) - Math.floor((y - 1900) / 4.0);
            if (d == (int) Math.floor(f2))
                return true;
        }

        if (m == 10 && wk == 2 && wd == Calendar.MONDAY)
            return true;

        if (m == 11 && (d == 3 || d == 23))
            return true;

        if (m == 12 && d == 23)
            return true;

        // A Monday counts when the Sunday before it is a holiday. That Sunday's nested call does
        // not recurse again, because its weekday is not Monday and firstCall is false.
        if (wd == Calendar.MONDAY) {
            // Only the date fields are copied, so the time of day stays at now. That does not
            // affect the day-based checks.
            Calendar yesterday = Calendar.getInstance();
            yesterday.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            yesterday.add(Calendar.DATE, -1);
            if (isJapaneseHoliday(yesterday, false)){
                return true;
            }
        }

        // On the outer call only, a day whose neighbors on both sides are holidays counts as well.
        // Nested calls pass false, so the recursion stops after one level.
        if (firstCall) {
            Calendar yesterday = Calendar.getInstance();
            yesterday.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            yesterday.add(Calendar.DATE, -1);
            Calendar tommorow = Calendar.getInstance();
            tommorow.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            tommorow.add(Calendar.DATE, 1);
            if (isJapaneseHoliday(yesterday, false) && isJapaneseHoliday(tommorow, false)){
                return true;
            }
        }

        return false;
    }

    public int getBackColor() {
        return backColor;
    }

    /**
     * Only rows drawn after this call use the new color; nothing here redraws existing rows.
     */
    public void setBackColor(int color) {
        this.backColor = color;
    }

    private String getLimitedTitle(final String title) {
        // For example, a 31-character title becomes its first 30 characters plus "...", while a
        // 29-character title is returned unchanged.
        if (title.length() >= NUM_OF_CHARACTERS) {
            return title.substring(0, NUM_OF_CHARACTERS) + "...";
        }
        return title;
    }

    /**
     * Holds a row's child views so a recycled row skips findViewById. It is attached with setTag
     * when the row is first inflated.
     */
    private static class ViewHolder {
        LinearLayout record; // Records
        TextView dayOfWeek; // dayOfWeek on Date Cell
        TextView dayOfMonth; // dayOfMonth on Date Cell
        ImageView imageView; // Icon list on Date Cell
    }
}
