package com.sydalor.momentdiary.diary;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.database.DiaryDao;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.util.Date;
import java.util.List;

/**
 * Opens the database and hands it to DiaryDao. The database stays open for the whole process.
 */
@Singleton(selfManaged = true)
public class DiaryBizLogic {

    private static DiaryBizLogic instance;

    private final DiaryDao diaryDao = Injection.getBean(DiaryDao.class);

    private DiaryBizLogic() {
    }

    public static synchronized DiaryBizLogic getInstance() {
        if (instance == null) {
            instance = new DiaryBizLogic();
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase();
    }

    public int countDiaries(DiaryFilter filter) {
        return diaryDao.countDiaries(getDatabase(), filter);
    }

    /**
     * Counts picture rows (every member of a group, not only its head) whose utc lies between from
     * and to. filter may be null.
     */
    public int countDiariesWithPicture(DiaryFilter filter, Date from, Date to) {
        DiaryFilter span = new TimeSpanDiaryFilter(from, to);
        return diaryDao.countCategoryHasPicture(getDatabase(),
                filter == null ? span : new AndFilter(filter, span));
    }

    /**
     * Every diary the unfiltered count takes, video and voice heads included.
     */
    public List<Diary> findDiaries(DBUtils.Order order, int limit) {
        return diaryDao.findDiaries(getDatabase(), DefaultDiaryFilter.INSTANCE, order, limit);
    }

    public List<Diary> findDiaries(DiaryFilter filter, DBUtils.Order order, int limit) {
        return diaryDao.findDiaries(getDatabase(), filter, order, limit);
    }

    /**
     * Every member of every group, not only the heads.
     */
    public List<Diary> findDiariesWithoutGrouping(DiaryFilter filter, DBUtils.Order order, int limit) {
        return diaryDao.findDiariesWithoutGrouping(getDatabase(), filter, order, limit);
    }

    public List<Diary> findAllGroupsOfDiaries(DiaryFilter filter, DBUtils.Order order, int limit) {
        return diaryDao.findAllGroupsOfDiaries(getDatabase(), filter, order, limit);
    }

    public List<Date> findDiariesUtc(DiaryFilter filter, DBUtils.Order order, int limit) {
        return diaryDao.findDiariesUtc(getDatabase(), filter, order, limit);
    }

    public List<Diary> findRandomDiary() {
        return diaryDao.findRandomDiary(getDatabase());
    }

    public List<Diary> findDiariesByGroupId(String groupId) {
        return diaryDao.findDiariesByGroupId(getDatabase(), groupId);
    }

    public List<Diary> findMoreDiaries(String backupId, long utc, DBUtils.Order order, int limit) {
        return diaryDao.findMoreDiaries(getDatabase(), backupId, utc, order, limit);
    }

    public Diary findDiary(String backupId) {
        return diaryDao.findDiary(getDatabase(), backupId);
    }

    public boolean existsDiary(String backupId) {
        return diaryDao.existsDiary(getDatabase(), backupId);
    }

    public long insert(Diary diary) {
        return diaryDao.insert(getDatabase(), diary);
    }

    public int update(Diary diary) {
        return diaryDao.update(getDatabase(), diary);
    }

    /**
     * Soft delete (or undelete); updated and device_id are stamped so the change is synced.
     */
    public void updateDeletedFlag(String backupId, boolean deleted) {
        diaryDao.updateUpdatedAndDeletedFlag(getDatabase(), backupId, deleted);
    }

    /**
     * Takes the attached file away from the diary: the file and its thumbnail are deleted, and the
     * row (and the given object) becomes NO_FILE with file_deleted set. Text and the deleted flag
     * are not touched.
     */
    public void deleteExt(Diary diary) {
        Injection.getBean(InternalStorageManager.class).deleteDiaryAssociatedFile(diary.getBackupId());
        diaryDao.updateUpdatedAndFileDeletedFlag(getDatabase(), diary.getBackupId(), true);
        diary.setCategory(Diary.Category.NO_FILE);
        diary.setFileDeleted(true);
    }

    /**
     * diary_time of the oldest live diary, or null when there is none.
     */
    public String findOldestDiaryDate() {
        Cursor cursor = getDatabase().rawQuery("SELECT diary_time FROM core_records"
                + " WHERE deleted = 0 AND category <= 7 AND group_id = backup_id"
                + " ORDER BY utc LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
