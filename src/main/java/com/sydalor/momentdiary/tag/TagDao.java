package com.sydalor.momentdiary.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydalor.momentdiary.database.DatabaseOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The tags table (created by DatabaseOpenHelper with the statement activities/TagActivity runs).
 * Dates are stored as "yyyy-MM-dd'T'HH:mm:ss+0000" in UTC, so they sort as text.
 */
public class TagDao {

    private static final String TABLE = "tags";

    private final SQLiteDatabase db;

    public TagDao(SQLiteDatabase db) {
        this.db = db;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static SQLiteDatabase open(Context context) {
        return DatabaseOpenHelper.getInstance(context).getWritableDatabase();
    }

    public boolean exists(String name) {
        Cursor cursor = db.rawQuery("SELECT _id FROM tags WHERE name = ?", new String[]{name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the tag with a new id (the tag's own id is not used). Empty dates become now.
     */
    public long insert(Tag tag) {
        String now = now();
        ContentValues values = new ContentValues();
        values.put("name", tag.getName());
        values.put("icon", tag.getIcon());
        values.put("last_used", tag.getLastUsed());
        values.put("created", isEmpty(tag.getCreated()) ? now : tag.getCreated());
        values.put("updated", isEmpty(tag.getUpdated()) ? now : tag.getUpdated());
        return db.insert(TABLE, null, values);
    }

    /**
     * Sets last_used of the named tag to now.
     */
    public void updateLastUsed(String name) {
        ContentValues values = new ContentValues();
        values.put("last_used", now());
        db.update(TABLE, values, "name = ?", new String[]{name});
    }

    /**
     * Names of the tags, most recently used first, at most limit of them.
     */
    public List<String> findNamesByLastUsed(int limit) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM tags ORDER BY last_used DESC, _id DESC LIMIT ?",
                new String[]{String.valueOf(limit)});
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
     * Makes sure the tags table is there.
     */
    public static void updateTags(Context context) {
        open(context).execSQL("create table if not exists tags (_id integer primary key autoincrement, name text unique not null, icon text, last_used text,created text,updated text)");
    }

    /**
     * Every tag, by name.
     */
    public static List<Tag> findAll(Context context) {
        List<Tag> tags = new ArrayList<>();
        Cursor cursor = open(context).rawQuery(
                "SELECT _id, name, icon, last_used, created, updated FROM tags ORDER BY name", null);
        try {
            while (cursor.moveToNext()) {
                tags.add(new Tag(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return tags;
    }

    public static void delete(Context context, Tag tag) {
        open(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(tag.getId())});
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
