/*
 * Renders each DayItem of the week as a card. Each card has weekday and date labels coloured by
 * day type and background, then one detail row per diary with its time, shortened title, sticker
 * or tag icon, location mark and a grid of the diary group's pictures. The adapter reads the same
 * DayItem list the week fragment refills, so changes appear after notifyDataSetChanged. Row taps
 * are forwarded through OnItemClick with the row position. Picture grids call back through
 * MultiPicPagerDialog.OnPicOptionClickListener: rotations rewrite the picture and its cached
 * thumbnail, and a rotation edit update refreshes the dialog and asks the week fragment to rebuild
 * its list.
 */
package com.sydalor.momentdiary.scrollcalendar;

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
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryDisplayItem;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.CalendarUtil;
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
     * Length limit applied by getLimitedTitle.
     */
    private static final int NUM_OF_CHARACTERS = 30;

    /**
     * Formats each diary's time for its detail row; sqlDateFormat parses the stored diary date
     * string that the time comes from.
     */
    private DateFormat dateFormat = DateUtils.getTimeForCalendarDisplay();
    private DateFormat sqlDateFormat = DateUtils.getDateTimeForDiaryDate();
    private String [] weekDayList;
    private int currentMonth = 0;
    /**
     * Display width in pixels, read once. Each day's record area is at least a sixth of it, for
     * example 180 for a width of 1080.
     */
    private int mWidth = App.getDefaultDisplay().getWidth();
    /**
     * Background colour set by the fragment. When cards are invisible, its HSV brightness picks
     * light or dark label colours.
     */
    private int backColor;
    private LayoutInflater inflater;
    private OnItemClick onItemClick;

    @Inject
    private DiaryBizLogic diaryBizLogic;

    @Inject
    private InternalStorageManager internalStorageManager;

    @Inject
    private StickerBizLogic stampBizLogic;

    @Inject
    private Preferences pref;

    private Context context;
    private List<DayItem> listOfDayItem;
    private Drawable tagDrawable;

    public WeekViewAdapter(Context context, List<DayItem> list) {
        Injection.inject(this, WeekViewAdapter.class);
        this.context = context;
        listOfDayItem = list;
        // Indexed by getDayInWeek() - 1. Since day 1 is compared with Calendar.SUNDAY below, index
        // 0 is Sunday and 6 is Saturday.
        weekDayList = context.getResources().getStringArray(R.array.week_array);
        tagDrawable = context.getResources().getDrawable(R.drawable.btn_tag);
        inflater = LayoutInflater.from(context);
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
        // Rows are identified by position alone.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DayItem dayItem = listOfDayItem.get(position);
        // A day whose diary list is null is drawn with no detail rows.
        List<Diary> listDiaries = dayItem.getDiaries();
        int noOfRecords = 0;
        if (listDiaries != null) {
            noOfRecords = listDiaries.size();
        }
        ViewHolder holder;
        // Inflates only when no recycled view is offered; the holder caches the looked-up children
        // on the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.scroll_calendar_day_item, null);
            holder = new ViewHolder();
            holder.record = (LinearLayout) convertView.findViewById(R.id.Records);
            holder.dayOfWeek = (TextView) convertView.findViewById(R.id.dayInWeek);
            holder.dayOfMonth = (TextView) convertView.findViewById(R.id.dayInMonth);
            holder.record.removeAllViews();
            holder.dayOfWeek.setText(weekDayList[dayItem.getDayInWeek() - 1]);
            holder.dayOfMonth.setText(String.valueOf(dayItem.getDayInMonth()));
            holder.weekItemCard = (LinearLayout)convertView.findViewById(R.id.weekItemCard);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Labels are set again outside the branch so a recycled view shows this row's day, not the
        // one it showed last.
        holder.dayOfWeek.setText(weekDayList[dayItem.getDayInWeek() - 1]);
        holder.dayOfMonth.setText(String.valueOf(dayItem.getDayInMonth()));

        // Sunday is red and Saturday is blue. For other days with invisible cards, a background
        // HSV value below 0.6 counts as dark and gets the lighter colour; for example, 0xFF202020
        // has a value of about 0.13. With visible cards, the darker colour is used.
        if (dayItem.getDayInWeek() == 1) {
            holder.dayOfMonth.setTextColor(Color.RED);
            holder.dayOfWeek.setTextColor(Color.RED);
        } else if (dayItem.getDayInWeek() == 7) {
            holder.dayOfMonth.setTextColor(Color.BLUE);
            holder.dayOfWeek.setTextColor(Color.BLUE);
        } else if (pref.isCardInvisible()) {
            float[] hsv = new float[3];
            Color.colorToHSV(backColor , hsv);
            if (hsv[2] < 0.6) {
                holder.dayOfMonth.setTextColor(
                        convertView.getResources().getColor(R.color.color_lighter));
                holder.dayOfWeek.setTextColor(
                        convertView.getResources().getColor(R.color.color_lighter));
            } else {
                holder.dayOfMonth.setTextColor(
                        convertView.getResources().getColor(R.color.color_darker));
                holder.dayOfWeek.setTextColor(
                        convertView.getResources().getColor(R.color.color_darker));
            }

        } else {
            holder.dayOfMonth.setTextColor(
                    convertView.getResources().getColor(R.color.color_darker));
            holder.dayOfWeek.setTextColor(
                    convertView.getResources().getColor(R.color.color_darker));
        }

        // Clears detail rows left over from the view's previous use before adding this day's rows.
        holder.record.removeAllViews();
        for (int i = 0; i < noOfRecords; i++) {
            if (listDiaries == null)
                continue;
            Diary diary = listDiaries.get(i);
            View detailView = inflater.inflate(R.layout.scroll_calendar_day_detail_item, null, false);
            // With invisible cards, the time and title take the same colour as DiaryDisplayItem's
            // date text.
            if (pref.isCardInvisible()) {
                ((TextView) detailView.findViewById(R.id.dayDetailTime)).setTextColor(DiaryDisplayItem.getDayOfMonthTextColor());
                ((TextView) detailView.findViewById(R.id.dayDetailtitle)).setTextColor(DiaryDisplayItem.getDayOfMonthTextColor());
            }
            ViewGroup p = (ViewGroup)detailView.getParent();
            if(p != null) {
                p.removeView(detailView);
            }
            holder.record.addView(detailView);

            // parseSticker reports through hasTag whether the text carries a tag. A tag without a
            // parsed sticker shows the generic tag icon instead.
            StickerUtil.HasTag hasTag = new StickerUtil.HasTag();
            Sticker sticker = StickerUtil.parseSticker(diary.getDiaryTxt(), hasTag);
            ImageView stickerBtn = (ImageView) detailView.findViewById(R.id.dayDetailStamp);
            if (hasTag.value) {
                stickerBtn.setVisibility(View.VISIBLE);
                if (sticker != null) {
                    stickerBtn.setImageDrawable(stampBizLogic.getStickerDrawable(sticker));
                } else {
                    stickerBtn.setImageDrawable(tagDrawable);
                }
            } else {
                // INVISIBLE, unlike GONE, still reserves the icon's space.
                stickerBtn.setVisibility(View.INVISIBLE);
            }
            GridImageView gridImageView = (GridImageView) detailView.findViewById(R.id.imageScrollView);
            // The grid shows pictures of every diary that shares this diary's group id; both the
            // original and thumbnail URI lists are passed to it.
            List<Diary> diaries = diaryBizLogic.findDiariesByGroupId(diary.getGroupId());
            List<String> originUri = internalStorageManager.getListPicUri(diaries);
            List<String> thumbailUri = internalStorageManager.getListThumbnailPicUri(diaries);
            gridImageView.addContent(originUri, thumbailUri);
            // The grid reports picture actions to this adapter with the group id set here, and
            // rotatePic uses that id to find the files.
            gridImageView.setOnPicOptionClickListener(this);
            gridImageView.setCellGroupId(diary.getGroupId());

            String strTitle = diary.getDiaryTxt();
            if (hasTag.value) {
                // Tag text matched by TagUtility.TAG_REGEXP is removed from the title only when a
                // tag was found.
                Matcher matcher = TagUtility.TAG_REGEXP.matcher(strTitle);
                strTitle = matcher.replaceAll("");
            }

            TextView tvTime = (TextView) detailView.findViewById(R.id.dayDetailTime);
            TextView tvTitle = (TextView) detailView.findViewById(R.id.dayDetailtitle);
            ImageView location = (ImageView) detailView.findViewById(R.id.dayLocation);
            // A latitude of exactly 0 is taken as no location, and the icon is hidden without
            // reserving space.
            if (diary.getLatitude() == 0) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                StyleManager.apply(location, "md_map_mini");
            }

            Calendar calendar = Calendar.getInstance();

            // If the stored date cannot be parsed, the error is logged and calendar keeps the
            // current time, so the row shows that time instead of failing.
            try {
                calendar.setTime(sqlDateFormat.parse(diary.getDate()));
            } catch (ParseException e) {
                Log.e(e);
            }

            String timeString = dateFormat.format(calendar.getTime());
            tvTime.setText(timeString);

            strTitle = getLimitedTitle(strTitle);
            tvTitle.setText(strTitle);

            tvTitle.setTextSize(pref.getFontSize());

            // A 5-pixel spacer follows each detail row.
            TextView spaceTxt = new TextView(context);
            spaceTxt.setHeight(5);
            holder.record.addView(spaceTxt);
        }

        LinearLayout fl = (LinearLayout)convertView.findViewById(R.id.tagContainer);
        fl.setBackgroundColor(Color.TRANSPARENT);
        Calendar cell = Calendar.getInstance();
        // cell is built only to ask CalendarUtil whether the date is a holiday.
        cell.set(dayItem.getYear(), dayItem.getMonth(), dayItem.getDate());

        //日曜日の日付を赤色に
        if (dayItem.getDayInWeek() == Calendar.SUNDAY || CalendarUtil.isJapaneseHoliday(cell, true)) {
            // These colours are applied after the choice above, so a weekday holiday is also red.
            // The Saturday check comes next and wins if a Saturday is a holiday.
            holder.dayOfMonth.setTextColor(Color.RED);
            holder.dayOfWeek.setTextColor(Color.RED);
        }
        //土曜日を青色に
        if (dayItem.getDayInWeek() == Calendar.SATURDAY) {
            holder.dayOfMonth.setTextColor(Color.BLUE);
            holder.dayOfWeek.setTextColor(Color.BLUE);
        }
        holder.record.setMinimumHeight(mWidth / 6);

        //1日の日記一覧をタップした時の処理
        //タップしたらその日のダイアリーに移動するようにする
        convertView.setOnClickListener(view -> {
            // The listener is replaced on every bind, so a recycled view reports its current row.
            if (onItemClick != null) {
                onItemClick.onItemClick(position);
            }
        });

        //日記のカードを半透明に。
        GradientDrawable weekItemDrawable = (GradientDrawable)holder.weekItemCard.getBackground();
        // The cast just above requires the card background to be a GradientDrawable. Its colour is
        // reset on every bind.
        if (pref.isCardInvisible()) {
            weekItemDrawable.setColor(Color.TRANSPARENT);
        } else {
            // getCardAlpha already adds 155 to the stored offset (default 61 gives 0xD8FFFFFF),
            // the same card alpha as the list's cards.
            weekItemDrawable.setColor(pref.getCardAlpha() << 24 | 0xFFFFFF);
        }

        return convertView;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    /**
     * Titles of 30 characters or more are cut to 30 and given "...", so a title of exactly 30
     * characters also gains the ellipsis. Shorter titles pass unchanged.
     */
    private String getLimitedTitle(String title) {
        if (title.length() >= NUM_OF_CHARACTERS) {
            return title.substring(0, NUM_OF_CHARACTERS) + "...";
        }
        return title;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Implemented by the week fragment, which turns the row position into a day offset from
     * Sunday.
     */
    public interface OnItemClick {
        void onItemClick(int position);
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    /**
     * Looked up once per inflated row and kept as the view's tag.
     */
    class ViewHolder {
        TextView dayOfWeek, dayOfMonth;
        LinearLayout record;
        LinearLayout weekItemCard;
    }

    /**
     * position indexes the group's diaries that have a stored file, as the grid lists them. The
     * cached thumbnail is invalidated before reloading, so the rotated file is read instead of the
     * cached one.
     */
    private void rotatePic(String groupId, int position, boolean isClockWise) {
        // Only group diaries whose file exists are kept, so a position at or beyond their count
        // throws IndexOutOfBoundsException.
        List<Diary> diaries = new ArrayList<>();
        for (Diary groupDiary : diaryBizLogic.findDiariesByGroupId(groupId)) {
            if (internalStorageManager.isDiaryFileExists(groupDiary.getBackupId())) {
                diaries.add(groupDiary);
            }
        }

        BitmapUtil.rotatePicture(internalStorageManager, diaries.get(position).getBackupId(), isClockWise);

        ImageHandler.with(context).invalidate(
                internalStorageManager.getDiaryThumbnailFile(
                        diaries.get(position).getBackupId()));

        ImageHandler.with(context).load(
                internalStorageManager.getDiaryThumbnailFile(
                        diaries.get(position).getBackupId()));
    }

    @Override
    public void onPicAdd(String groupId) {}

    @Override
    public void onPicShare(String groupId, int position) {}

    @Override
    public void onPicDel(String groupId, int position) {}

    /**
     * Rotate left maps to isClockWise false, and rotate right to true.
     */
    @Override
    public void onPicRotLeft(String groupId, int position) {
        rotatePic(groupId, position, false);
    }

    @Override
    public void onPicRotRight(String groupId, int position) {
        rotatePic(groupId, position, true);
    }

    @Override
    public void onPicEditUpdate(MultiPicPagerDialog.PHOTO_EDIT_MODE mode, String groupId, int position) {
        // Only the two rotation modes act; any other mode reaches the empty default.
        switch (mode) {
            case ROT_LEF:
            case ROT_RIGHT:
                boolean isAdded = false;
                boolean isRotate = true;
                // Tells the dialog that nothing was added and a rotation happened at this
                // position.
                MultiPictureDialogManager.refreshDialog(isAdded, isRotate, position);
                // The adapter can reach the week fragment only when its context is the main
                // activity. refreshDayList then rebuilds the seven days, and the grids are redrawn
                // with the rotated pictures.
                if (context instanceof ScrollCalendarMainActivity) {
                    ScrollCalendarWeekFragment weekFragment =
                            ((ScrollCalendarMainActivity)context).getScrollCalendarWeekFragment();
                    weekFragment.refreshDayList();
                }
                break;
                default:
        }
    }
}
