/*
 * Holds the values one diary list row shows, in two layers. The static fields are display settings
 * kept once for the whole class, so a call to one of their setters changes what every instance
 * reports at the same moment. The instance fields belong to a single row. No value is computed or
 * checked here: each setter stores what it is given and each getter returns it, so anything not
 * set stays null, false or 0.
 */
package com.sydalor.momentdiary.diary;

import android.graphics.drawable.Drawable;

import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.imageviewer.DiaryMedia;
import com.sydalor.momentdiary.shop.sticker.Sticker;

import java.util.Calendar;
import java.util.List;

/**
 * What one row of a diary list shows, worked out once from a Diary. The static settings are shared
 * by every row.
 */
public class DiaryDisplayItem {

    /**
     * Class-wide, with one value for all rows; false until setIsDisplayingSmallTag is called.
     */
    private static boolean isDisplayingSmallTag;
    /**
     * Null until setStyle runs; getStyle then returns that same object to every caller.
     */
    private static StyleManager.Style style;
    /**
     * Shared colours, both 0 until set, since int fields default to 0.
     */
    private static int backGroundColor;
    private static int dayOfMonthTextColor;

    private String backupId;
    private String groupId;
    private Diary diary;
    private Calendar calendar;
    /**
     * Stored exactly as given, with no range check, so whatever numbering the filler uses for day,
     * weekday and month is what the row reads.
     */
    private int dayOfmonth;
    private int dayOfWeek;
    private int month;
    private String time;
    private String date;
    private boolean isHavingLocation;
    /**
     * Both default to 0.0, which is also a real coordinate, so only isHavingLocation records
     * whether a place was set.
     */
    private double latutide;
    private double longtitude;
    /**
     * The given list is kept by reference, not copied, so later changes to it by the caller, or
     * through getTags, show in this item too. The same holds for the media and photo lists.
     */
    private List<String> tags;
    /**
     * Each isHaving flag is set apart from the value it describes; nothing here keeps a flag in
     * step with its list, sticker or coordinates.
     */
    private boolean isHavingTag;
    private boolean isHavingSticker;
    private Sticker sticker;
    /**
     * Set on its own and not built from sticker, so the two differ if only one of their setters is
     * called.
     */
    private Drawable stickerDrawable;
    private String content;
    private boolean isHavingMedia;
    private List<DiaryMedia> diaryMediaList;
    private List<String> photoUriString;

    public static void setIsDisplayingSmallTag(boolean isDisplayingSmallTag) {
        DiaryDisplayItem.isDisplayingSmallTag = isDisplayingSmallTag;
    }

    public static StyleManager.Style getStyle() {
        return style;
    }

    public static void setStyle(StyleManager.Style style) {
        DiaryDisplayItem.style = style;
    }

    public static void setBackGroundColor(int backGroundColor) {
        DiaryDisplayItem.backGroundColor = backGroundColor;
    }

    public static int getDayOfMonthTextColor() {
        return dayOfMonthTextColor;
    }

    public static void setDayOfMonthTextColor(int dayOfMonthTextColor) {
        DiaryDisplayItem.dayOfMonthTextColor = dayOfMonthTextColor;
    }

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Diary getDiary() {
        return diary;
    }

    public void setDiary(Diary diary) {
        this.diary = diary;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getDayOfmonth() {
        return dayOfmonth;
    }

    public void setDayOfmonth(int dayOfmonth) {
        this.dayOfmonth = dayOfmonth;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHavingLocation() {
        return isHavingLocation;
    }

    public void setIsHavingLocation(boolean isHavingLocation) {
        this.isHavingLocation = isHavingLocation;
    }

    public double getLatutide() {
        return latutide;
    }

    public void setLatutide(double latutide) {
        this.latutide = latutide;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isHavingTag() {
        return isHavingTag;
    }

    public void setIsHavingTag(boolean isHavingTag) {
        this.isHavingTag = isHavingTag;
    }

    public boolean isHavingSticker() {
        return isHavingSticker;
    }

    public void setIsHavingSticker(boolean isHavingSticker) {
        this.isHavingSticker = isHavingSticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public Drawable getStickerDrawable() {
        return stickerDrawable;
    }

    public void setStickerDrawable(Drawable stickerDrawable) {
        this.stickerDrawable = stickerDrawable;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHavingMedia() {
        return isHavingMedia;
    }

    public void setIsHavingMedia(boolean isHavingMedia) {
        this.isHavingMedia = isHavingMedia;
    }

    public List<DiaryMedia> getDiaryMediaList() {
        return diaryMediaList;
    }

    public void setDiaryMediaList(List<DiaryMedia> diaryMediaList) {
        this.diaryMediaList = diaryMediaList;
    }

    public List<String> getPhotoUriString() {
        return photoUriString;
    }

    public void setPhotoUriString(List<String> photoUriString) {
        this.photoUriString = photoUriString;
    }
}
