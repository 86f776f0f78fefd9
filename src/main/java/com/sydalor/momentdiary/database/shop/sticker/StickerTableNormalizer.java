package com.sydalor.momentdiary.database.shop.sticker;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DiaryV8Table;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * Keeps stamptable in the shape the sticker code expects: every group has its tab icon row
 * ("_icon_" + group, which DiaryDao.getStampNum leaves out of the count) and its sticker rows.
 * The stickers that come with the app form the group "default"; their uri is a drawable name.
 */
public class StickerTableNormalizer {

    public static final String DEFAULT_GROUP = "default";
    public static final String ICON_PREFIX = "_icon_";

    /**
     * Tag name and drawable name of the stickers that come with the app.
     */
    private static final String[][] DEFAULT_STICKERS = {
            {"smile", "sticker_smile"},
            {"sad", "sticker_sad"},
            {"angry", "sticker_angry"},
            {"love", "sticker_love"},
            {"food", "sticker_food"},
            {"travel", "sticker_travel"},
    };

    private StickerTableNormalizer() {
    }

    /**
     * Adds the default group when its rows are missing. Rows already present are left alone.
     */
    public static void normalize(SQLiteDatabase db) {
        insertIfMissing(db, DEFAULT_GROUP, ICON_PREFIX + DEFAULT_GROUP, DEFAULT_STICKERS[0][1]);
        for (String[] sticker : DEFAULT_STICKERS) {
            insertIfMissing(db, DEFAULT_GROUP, sticker[0], sticker[1]);
        }
    }

    private static void insertIfMissing(SQLiteDatabase db, String category, String tag, String uri) {
        Cursor cursor = db.query(DiaryV8Table.TAG_TABLE_NAME, new String[]{DiaryV8Table.TAG_COL_STAMP_TAG},
                DiaryV8Table.TAG_COL_STAMP_TAG + " = ?", new String[]{tag}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(DiaryV8Table.TAG_COL_CATEGORY, category);
        values.put(DiaryV8Table.TAG_COL_STAMP_TAG, tag);
        values.put(DiaryV8Table.TAG_COL_URI, uri);
        db.insert(DiaryV8Table.TAG_TABLE_NAME, null, values);
    }

    /**
     * Tells the user once that candy was granted in compensation for stickers taken out of the
     * table, then clears the flag.
     */
    public static void showGrantCandyToast(Activity activity) {
        Preferences pref = Preferences.getInstance();
        if (pref.isGrantCompensationCandy()) {
            Toast.makeText(activity, R.string.sticker_toast_grant_compensation_candy, Toast.LENGTH_LONG).show();
            pref.setIsGrantCompensationCandy(false);
        }
    }
}
