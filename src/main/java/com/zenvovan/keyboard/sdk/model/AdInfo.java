/*
 * Holds one row of the ad settings table, read once from a Cursor into final fields, together with
 * the column definitions for that table. getMovieRewardType picks a reward-video type, first from
 * which IDs are present and, when both are present, from a weighted random roll.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;

import java.util.List;
import java.util.Random;

public class AdInfo {
    public static final String TABLE_NAME = "AdInfo";

    public enum MovieRewardType {
        NONE,
        MAIO,
        APP_LOVIN,
        ;
    }

    /**
     * Returns a new list on each call and places the rate columns before IS_DEBUG, unlike the
     * order of the declarations in Column.
     */
    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(
                Column.SYMBOL,
                Column.TOKEN,
                Column.MEDIA_ID,
                Column.ZONE_ID,
                Column.SDK_KEY,
                Column.UNIT_ID,
                Column.Y_UNIT_ID,
                Column.MAIO_RATE,
                Column.APP_LOVIN_RATE,
                Column.IS_DEBUG
        );
    }

    public interface Column {
        /**
         * Symbol and token default to empty text, and the rates and the debug flag default to 0;
         * no default is given here for the ID columns.
         */
        ColumnInfo SYMBOL = ColumnInfo.of("symbol", ColumnInfo.Type.TEXT, "");
        ColumnInfo TOKEN = ColumnInfo.of("token", ColumnInfo.Type.TEXT, "");
        ColumnInfo MEDIA_ID = ColumnInfo.of("media_id", ColumnInfo.Type.TEXT);
        ColumnInfo ZONE_ID = ColumnInfo.of("zone_id", ColumnInfo.Type.TEXT);
        ColumnInfo SDK_KEY = ColumnInfo.of("sdk_key", ColumnInfo.Type.TEXT);
        ColumnInfo UNIT_ID = ColumnInfo.of("unit_id", ColumnInfo.Type.TEXT);
        ColumnInfo Y_UNIT_ID = ColumnInfo.of("yahoo_unit_id", ColumnInfo.Type.TEXT);
        ColumnInfo IS_DEBUG = ColumnInfo.of("is_debug", ColumnInfo.Type.INTEGER, 0);

        ColumnInfo MAIO_RATE = ColumnInfo.of("maio_rate", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo APP_LOVIN_RATE = ColumnInfo.of("app_lovin_rate", ColumnInfo.Type.INTEGER, 0);
    }

    private final String symbol;
    private final String token;
    private final String mediaId;
    private final String zoneId;
    private final String sdkKey;
    private final String unitId;
    private final String yUnitId;
    private final boolean debug;

    private final int maioRate;
    private final int appLovinRate;

    /**
     * Reads the cursor's current row; each name must match a column in the result, since
     * getColumnIndex returns -1 for a missing name.
     */
    public AdInfo(Cursor cursor) {
        symbol = cursor.getString(cursor.getColumnIndex(Column.SYMBOL.getName()));
        token = cursor.getString(cursor.getColumnIndex(Column.TOKEN.getName()));
        mediaId = cursor.getString(cursor.getColumnIndex(Column.MEDIA_ID.getName()));
        zoneId = cursor.getString(cursor.getColumnIndex(Column.ZONE_ID.getName()));
        sdkKey = cursor.getString(cursor.getColumnIndex(Column.SDK_KEY.getName()));
        unitId = cursor.getString(cursor.getColumnIndex(Column.UNIT_ID.getName()));
        yUnitId = cursor.getString(cursor.getColumnIndex(Column.Y_UNIT_ID.getName()));
        maioRate = cursor.getInt(cursor.getColumnIndex(Column.MAIO_RATE.getName()));
        appLovinRate = cursor.getInt(cursor.getColumnIndex(Column.APP_LOVIN_RATE.getName()));
        // Any nonzero integer counts as debug on.
        debug = cursor.getInt(cursor.getColumnIndex(Column.IS_DEBUG.getName())) != 0;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getToken() {
        return token;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getUnitId() {
        return unitId;
    }

    public String yUnitId() {
        return yUnitId;
    }


    public MovieRewardType getMovieRewardType() {
        MovieRewardType type;

        // The IDs present decide first: with neither a media ID nor an SDK key the result is NONE,
        // with only an SDK key it is APP_LOVIN, and with only a media ID it is MAIO.
        if(TextUtils.isEmpty(mediaId) && TextUtils.isEmpty(sdkKey)) {
            type = MovieRewardType.NONE;
        } else if(TextUtils.isEmpty(mediaId)) {
            type = MovieRewardType.APP_LOVIN;
        } else if(TextUtils.isEmpty(sdkKey)) {
            type = MovieRewardType.MAIO;
        } else if(maioRate + appLovinRate <= 0) {
            type = MovieRewardType.MAIO;
        } else {
            // Rolls 0 to 99 and splits the range by the rates; e.g. maioRate 30 and appLovinRate
            // 50 give MAIO for 0-29, APP_LOVIN for 30-79 and NONE for 80-99. A new Random seeded
            // with the current time is made on each call.
            int dice = new Random(System.currentTimeMillis()).nextInt(100);
            if(dice < maioRate) {
                type = MovieRewardType.MAIO;
            } else if(dice < maioRate + appLovinRate) {
                type = MovieRewardType.APP_LOVIN;
            } else {
                type = MovieRewardType.NONE;
            }
        }

        return type;
    }

    public boolean isDebug() {
        return debug;
    }
}
