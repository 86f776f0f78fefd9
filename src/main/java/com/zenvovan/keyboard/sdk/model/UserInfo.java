/*
 * Reads one row of the user table into an immutable snapshot and answers timing questions from it.
 * getColumns and Column give the schema to the database layer; isLoginBonusTime and isLotteryTime
 * compare stored due times with the current clock, while nextLoginBonusTime and nextLotteryTime
 * compute new due times from now.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.config.Config;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;

import java.util.Calendar;
import java.util.List;

public class UserInfo {
    public static final String TABLE_NAME = "UserInfo";

    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(
                Column.USER_ID,
                Column.OLD_USER_ID,
                Column.LOGIN_BONUS_TIME,
                Column.LOTTERY_COUNT,
                Column.LOTTERY_TIME,
                Column.PREV_AD,
                Column.IS_DONE_ACTIVATE_KEYBOARD
        );
    }

    public interface Column {
        /**
         * The two id columns and PREV_AD are given no default, unlike the integer columns.
         */
        ColumnInfo USER_ID = ColumnInfo.of("user_id", ColumnInfo.Type.TEXT);
        ColumnInfo OLD_USER_ID = ColumnInfo.of("old_user_id", ColumnInfo.Type.TEXT);
        /**
         * Times are epoch milliseconds. 0 means the bonus or the lottery is due now.
         */
        ColumnInfo LOGIN_BONUS_TIME = ColumnInfo.of("login_bonus_time", ColumnInfo.Type.INTEGER, 0L);
        ColumnInfo LOTTERY_COUNT = ColumnInfo.of("lottery_count", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo LOTTERY_TIME = ColumnInfo.of("lottery_time", ColumnInfo.Type.INTEGER, 0L);
        /**
         * Part of the schema, but the constructor reads no field from it.
         */
        ColumnInfo PREV_AD = ColumnInfo.of("prev_ad", ColumnInfo.Type.TEXT);
        ColumnInfo IS_DONE_ACTIVATE_KEYBOARD = ColumnInfo.of("is_done_activate_keyboard", ColumnInfo.Type.INTEGER, 0);
    }

    private final String userId;
    private final String oldUserId;
    private final long loginBonusTime;
    private final int lotteryCount;
    private final long lotteryTime;
    private final boolean doneActivateKeyboard;

    /**
     * The cursor must be positioned on a row and contain every column from getColumns().
     */
    public UserInfo(Cursor cursor) {
        userId = cursor.getString(cursor.getColumnIndex(Column.USER_ID.getName()));
        oldUserId = cursor.getString(cursor.getColumnIndex(Column.OLD_USER_ID.getName()));
        loginBonusTime = cursor.getLong(cursor.getColumnIndex(Column.LOGIN_BONUS_TIME.getName()));
        lotteryCount = cursor.getInt(cursor.getColumnIndex(Column.LOTTERY_COUNT.getName()));
        lotteryTime = cursor.getLong(cursor.getColumnIndex(Column.LOTTERY_TIME.getName()));
        // Stored as 0 or 1; any non-zero value counts as done.
        doneActivateKeyboard = cursor.getInt(cursor.getColumnIndex(Column.IS_DONE_ACTIVATE_KEYBOARD.getName())) != 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getOldUserId() {
        return oldUserId;
    }

    public int getLotteryCount() {
        return lotteryCount;
    }

    /**
     * A user counts as logged in while a non-empty id is stored.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(userId);
    }

    public boolean isLoginBonusTime() {
        // The boundary counts as due, so with the default 0 this is true, and it stays true from
        // the stored time onward.
        return System.currentTimeMillis() >= loginBonusTime;
    }

    public boolean isLotteryTime() {
        return System.currentTimeMillis() >= lotteryTime;
    }

    public boolean isDoneActivateKeyboard() {
        return doneActivateKeyboard;
    }

    /**
     * The next reset hour (04:00) after now: at 03:00 that is 04:00 today, at 05:00 04:00 tomorrow.
     */
    public long nextLoginBonusTime() {
        // Calendar.getInstance uses the device's default time zone, so the reset hour is local
        // time.
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, Config.RESET_LOGIN_BONUS_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // after is strict, so exactly at the reset hour the result moves to the same hour tomorrow
        // rather than returning now.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    public long nextLotteryTime() {
        // LOTTERY_INTERVAL is added to epoch milliseconds, so it is treated as milliseconds; a
        // stored result is compared by isLotteryTime.
        return System.currentTimeMillis() + Config.LOTTERY_INTERVAL;
    }
}
