package com.sydalor.momentdiary.database;

import android.content.Context;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.model.DiaryEntry;

import java.util.Date;
import java.util.List;

/**
 * The older screens' and services' access to the app database, over DiaryDatabase's view of
 * core_records.
 */
public class DatabaseHelper {

    private static DatabaseHelper instance;

    private final DiaryDatabase diaryDatabase;
    private final DiaryDao diaryDao = new DiaryDao();

    private DatabaseHelper(Context context) {
        diaryDatabase = DiaryDatabase.getInstance(context);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public void execSql(String sql) {
        diaryDatabase.execSQL(sql);
    }

    public List<DiaryEntry> search(String[] words, String from, String to, String limit, SortOrder order) {
        return diaryDatabase.search(words, from, to, limit, order);
    }

    public void delete(String id) {
        diaryDatabase.delete(id);
    }

    /**
     * Stores the entry as a new diary of its own group. It is dated by its dateTime, else by its
     * createdAt, else now; a missing id gets a new backup id.
     */
    public void insert(DiaryEntry entry) {
        Date now = new Date();
        Date created = DiaryDatabase.parseDate(entry.getCreatedAt());
        if (created == null) {
            created = now;
        }
        Date updated = DiaryDatabase.parseDate(entry.getUpdatedAt());
        Date written = DiaryDatabase.parseDate(entry.getDateTime());
        if (written == null) {
            written = created;
        }
        String id = entry.getId() != null ? entry.getId() : MomentDiaryUtility.generateBackupID();

        Diary diary = new Diary();
        diary.setBackupId(id);
        diary.setGroupId(id);
        diary.setCategory(entry.getType());
        diary.setTitle(entry.getText() == null ? "" : entry.getText());
        diary.setUtc(written);
        diary.setDate(DateUtils.getDateTimeForDiaryDate().format(written));
        diary.setCreated(created);
        diary.setUpdated(updated == null ? created : updated);
        diary.setDeviceId(DeviceManager.DEVICE_ID);
        diaryDao.insert(diaryDatabase.getDatabase(), diary);
    }
}
