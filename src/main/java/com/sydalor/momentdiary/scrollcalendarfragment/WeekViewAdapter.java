/*
 * Renders each DayItem as one list row. The row shows the weekday name and day of month, coloured
 * red for Sunday or a holiday and blue for Saturday, and under them one inflated detail row per
 * diary of that day. Each detail row shows a sticker or tag icon, a thumbnail grid of every diary
 * sharing its group id, a location icon, the time and the shortened text. Rows are recycled
 * through a ViewHolder kept in the view tag, so every bind resets text and colours and clears the
 * records container before refilling it. The adapter also listens to picture options from each
 * grid. Rotation rewrites the stored picture and refreshes image caches, and an edit update
 * refreshes the open dialog, the callback and the main tab's diary list.
 */
package com.sydalor.momentdiary.scrollcalendarfragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.core.tabUI.MainTabActivity;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.imageviewer.DiaryMedia;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.CalendarUtil;
import com.sydalor.momentdiary.utils.Callback;
import com.sydalor.momentdiary.utils.ImageHandler;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.StickerUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.widget.GridImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;

public class WeekViewAdapter extends BaseAdapter implements MultiPicPagerDialog.OnPicOptionClickListener {
    /**
     * Cached child views, stored with setTag on a new row so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView dayOfWeek;
        TextView dayOfMonth;
        LinearLayout record;
        LinearLayout weekItemCard;
    }

    /**
     * These four fields are filled by Injection.inject in the constructor, so they must not be
     * read before it runs.
     */
    @Inject
    private DiaryBizLogic diaryBizLogic;
    @Inject
    private StickerBizLogic stampBizLogic;
    @Inject
    private Preferences pref;
    @Inject
    private InternalStorageManager internalStorageManager;

    private Context context;
    private List<DayItem> listOfDayItem;
    private String[] weekDayList;
    private DateFormat dateFormat = DateUtils.getTimeForCalendarDisplay();
    /**
     * Parses the stored diary date string, while dateFormat formats the parsed value for display.
     */
    private DateFormat sqlDateFormat = DateUtils.getDateTimeForDiaryDate();
    private Drawable tagDrawable;

    /**
     * Titles of this many characters or more are cut to this length and get "..." appended.
     */
    private final static int NUM_OF_CHARACTERS = 30;

    /**
     * Screen width is read once when the adapter is built and sets the records' minimum height,
     * for example 1080 / 6 = 180 px.
     */
    private int mWidth = App.getDisplay().getWidth();
    private OnItemClick onItemClick;
    private LayoutInflater inflater;
    private int backColor;
    private Callback picUpdateListener;

    /**
     * The list is kept by reference, so later changes to it show up once the adapter is told to
     * redraw.
     */
    public WeekViewAdapter(Context context, List<DayItem> list) {
        Injection.inject(this,WeekViewAdapter.class);
        this.context = context;
        this.listOfDayItem = list;
        this.weekDayList = context.getResources().getStringArray(R.array.week_array);
        this.tagDrawable = context.getResources().getDrawable(R.drawable.btn_tag);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listOfDayItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listOfDayItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v;
        final ViewHolder viewHolder;
        final DayItem item = listOfDayItem.get(position);
        List<Diary> personRecordList = item.getDiaries();
        // A null diary list counts as zero diaries, so the day row still renders with an empty
        // records area.
        int size = personRecordList != null ? personRecordList.size() : 0;

        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.scroll_calendar_day_item, null);
            viewHolder = new ViewHolder();
            viewHolder.record = (LinearLayout) v.findViewById(R.id.Records);
            viewHolder.dayOfWeek = (TextView) v.findViewById(R.id.dayInWeek);
            viewHolder.dayOfMonth = (TextView) v.findViewById(R.id.dayInMonth);
            viewHolder.record.removeAllViews();
            // The index is dayInWeek - 1, so values 1 to 7 map to positions 0 to 6 with 1 as
            // Sunday; any value outside 1 to 7 throws.
            viewHolder.dayOfWeek.setText(weekDayList[item.getDayInWeek() - 1]);
            viewHolder.dayOfMonth.setText(String.valueOf(item.getDayInMonth()));

