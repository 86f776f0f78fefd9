package com.sydalor.momentdiary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydalor.momentdiary.database.shop.sticker.StickerTableNormalizer;

/**
 * The app's one database. core_records holds the diaries exactly as DiaryDao reads and writes them
 * (file_deleted and file_exist are never written by DiaryDao's inserts, so they take their
 * defaults), stamptable the stickers (DiaryV8Table names its columns) and tags the tag names.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "momentdiary.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseOpenHelper instance;

    private final Context context;

    /**
     * One helper, and so one connection, per application (a new application, as each test has,
     * gets a new one).
     */
    public static synchronized DatabaseOpenHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseOpenHelper(appContext);
        }
        return instance;
    }

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE core_records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "backup_id TEXT NOT NULL UNIQUE, "
                + "category INTEGER DEFAULT 0, "
                + "diary_time TEXT, "
                + "utc INTEGER DEFAULT 0, "
                + "diary_txt TEXT DEFAULT '', "
                + "rating INTEGER DEFAULT 0, "
                + "latitude REAL DEFAULT 0, "
                + "longitude REAL DEFAULT 0, "
                + "created INTEGER DEFAULT 0, "
                + "updated INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0, "
                + "file_deleted INTEGER DEFAULT 0, "
                + "group_id TEXT, "
                + "group_order INTEGER DEFAULT 0, "
                + "ext TEXT, "
                + "file_exist INTEGER DEFAULT 0, "
                + "device_id TEXT)");
        db.execSQL("CREATE INDEX core_records_group_id ON core_records (group_id)");
        db.execSQL("CREATE INDEX core_records_utc ON core_records (utc)");

        // last_used orders the recently used stickers; 0 means never used.
        db.execSQL("CREATE TABLE " + DiaryV8Table.TAG_TABLE_NAME + " ("
                + DiaryV8Table.TAG_COL_CATEGORY + " TEXT, "
                + DiaryV8Table.TAG_COL_STAMP_TAG + " TEXT UNIQUE, "
                + DiaryV8Table.TAG_COL_URI + " TEXT, "
                + "last_used INTEGER DEFAULT 0)");

        // Same statement as activities/TagActivity, which runs it with "if not exists".
        db.execSQL("create table if not exists tags (_id integer primary key autoincrement, name text unique not null, icon text, last_used text,created text,updated text)");

        StickerTableNormalizer.normalize(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
