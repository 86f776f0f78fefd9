/*
 * Holds one row of the application settings table, read once from a Cursor into final fields:
 * notice and stamp URLs, notice dates and feature flags. The availability checks return true only
 * when every URL the feature needs is non-empty, and hasNewNotice compares the notice date with
 * the last read date.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;
import com.zenvovan.keyboard.sdk.util.DateUtil;

import java.util.Date;
import java.util.List;

public class ApplicationInfo {
    public static final String TABLE_NAME = "ApplicationInfo";

    public interface Column {
        ColumnInfo NOTICE_LIST_URL = ColumnInfo.of("notice_list_url", ColumnInfo.Type.TEXT);
        /**
         * Both dates are stored as epoch milliseconds and default to the same parsed timestamp, so
         * a fresh row has no new notice, since neither date is after the other.
         */
        ColumnInfo NOTICE_DATE = ColumnInfo.of("notice_date", ColumnInfo.Type.INTEGER, DateUtil.parse("2000-01-01 00:00:00").getTime());
        ColumnInfo READ_NOTICE_DATE = ColumnInfo.of("read_notice_date", ColumnInfo.Type.INTEGER, DateUtil.parse("2000-01-01 00:00:00").getTime());
        ColumnInfo NOTICE_URL = ColumnInfo.of("notice_url", ColumnInfo.Type.TEXT);

        ColumnInfo STAMP_LIST_URL = ColumnInfo.of("stamp_list_url", ColumnInfo.Type.TEXT);
        ColumnInfo STAMP_RECOMMENDS_URL = ColumnInfo.of("stamp_recommends_url", ColumnInfo.Type.TEXT);
        ColumnInfo STAMP_GET_URL = ColumnInfo.of("stamp_get_url", ColumnInfo.Type.TEXT);
        /**
         * Stamp sending defaults to on and stamp saving to off.
         */
        ColumnInfo STAMP_SEND_ENABLED = ColumnInfo.of("stamp_send_enabled", ColumnInfo.Type.INTEGER, 1);
        ColumnInfo STAMP_SAVE_ENABLED = ColumnInfo.of("stamp_save_enabled", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo IS_DEBUG = ColumnInfo.of("is_debug", ColumnInfo.Type.INTEGER, 0);
    }

    private final String noticeListUrl;
    private final Date noticeDate;
    private final Date readNoticeDate;
    private final String noticeUrl;

    private final String stampListUrl;
    private final String stampRecommendsUrl;
    private final String stampGetUrl;
    private final boolean stampSendEnabled;
    private final boolean stampSaveEnabled;

    private final boolean debug;

    public ApplicationInfo(Cursor cursor) {
        this.noticeListUrl = cursor.getString(cursor.getColumnIndex(Column.NOTICE_LIST_URL.getName()));
        // Integer columns hold millisecond times, which are turned into Date objects here.
        this.noticeDate = new Date(cursor.getLong(cursor.getColumnIndex(Column.NOTICE_DATE.getName())));
        this.readNoticeDate = new Date(cursor.getLong(cursor.getColumnIndex(Column.READ_NOTICE_DATE.getName())));
        this.noticeUrl = cursor.getString(cursor.getColumnIndex(Column.NOTICE_URL.getName()));
        this.stampListUrl = cursor.getString(cursor.getColumnIndex(Column.STAMP_LIST_URL.getName()));
        this.stampRecommendsUrl = cursor.getString(cursor.getColumnIndex(Column.STAMP_RECOMMENDS_URL.getName()));
        this.stampGetUrl = cursor.getString(cursor.getColumnIndex(Column.STAMP_GET_URL.getName()));
        // Each flag is true for any nonzero integer.
        this.stampSendEnabled = cursor.getInt(cursor.getColumnIndex(Column.STAMP_SEND_ENABLED.getName())) != 0;
        this.stampSaveEnabled = cursor.getInt(cursor.getColumnIndex(Column.STAMP_SAVE_ENABLED.getName())) != 0;
        this.debug = cursor.getInt(cursor.getColumnIndex(Column.IS_DEBUG.getName())) != 0;
    }

    public String getNoticeListURL() {
        return noticeListUrl;
    }

    public boolean hasNewNotice() {
        // Requires a notice date strictly later than the read date as well as a notice URL; equal
        // dates count as already read.
        return noticeDate.after(readNoticeDate) && !TextUtils.isEmpty(noticeUrl);
    }

    public Date getNoticeDate() {
        return noticeDate;
    }

    public String getNewNoticeURL() {
        return noticeUrl;
    }

    public String getStampListURL() {
        return stampListUrl;
    }

    public String getStampRecommendsURL() {
        return stampRecommendsUrl;
    }

    public String getStampGetURL() {
        return stampGetUrl;
    }

    /**
     * スタンプ送信の有効無効
     */
    public boolean isStampSendEnabled() {
        return stampSendEnabled;
    }

    /**
     * スタンプ機能でAndroid端末にキーボードからメディア保存できるかどうかのフラグ
     *
     * @return true ... 有効
     */
    public boolean isStampSaveEnabled() {
        return stampSaveEnabled;
    }

    public boolean isNoticeAvailable() {
        // Returns true only when both the list URL and the notice URL are non-empty.
        return !TextUtils.isEmpty(noticeListUrl) && !TextUtils.isEmpty(noticeUrl);
    }

    public boolean isStampAvailable() {
        // Returns false if any of the three stamp URLs is null or empty.
        return !TextUtils.isEmpty(stampRecommendsUrl) && !TextUtils.isEmpty(stampListUrl) && !TextUtils.isEmpty(stampGetUrl);
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Same columns in the same order as getColumns, but one shared mutable list, while getColumns
     * builds a fresh list on each call.
     */
    public static final List<ColumnInfo> COLUMNS = Lists.newArrayList(
            Column.NOTICE_LIST_URL,
            Column.NOTICE_DATE, Column.READ_NOTICE_DATE, Column.NOTICE_URL,
            Column.STAMP_LIST_URL, Column.STAMP_RECOMMENDS_URL, Column.STAMP_GET_URL,
            Column.STAMP_SEND_ENABLED, Column.STAMP_SAVE_ENABLED,
            Column.IS_DEBUG
    );

    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(
                Column.NOTICE_LIST_URL,
                Column.NOTICE_DATE, Column.READ_NOTICE_DATE, Column.NOTICE_URL,
                Column.STAMP_LIST_URL, Column.STAMP_RECOMMENDS_URL, Column.STAMP_GET_URL,
                Column.STAMP_SEND_ENABLED, Column.STAMP_SAVE_ENABLED,
                Column.IS_DEBUG
        );
    }
}
