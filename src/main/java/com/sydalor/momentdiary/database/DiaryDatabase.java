package com.sydalor.momentdiary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.diary.AndFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.diary.KeywordFilter;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.model.DiaryEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The older screens' view of the diaries in core_records (one DiaryEntry per group head). Dates
 * are "yyyy-MM-dd'T'HH:mm:ssZ" text; a plain "yyyy-MM-dd" is read as that day in UTC. A null or
 * empty date leaves that side of the range open, a null limit means no limit.
 */
public class DiaryDatabase {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static DiaryDatabase instance;

    private final DiaryDao diaryDao = new DiaryDao();

    private DiaryDatabase() {
    }

    public static synchronized DiaryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DiaryDatabase();
        }
        return instance;
    }

    SQLiteDatabase getDatabase() {
        return DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase();
    }

    /**
     * Reads "yyyy-MM-dd'T'HH:mm:ssZ" or "yyyy-MM-dd" (UTC); null for null, empty or unreadable text.
     */
    public static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(ISO_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return day.parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(ISO_FORMAT, Locale.US).format(date);
    }

    static DiaryEntry toEntry(Diary diary) {
        DiaryEntry entry = new DiaryEntry();
        entry.setId(diary.getBackupId());
        entry.setText(diary.getDiaryTxt());
        entry.setType(diary.getCategory().getId());
        entry.setDateTime(formatDate(diary.getUtc()));
        entry.setCreatedAt(formatDate(diary.getCreated()));
        entry.setUpdatedAt(formatDate(diary.getUpdated()));
        return entry;
    }

    public void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    /**
     * Diaries whose text holds every word, written between from and to.
     */
    public List<DiaryEntry> search(String[] words, String from, String to, String limit, SortOrder order) {
        DiaryFilter filter = new TimeSpanDiaryFilter(parseDate(from), parseDate(to));
        if (words != null) {
            for (String word : words) {
                filter = new AndFilter(new KeywordFilter(word), filter);
            }
        }
        return find(filter, limit, order);
    }

    /**
     * Diaries holding the keyword (null for all), written between from and to.
     */
    public List<DiaryEntry> findDiaries(String keyword, String from, String to, String limit, SortOrder order) {
        return find(new AndFilter(new KeywordFilter(keyword),
                new TimeSpanDiaryFilter(parseDate(from), parseDate(to))), limit, order);
    }

    private List<DiaryEntry> find(DiaryFilter filter, String limit, SortOrder order) {
        int max = limit == null || limit.isEmpty() ? 0 : Integer.parseInt(limit);
        List<DiaryEntry> entries = new ArrayList<>();
        for (Diary diary : diaryDao.findDiaries(getDatabase(), filter,
                order == null ? DBUtils.Order.NONE : order.toOrder(), max)) {
            entries.add(toEntry(diary));
        }
        return entries;
    }

    /**
     * Deletes the diary and the rest of its group (a soft delete, as the current screens do).
     */
    public void delete(String id) {
        SQLiteDatabase db = getDatabase();
        for (Diary member : diaryDao.findDiariesByGroupId(db, id)) {
            diaryDao.updateUpdatedAndDeletedFlag(db, member.getBackupId(), true);
        }
        diaryDao.updateUpdatedAndDeletedFlag(db, id, true);
    }
}