            viewHolder.weekItemCard = (LinearLayout) v.findViewById(R.id.weekItemCard);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        // This is set again on every bind, because a recycled row still holds the previous day's
        // text and colours.
        viewHolder.dayOfWeek.setText(weekDayList[item.getDayInWeek() - 1]);
        viewHolder.dayOfMonth.setText(String.valueOf(item.getDayInMonth()));
        //Set sunday red
        if (item.getDayInWeek() == 1) {
            viewHolder.dayOfMonth.setTextColor(Color.RED);
            viewHolder.dayOfWeek.setTextColor(Color.RED);
            //Set saturday blue
        } else if (item.getDayInWeek() == 7) {
            viewHolder.dayOfMonth.setTextColor(Color.BLUE);
            viewHolder.dayOfWeek.setTextColor(Color.BLUE);
        } else {
            // Weekdays use the user's font colour; the holiday check further down can still turn
            // these red.
            viewHolder.dayOfMonth.setTextColor(pref.getScrollCalendarFontColor());
            viewHolder.dayOfWeek.setTextColor(pref.getScrollCalendarFontColor());
        }
        // This clears the detail rows left over from the day the recycled view showed before.
        viewHolder.record.removeAllViews();
        //loop an inner diary list
        for (int i = 0; i < size && personRecordList != null; i++) {
            final Diary person = personRecordList.get(i);
            View childView;
            // The row is inflated with attachToRoot false, so it is added to the records container
            // by hand below.
            childView = inflater.inflate(R.layout.scroll_calendar_day_detail_item, null,
                    false);
            ((TextView)childView.findViewById(R.id.dayDetailTime)).setTextColor(pref.getScrollCalendarFontColor());
            ((TextView)childView.findViewById(R.id.dayDetailtitle)).setTextColor(pref.getScrollCalendarFontColor());

            ViewGroup parentView = (ViewGroup) childView.getParent();
            // addView throws IllegalStateException for a view that already has a parent, so any
            // parent is detached first.
            if (parentView != null) {
                parentView.removeView(childView);
            }


            viewHolder.record.addView(childView);
            // parseSticker uses hasTag as an out-parameter and sets its value when the text
            // contains a tag.
            StickerUtil.HasTag hasTag = new StickerUtil.HasTag();

            Sticker sticker = StickerUtil.parseSticker(person.getDiaryTxt(), hasTag);

            ImageView stamp2 = (ImageView) childView.findViewById(R.id.dayDetailStamp);
            boolean has_tag = false;
            // There are three cases: a tag with a sticker shows the sticker, a tag without one
            // shows the generic tag icon, and no tag hides the icon. INVISIBLE keeps the icon's
            // space so text stays aligned.
            if (hasTag.value) {
                has_tag = true;
                stamp2.setVisibility(View.VISIBLE);

                // if has sticker draw the sticker
                if (sticker != null) {
                    stamp2.setImageDrawable(stampBizLogic.getStickerDrawable(sticker));
                } else {
                    stamp2.setImageDrawable(tagDrawable);
                }
            } else {
                stamp2.setVisibility(View.INVISIBLE);
            }

            GridImageView gridImageView = (GridImageView) childView.findViewById(R.id.imageScrollView);

            // Each diary on each bind triggers one query for all diaries of its group. The media
            // list and the thumbnail URIs come from the same list, so their positions match.
            List<Diary> diaryList = diaryBizLogic.findDiariesByGroupId(person.getGroupId());
            List<DiaryMedia> diaryMedias = new ArrayList<>();

            for (Diary d : diaryList) {
                DiaryMedia diaryMedia = new DiaryMedia();
                diaryMedia.setBackupId(d.getBackupId());
                diaryMedia.setGroupId(d.getGroupId());
                diaryMedia.setExt(d.getExt());
                diaryMedia.setCategory(d.getCategory());
                diaryMedias.add(diaryMedia);
            }

            gridImageView.addContent(diaryMedias, internalStorageManager.getListThumbnailPicUri(diaryList));
            gridImageView.setOnPicOptionClickListener(this);
            // The group id set on the grid is what the picture callbacks below receive as groupId.
            gridImageView.setCellGroupId(person.getGroupId());


            // Strip tags from the diary text
            String diary = person.getDiaryTxt();
            // Tags are removed only when the parser found one; the text is shortened by
            // getLimitedTitle afterwards.
            if (has_tag) {
                Matcher m = TagUtility.TAG_REGEXP.matcher(diary);
                diary = m.replaceAll("");
            }

            TextView tvTime = (TextView) childView.findViewById(R.id.dayDetailTime);
            TextView tvTitle = (TextView) childView.findViewById(R.id.dayDetailtitle);
            ImageView iconLocation = (ImageView) childView.findViewById(R.id.dayLocation);
            // A latitude of exactly 0 is treated as having no location, and the icon is removed
            // from the layout.
            if (person.getLatitude() == 0) {
                iconLocation.setVisibility(View.GONE);
            } else {
                iconLocation.setVisibility(View.VISIBLE);
                StyleManager.apply(iconLocation, "md_map_mini");
            }

            // Parse the diary date
            Calendar my_date = Calendar.getInstance();
            // If parsing fails, my_date keeps the current time, so the row shows the time of
            // binding.
            try {
                my_date.setTime(sqlDateFormat.parse(person.getDate()));
            } catch (ParseException e) {
                Log.e(e);
            }

            // put the date into the tvTime textview
            tvTime.setText(dateFormat.format(my_date.getTime()));
            tvTitle.setText(getLimitedTitle(diary));
            tvTitle.setTextSize(pref.getFontSize());

            // A 5 px spacer follows each detail row.
            TextView placeHolder = new TextView(context);
            placeHolder.setHeight(5);
            viewHolder.record.addView(placeHolder);
        }
        LinearLayout tagContainer = (LinearLayout) v.findViewById(R.id.tagContainer);
        tagContainer.setBackgroundColor(Color.TRANSPARENT);
        // Set Sunday and holidays red, Saturday blue
        Calendar cal_holiday = Calendar.getInstance();
        // Calendar.set takes a zero-based month, so item.getMonth() must follow that convention;
        // the time fields stay at the current time.
        cal_holiday.set(item.getYear(), item.getMonth(), item.getDate());
        // This runs after the weekday colouring above, so a holiday on a weekday turns red as
        // well.
        if (item.getDayInWeek() == 1 || CalendarUtil.isJapaneseHoliday(cal_holiday, true)) {
            viewHolder.dayOfMonth.setTextColor(Color.RED);
            viewHolder.dayOfWeek.setTextColor(Color.RED);
        }
        if (item.getDayInWeek() == 7) {
            viewHolder.dayOfMonth.setTextColor(Color.BLUE);
            viewHolder.dayOfWeek.setTextColor(Color.BLUE);
        }
        viewHolder.record.setMinimumHeight(mWidth / 6);
        // The listener captures this position and is replaced on every bind; taps do nothing until
        // setOnItemClick has been called.
        v.setOnClickListener(v1 -> {
            if (onItemClick != null) {
                onItemClick.onItemClick(position);
            }
        });

