/*
 * Selects which configured tip dialogs may be shown, judged by display type, the time since first
 * launch, diary or image counts, and a stored blacklist of dismissed ids. Each selector builds a
 * new NotificationItemList and returns the positions of matching items in that list. A null result
 * means no items or no dialog option was available, while an empty list means nothing matched. The
 * blacklist is a single preference string shared by checkIdFromBlackList and
 * addIdToNotificationBlackList. Time-based selection reads the first-launch timestamp from
 * Preferences and parses it with the diary date format.
 */
package com.sydalor.momentdiary.dialog;

import android.content.Context;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NotificationUtils {

    /**
     * These four values are the integer display types stored on each dialog option item and
     * compared with getDisplayType() by the selectors below.
     */
    private static final int START = 0;
    private static final int DIARY_COUNT = 1;
    private static final int PIC_COUNT = 2;
    private static final int TIME_COUNT = 3;
    /**
     * Works out to 60,000 ms; the hour value is 3,600,000 and the day value is 86,400,000.
     */
    private static final long MILLIS_IN_MINUTE = 1 * 60 * 1000;
    private static final long MILLIS_IN_HOUR = 1 * 60 * MILLIS_IN_MINUTE;
    private static final long MILLIS_IN_DAY = 24 * MILLIS_IN_HOUR;

    /**
     * Equals one past TIME_COUNT, the largest display type declared here.
     */
    public static final int DISPLAY_TYPE_NO = 4;

    public static boolean isOneWeekFromFirstLaunch(Context context) {
        return false;
    }

    public enum NOTIFICATION_URL_TYPE {

        LINK("link"),
        ACTIVITY("activity"),
        NIL("");

        String urlType;

        NOTIFICATION_URL_TYPE(String type) {
            this.urlType = type;
        }

        public String getNotificationUrlTypeString () {
            return this.urlType;
        }

        /**
         * Ignores the constant it is called on and maps the given string, so any constant can act
         * as the lookup. The match is exact and case-sensitive, so "Link" gives NIL. A null
         * argument makes the switch throw.
         */
        public NOTIFICATION_URL_TYPE getNotificationUrlType (String type) {
            switch (type){
                case "link":
                    return LINK;
                case "activity":
                    return ACTIVITY;
                default:
                    return NIL;
            }
        }

    }

    /**
     * Parses the stored first-launch time and returns the whole days elapsed, or 0 if parsing
     * fails. Both instants are shifted by their zone offset, so a daylight-saving change does not
     * move the count. Integer division truncates, so 36 hours elapsed gives 1.
     */
    public static int daysFromFirstLaunch(Context context) {
        String firstLaunchTime = Preferences.getInstance().getFirstLaunchTime();
        DateFormat dateFormat = DateUtils.getDateTimeForDiaryDate();
        Calendar firstLauchDate = Calendar.getInstance();
        boolean parseResult = true;
        try {
            firstLauchDate.setTime(dateFormat.parse(firstLaunchTime));
        } catch (ParseException e) {
            Log.e(e);
            parseResult = false;
        }

        int result = 0;
        if(parseResult) {
            Calendar now = Calendar.getInstance();
            long timeNow = now.getTimeInMillis();
            timeNow = timeNow + now.getTimeZone().getOffset(timeNow);
            long firstLaunchTime2 = firstLauchDate.getTimeInMillis();
            firstLaunchTime2 = firstLaunchTime2 + firstLauchDate.getTimeZone().getOffset(firstLaunchTime2);
            // The difference is in local wall-clock milliseconds, so dividing by MILLIS_IN_DAY
            // counts only completed 24-hour spans.
            result = (int)((timeNow - firstLaunchTime2) / MILLIS_IN_DAY);
            return result;
        }
        return result;
    }

    /**
     * Uses the same parsing and offset handling as daysFromFirstLaunch. For example, 150 minutes
     * elapsed gives 2 hours, or 150 in a test build.
     */
    public static int hoursFromFirstLaunch(Context context) {
        String firstLaunchTime = Preferences.getInstance().getFirstLaunchTime();
        DateFormat dateFormat = DateUtils.getDateTimeForDiaryDate();
        Calendar firstLauchDate = Calendar.getInstance();
        boolean parseResult = true;
        try {
            firstLauchDate.setTime(dateFormat.parse(firstLaunchTime));
        } catch (ParseException e) {
            Log.e(e);
            parseResult = false;
        }

        int result = 0;
        if(parseResult) {
            Calendar now = Calendar.getInstance();
            long timeNow = now.getTimeInMillis();
            timeNow = timeNow + now.getTimeZone().getOffset(timeNow);
            long firstLaunchTime2 = firstLauchDate.getTimeInMillis();
            firstLaunchTime2 = firstLaunchTime2 + firstLauchDate.getTimeZone().getOffset(firstLaunchTime2);
            // test builds count minutes instead of hours
            if(NotificationManager.getDirNameByProductType().equals("test")) {
                result = (int)((timeNow - firstLaunchTime2) / MILLIS_IN_MINUTE);
                return result;
            }
            result = (int)((timeNow - firstLaunchTime2) / MILLIS_IN_HOUR);
        }
        return result;
    }

    /**
     * The blacklist string has the form "|3|15|". Wrapping the id in pipes means 5 does not match
     * inside 15. A null or empty string means nothing is blacklisted.
     */
    public static boolean checkIdFromBlackList(int id) {
        Preferences pref = Preferences.getInstance();
        String blackString = pref.isNeverDisplayDialog();
        if (blackString == null){
            return false;
        }
        if(blackString.isEmpty()){
            return false;
        }
        String substr = "|" + String.valueOf(id) + "|";
        return blackString.contains(substr);
    }

    /**
     * Adds the id to the end of the string with no check for duplicates, so adding 3 twice gives
     * "|3|3|". The empty case needs the leading pipe so that checkIdFromBlackList can match the
     * first id.
     */
    public static void addIdToNotificationBlackList(String id) {
       Preferences pref = Preferences.getInstance();
       String blackString = pref.isNeverDisplayDialog();
       if(blackString == null || blackString.isEmpty()){
           blackString = "|"+id+"|";
       } else {
           blackString = blackString + id + "|";
       }
       pref.setNeverDisplayDialog(blackString);
    }

    /**
     * Keeps items whose option has the requested display type and whose id is not blacklisted.
     */
    public static List<Integer> getDialogItemIndexListByType(NOTIFICATION_DISPLAY_TYPE type) {
        NotificationItemList itemList = new NotificationItemList();
        List<NotificationItem> items = itemList.getItemList();
        if(items == null || items.isEmpty()) return null;
        int displayType = type.getDisplayType();
        List<Integer> indexList = new ArrayList<>();
        for(int i = 0; i < items.size(); ++i) {
            if(items.get(i).getTipsDialogOptionItem().getDisplayType() == displayType) {
                if(!checkIdFromBlackList(items.get(i).getTipsDialogOptionItem().getId()))
                    indexList.add(i);
            }
        }
        return indexList;
    }

    /**
     * Treats an ON_START item with maxCount 0 as a first-launch dialog, then drops blacklisted
     * ids.
     */
    public static List<Integer> getDialogItemIndexListOnFirstLaunch() {
        NotificationItemList itemList = new NotificationItemList();
        List<NotificationItem> items = itemList.getItemList();
        if(items == null || items.isEmpty()) return null;
        int displayType = NOTIFICATION_DISPLAY_TYPE.ON_START.getDisplayType();
        List<Integer> indexList = new ArrayList<>();
        for(int i = 0; i < items.size(); ++i) {
            if(items.get(i).getTipsDialogOptionItem().getDisplayType() == displayType &&  items.get(i).getTipsDialogOptionItem().getMaxCount() == 0) {
                if(!checkIdFromBlackList(items.get(i).getTipsDialogOptionItem().getId()))
                    indexList.add(i);
            }
        }
        return indexList;
    }

    /**
     * An item qualifies once the days since first launch reach its maxCount. For example, maxCount
     * 7 is listed from day 7 onward and maxCount 0 is listed at once.
     */
    public static List<Integer> getDialogItemIndexListByTime() {
        NotificationItemList itemList = new NotificationItemList();
        List<NotificationItem> items = itemList.getItemList();
        if(items == null || items.isEmpty()) return null;
        List<Integer> indexList = new ArrayList<>();
        // The Context argument is not read by daysFromFirstLaunch, so passing null is accepted.
        int time = daysFromFirstLaunch(null);
        Log.i("[Info] time : " + time);
        for(int i = 0; i < items.size(); ++i) {
            // Display type == time
            if (items.get(i).getTipsDialogOptionItem().getDisplayType() == 3 && items.get(i).getTipsDialogOptionItem().getMaxCount() <= time) {
                if(!checkIdFromBlackList(items.get(i).getTipsDialogOptionItem().getId()))
                    indexList.add(i);
            }
        }
        return indexList;
    }

    /**
     * Returns null when there is no dialog option or no items. Null entries and null option items
     * are skipped instead of throwing.
     */
    public static List<Integer> getDialogItemIndexByDiaryCount(int count) {
        android.util.Log.d("TAG","count");
        List<Integer> indexList = new ArrayList<>();
        if(NotificationManager.getTipsDialogOption() == null) {
            android.util.Log.d("TAG","count null 1");
            return null;
        }
        NotificationItemList itemList = new NotificationItemList();
        List<NotificationItem> items = itemList.getItemList();
        if(items == null || items.isEmpty()) {
            android.util.Log.d("TAG","count null 2");
            return null;
        }
        // A count of zero selects every ON_START item, and these are not checked against the
        // blacklist.
        if (count == 0) {
            for(int i = 0; i < items.size(); ++i) {
                NotificationItem item = items.get(i);
                if (item == null) continue;
                NotificationOption.NotificationDialogOptionItem dialogItem = item.getTipsDialogOptionItem();
                if (dialogItem == null) continue;
                int displayType = dialogItem.getDisplayType();
                if (displayType == NOTIFICATION_DISPLAY_TYPE.ON_START.getDisplayType()) {
                    indexList.add(i);
                }
            }
            return indexList;
        }
        for(int i = 0; i < items.size(); ++i) {
            NotificationItem item = items.get(i);
            if (item == null) continue;
            NotificationOption.NotificationDialogOptionItem dialogItem = item.getTipsDialogOptionItem();
            if (dialogItem == null) continue;

            int displayType = dialogItem.getDisplayType();
            int maxCount = dialogItem.getMaxCount();
            int id = dialogItem.getId();
            // maxCount 0 marks an item with no threshold, so it is excluded here. With maxCount 5,
            // a count of 7 qualifies and a count of 4 does not.
            if( maxCount != 0 && displayType == NOTIFICATION_DISPLAY_TYPE.DIARIES.getDisplayType() && count >= maxCount) {
                if(!checkIdFromBlackList(id)) {
                    indexList.add(i);
                    android.util.Log.d("TAG","count 11");
                }
            }
        }
        return indexList;
    }

    /**
     * Follows the same rules as getDialogItemIndexByDiaryCount but matches IMAGES items against
     * the image count.
     */
    public static List<Integer> getDialogItemIndexByImageCount(int count) {
        List<Integer> indexList = new ArrayList<>();
        if(NotificationManager.getTipsDialogOption() == null) return null;
        NotificationItemList itemList = new NotificationItemList();
        List<NotificationItem> items = itemList.getItemList();
        if(items == null || items.isEmpty()) return null;
        if (count == 0) {
            for(int i = 0; i < items.size(); ++i) {
                NotificationItem item = items.get(i);
                if (item == null) continue;
                NotificationOption.NotificationDialogOptionItem dialogItem = item.getTipsDialogOptionItem();
                if (dialogItem == null) continue;
                int displayType = dialogItem.getDisplayType();
                if (displayType == NOTIFICATION_DISPLAY_TYPE.ON_START.getDisplayType()) {
                    indexList.add(i);
                }
            }
            return indexList;
        }
        for(int i = 0; i < items.size(); ++i) {
            NotificationItem item = items.get(i);
            if (item == null) continue;
            NotificationOption.NotificationDialogOptionItem dialogItem = item.getTipsDialogOptionItem();
            if (dialogItem == null) continue;

            int displayType = dialogItem.getDisplayType();
            int maxCount = dialogItem.getMaxCount();
            int id = dialogItem.getId();
            if( maxCount != 0 && displayType == NOTIFICATION_DISPLAY_TYPE.IMAGES.getDisplayType() && count >= maxCount) {
                if(!checkIdFromBlackList(id)) {
                    indexList.add(i);
                }
            }
        }
        return indexList;
    }

    /**
     * Each constant holds its integer display type and two counts, which are 1 only for DIARIES
     * and IMAGES respectively. NIL uses -1, which no selector above matches.
     */
    public enum NOTIFICATION_DISPLAY_TYPE {

        ON_START(START, 0, 0),
        DIARIES(DIARY_COUNT, 1, 0),
        IMAGES(PIC_COUNT, 0, 1),
        TIME(TIME_COUNT, 0, 0),
        NIL(-1, 0, 0);

        private int displayType;
        private int displayCount;
        private int imageCount;

        NOTIFICATION_DISPLAY_TYPE(int type, int diaryCount, int picCount) {
            this.displayType = type;
            this.displayCount = diaryCount;
            this.imageCount = picCount;
        }

        public int getDisplayType () {
            return this.displayType;
        }

        public int getDisplayCount () { return this.displayCount; }

        public int getImageCount () { return this.imageCount; }

        /**
         * Reads only its argument, not the constant it is called on. Any value not handled by the
         * switch gives -1.
         */
        public int getDisplayTypeIndex(NOTIFICATION_DISPLAY_TYPE type) {
            switch (type) {
                case ON_START: return START;
                case DIARIES: return DIARY_COUNT;
                case IMAGES: return PIC_COUNT;
                case TIME: return TIME_COUNT;
                default: return -1;
            }
        }

        /**
         * Maps an integer display type back to its constant, so 2 gives IMAGES and any unknown
         * value, such as 7 or -1, gives NIL.
         */
        public NOTIFICATION_DISPLAY_TYPE getNotificationDisplayType(int displayType) {
            switch (displayType){
                case START:
                    return ON_START;
                case DIARY_COUNT:
                    return DIARIES;
                case PIC_COUNT:
                    return IMAGES;
                case TIME_COUNT:
                    return TIME;
                default:
                    return NIL;
            }
        }
    }

    public enum NOTIFICATION_IMAGE_TYPE {

        ID("id"),
        URL("url"),
        NIL("");

        String imageType;

        NOTIFICATION_IMAGE_TYPE(String type) {
            this.imageType = type;
        }

        public String getNotificationImageTypeString() {
            return this.imageType;
        }

        /**
         * Switches on this constant's own string, so it always returns the constant it is called
         * on, for example URL for URL.
         */
        public NOTIFICATION_IMAGE_TYPE getNotificationImageType() {
            switch (this.imageType){
                case "id":
                    return ID;
                case "url":
                    return URL;
                default:
                    return NIL;
            }
        }
    }

    /**
     * An inner class that is not static, so it can be created only through an instance of
     * NotificationUtils. It holds a map from integer keys to strings.
     */
    public class NotificationPref{

        private HashMap<Integer, String> notShowAgainList;

        public HashMap<Integer, String> getNotShowAgainList() {
            return notShowAgainList;
        }

        public void setNotShowAgainList(HashMap<Integer, String> notShowAgainList) {
            this.notShowAgainList = notShowAgainList;
        }
    }
}
