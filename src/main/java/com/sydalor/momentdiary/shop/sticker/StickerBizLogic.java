package com.sydalor.momentdiary.shop.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.database.DiaryV8Table;
import com.sydalor.momentdiary.database.shop.sticker.StickerTableNormalizer;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Stickers from stamptable. A sticker is found by its tag name, given with or without "#". The
 * tab icon rows ("_icon_" + group) are no stickers.
 */
@Singleton
public class StickerBizLogic {

    private static final String COLUMNS = DiaryV8Table.TAG_COL_CATEGORY + ", "
            + DiaryV8Table.TAG_COL_STAMP_TAG + ", " + DiaryV8Table.TAG_COL_URI;
    private static final String NOT_ICON = DiaryV8Table.TAG_COL_STAMP_TAG + " NOT LIKE '"
            + StickerTableNormalizer.ICON_PREFIX.replace("_", "\\_") + "%' ESCAPE '\\'";

    private Context getContext() {
        return App.getContext();
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseOpenHelper.getInstance(getContext()).getWritableDatabase();
    }

    private static String stripHash(String tag) {
        return tag.startsWith("#") ? tag.substring(1) : tag;
    }

    private List<Sticker> query(String where, String[] args, String orderAndLimit) {
        List<Sticker> stickers = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + DiaryV8Table.TAG_TABLE_NAME
                + " WHERE " + NOT_ICON + (where == null ? "" : " AND " + where) + " " + orderAndLimit, args);
        try {
            while (cursor.moveToNext()) {
                stickers.add(new Sticker(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }

    /**
     * The sticker of the tag, or null when the tag has none.
     */
    public Sticker findItem(String tag) {
        List<Sticker> stickers = query(DiaryV8Table.TAG_COL_STAMP_TAG + " = ?",
                new String[]{stripHash(tag)}, "LIMIT 1");
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    /**
     * The stickers of a group, in the order they were added.
     */
    public List<Sticker> findItems(String groupName) {
        return query(DiaryV8Table.TAG_COL_CATEGORY + " = ?", new String[]{groupName}, "ORDER BY rowid");
    }

    /**
     * The names of the sticker groups, in the order they were added (the tabs of a sticker panel,
     * after "$recent").
     */
    public List<String> findGroupNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT " + DiaryV8Table.TAG_COL_CATEGORY + " FROM "
                + DiaryV8Table.TAG_TABLE_NAME + " GROUP BY " + DiaryV8Table.TAG_COL_CATEGORY
                + " ORDER BY MIN(rowid)", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * The tab icon of a group (its "_icon_" row), or null when it has none.
     */
    public Drawable getGroupIconDrawable(String groupName) {
        Cursor cursor = getDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + DiaryV8Table.TAG_TABLE_NAME
                + " WHERE " + DiaryV8Table.TAG_COL_STAMP_TAG + " = ?",
                new String[]{StickerTableNormalizer.ICON_PREFIX + groupName});
        try {
            if (cursor.moveToFirst()) {
                return getStickerDrawable(new Sticker(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stickers used so far, most recent first, at most limit of them.
     */
    public List<Sticker> findRecentStickers(int limit) {
        return query("last_used > 0", new String[]{String.valueOf(limit)}, "ORDER BY last_used DESC LIMIT ?");
    }

    /**
     * The name (without "#") of the first tag in the text that has a sticker, or null.
     */
    public String findStickerTag(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = TagUtility.TAG_REGEXP.matcher(text);
        while (matcher.find()) {
            if (findItem(matcher.group(1)) != null) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public void updateLastUsedByTagName(String tagName) {
        ContentValues values = new ContentValues();
        values.put("last_used", System.currentTimeMillis());
        getDatabase().update(DiaryV8Table.TAG_TABLE_NAME, values, DiaryV8Table.TAG_COL_STAMP_TAG + " = ?",
                new String[]{stripHash(tagName)});
    }

    /**
     * The sticker's image: a drawable of the app named by its uri, or the picture at its URI.
     * Null when the image cannot be found.
     */
    public Drawable getStickerDrawable(Sticker sticker) {
        String uri = sticker.getUri();
        if (uri == null) {
            return null;
        }
        if (uri.contains("://")) {
            InputStream in = null;
            try {
                in = getContext().getContentResolver().openInputStream(Uri.parse(uri));
                return Drawable.createFromStream(in, uri);
            } catch (IOException | SecurityException e) {
                Log.e(e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(e);
                    }
                }
            }
        }
        int id = getContext().getResources().getIdentifier(uri, "drawable", getContext().getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(getContext(), id);
    }
}