        // Apply the user-selected background alpha to the white card
        GradientDrawable cardDrawable = (GradientDrawable) viewHolder.weekItemCard.getBackground();

        // The preference value becomes the alpha byte over white, for example 128 gives
        // 0x80FFFFFF, a half-transparent card. Only the low 8 bits of the value survive the shift.
        // The background must be a GradientDrawable or the cast throws.
        cardDrawable.setColor((pref.getScrollCalendarBackAlpha() << 24) | 0xffffff);

        return v;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    /**
     * For example, a 29-character title is returned as is, while a 30- or 40-character one becomes
     * its first 30 characters plus "...", 33 characters in all.
     */
    private String getLimitedTitle(String title) {

        if (title.length() < NUM_OF_CHARACTERS) {
            return title;
        } else {
            return title.substring(0, NUM_OF_CHARACTERS) + "...";
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Add and delete requests from the grid are ignored by this adapter.
     */
    @Override
    public void onPicAdd(String groupId) {

    }

    @Override
    public void onPicDel(String groupId, int indexOfPic) {

    }

    @Override
    public void onPicShare(String groupId, int indexOfPic) { //Do nothing

    }

    /**
     * The group is queried again, so indexOfPic must be a valid index into that list, which
     * follows the same order as the grid built in getView. The thumbnail is invalidated and
     * reloaded, and the Glide disk cache cleared, so the rotated image is not served from cache.
     */
    private void rotatePic(String groupId, int indexOfPic, boolean clockWise) {
        List<Diary> picList = diaryBizLogic.findDiariesByGroupId(groupId);

        BitmapUtil.rotatePicture(internalStorageManager, picList.get(indexOfPic).getBackupId(),
                clockWise);

        ImageHandler.with(context).invalidate(internalStorageManager.getDiaryThumbnailFile(picList.get(indexOfPic).getBackupId()));
        ImageHandler.with(context).load(internalStorageManager.getDiaryThumbnailFile(picList.get(indexOfPic).getBackupId()));

        ImageHandler.clearGlideDiskCache(context);
    }

    @Override
    public void onPicRotLeft(String groupId, int indexOfPic) {
        // Left rotation passes clockWise false.
        rotatePic(groupId, indexOfPic, false);
    }

    @Override
    public void onPicRotRight(String groupId, int indexOfPic) {
        rotatePic(groupId, indexOfPic, true);
    }

    /**
     * Only the two rotation modes are handled; any other mode changes nothing.
     */
    @Override
    public void onPicEditUpdate(MultiPicPagerDialog.PHOTO_EDIT_MODE editMode, String groupId, int indexOfPic) {
        switch (editMode) {
            case ROT_LEF:
            case ROT_RIGHT:
                MultiPictureDialogManager.refreshDialog(false, true, indexOfPic);
                // The callback is given null as its argument.
                if (picUpdateListener != null)
                    picUpdateListener.execute(null);
                // The local variable shadows the field; only a MainTabActivity host gets its diary
                // list refreshed.
                Context context = this.context;
                if (context instanceof MainTabActivity) {
                    ((MainTabActivity) context).refreshDiaryListFragment();
                }
                break;
        }
    }

    public void setPicUpdateListener(Callback picUpdateListener) {
        this.picUpdateListener = picUpdateListener;
    }

    /**
     * The listener receives the adapter position of the tapped day row.
     */
    public interface OnItemClick {
        void onItemClick(int index);
    }
}
