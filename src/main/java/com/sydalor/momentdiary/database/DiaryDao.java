/*
 * Maps diary entries between the core_records table and Diary objects, and counts entries, for an
 * Android SQLite database that each caller passes in. Read methods build SQL text from fixed
 * clauses, then add an optional condition taken from a DiaryFilter, an optional ORDER BY on utc
 * and an optional LIMIT. They hand the cursor to one of two private converters, which close it.
 * Write methods turn a Diary into ContentValues through one shared mapper, or change single flags
 * by backup_id. Entries are grouped: a row whose group_id equals its own backup_id heads its
 * group, and member rows are fetched by group_id in group_order.
 */
package com.sydalor.momentdiary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has no fields; every method works only on the database handle it receives, so transactions and
 * threading are left to the caller.
 */
@Singleton
public class DiaryDao {

    /**
     * Counts non-deleted group heads with category at most 7 that match the filter. It returns -1
     * only if the cursor has no row, which SQL COUNT(*) does not produce.
     */
    public int countDiaries(SQLiteDatabase db, DiaryFilter filter) {
        int count = -1;
        String condition = filter.getCondition();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM core_records")
                .append(" WHERE deleted = 0 AND category <= 7  AND group_id = backup_id");
        // The filter condition is wrapped in parentheses so that an OR inside it cannot loosen the
        // fixed AND terms. The fixed terms have no placeholders, so filter.getArgs() binds only
        // the condition's own "?" marks, in order.
        if (!TextUtils.isEmpty(condition)) {
            sb.append(" AND (").append(condition).append(")");
        }
        Cursor cursor = db.rawQuery(sb.toString(), filter.getArgs());
        try {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Uses the same category set as findDiariesPicture but has no group_id = backup_id term, so
     * every matching member of a group is counted, not only its head.
     */
    public int countCategoryHasPicture(SQLiteDatabase db, DiaryFilter filter) {
        int count = -1;
        String condition = filter.getCondition();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM core_records")
                .append(" WHERE deleted = 0 AND category IN (1, 2, 3) ");
        if (!TextUtils.isEmpty(condition)) {
            sb.append(" AND (").append(condition).append(")");
        }
        Cursor cursor = db.rawQuery(sb.toString(), filter.getArgs());
        try {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Counterpart of countCategoryHasPicture for the category set used by findDiariesVideo; it
     * also counts every group member.
     */
    public int countCategoryHasVideo(SQLiteDatabase db, DiaryFilter filter) {
        int count = -1;
        String condition = filter.getCondition();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM core_records")
                .append(" WHERE deleted = 0 AND category IN (5, 6, 7) ");
        if (!TextUtils.isEmpty(condition)) {
            sb.append(" AND (").append(condition).append(")");
        }
        Cursor cursor = db.rawQuery(sb.toString(), filter.getArgs());
        try {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Removes the row outright rather than setting the deleted flag, and returns how many rows
     * were removed (0 if none matched).
     */
    public int delete(SQLiteDatabase db, String backupId) {
        return db.delete("core_records", "backup_id = ?", new String[]{backupId});
    }

    /**
     * Rows with deleted = 1 still count as existing, since the query does not check the flag.
     */
    public boolean existsDiary(SQLiteDatabase db, String backupId) {
        Cursor cursor = db.rawQuery("SELECT _id FROM core_records WHERE backup_id = ?", new String[]{backupId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns non-deleted group heads with category at most 7. A null order or NONE leaves the
     * rows unsorted, ASCEND sorts oldest utc first, DESCEND newest first. A limit of 0 or less
     * adds no LIMIT clause. For example, DESCEND with limit 20 appends " ORDER BY utc DESC  LIMIT
     * 20".
     */
    public List<Diary> findDiaries(SQLiteDatabase db, DiaryFilter filter, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category <= 7")
                .append(" AND ")
                .append("group_id = backup_id");
        if (!TextUtils.isEmpty(filter.getCondition())) {
            sb.append(" AND (").append(filter.getCondition()).append(") ");
        }
        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, filter.getArgs());
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Returns a list holding at most one random group head, or an empty list when no row
     * qualifies.
     */
    public List<Diary> findRandomDiary(SQLiteDatabase db){
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category <= 7")
                .append(" AND ")
                .append("group_id = backup_id");
        sb.append(" ORDER BY RANDOM() LIMIT 1");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, null);
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Same as findDiaries but without the group-head term, so each member of a group comes back as
     * its own entry.
     */
    public List<Diary> findDiariesWithoutGrouping(SQLiteDatabase db, DiaryFilter filter, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category <= 7")
                .append(" ");
        if (!TextUtils.isEmpty(filter.getCondition())) {
            sb.append(" AND (").append(filter.getCondition()).append(") ");
        }
        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, filter.getArgs());
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Selects only the utc column, so index 0 is read for every row. Each stored value is turned
     * into a Date by treating it as epoch milliseconds. The WHERE, ORDER and LIMIT handling
     * matches findDiaries, so both methods return rows in the same order.
     */
    public List<Date> findDiariesUtc(SQLiteDatabase db, DiaryFilter filter, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT utc FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category <= 7")
                .append(" AND ")
                .append("group_id = backup_id");
        if (!TextUtils.isEmpty(filter.getCondition())) {
            sb.append(" AND (").append(filter.getCondition()).append(") ");
        }
        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        int col = 0;
        Cursor cursor = db.rawQuery(sql, filter.getArgs());
        try {
            // getCount() runs the query, so the list can be sized once before it is filled.
            List<Date> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new Date(cursor.getLong(col)));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /**
     * Does not check the deleted flag, and returns null when no row has this backup_id; if several
     * do, the first row read is used.
     */
    public Diary findDiary(SQLiteDatabase db, String backupId) {
        Cursor cursor = db.rawQuery("SELECT * FROM core_records WHERE backup_id = ?", new String[]{backupId});
        return convertCursorToDiary(cursor);
    }

    /**
     * Includes every group member with category 5, 6 or 7, not only group heads, so its results
     * line up with countCategoryHasVideo.
     */
    public List<Diary> findDiariesVideo(SQLiteDatabase db, DiaryFilter filter, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category IN (5, 6, 7) ");
        if (!TextUtils.isEmpty(filter.getCondition())) {
            sb.append(" AND (").append(filter.getCondition()).append(") ");
        }
        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, filter.getArgs());
        return convertCursorToDiaryList(cursor);
    }

    public List<Diary> findDiariesPicture(SQLiteDatabase db, DiaryFilter filter, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category IN (1, 2, 3) ");
        if (!TextUtils.isEmpty(filter.getCondition())) {
            sb.append(" AND (").append(filter.getCondition()).append(") ");
        }
        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, filter.getArgs());
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Returns null when no row matches or when reading fails; a failure is logged instead of
     * thrown.
     */
    public Date findDiaryUpdateTime(SQLiteDatabase db, String backupId) {
        Cursor cursor = db.rawQuery("SELECT updated FROM core_records WHERE backup_id = ?", new String[]{backupId});
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("updated");
                return new Date(cursor.getLong(index));
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns null both when no row matches and when the matched row's ext column is NULL, so
     * callers cannot tell the two cases apart.
     */
    public String findExt(SQLiteDatabase db, String backupId) {
        Cursor cursor = db.query("core_records", new String[]{"ext"}, "backup_id = ? ",
                new String[]{backupId}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Collects backup_ids of rows that have an ext value, whether or not they are flagged deleted.
     * With no categories there is no category term. With one, it adds "category = id". With
     * several, the ids are joined into an IN list: two categories with ids 2 and 3 give "ext IS
     * NOT NULL  AND category IN (2, 3)".
     */
    public List<String> findFileBackupId(SQLiteDatabase db, Diary.Category... cates) {
        List<String> result = new ArrayList<>();
        String[] columns = {"backup_id"};
        StringBuilder sb = new StringBuilder();

        sb.append("ext IS NOT NULL ");

        if (cates.length == 1) {
            sb.append(" AND category = ").append(cates[0].getId());
        } else if (cates.length > 1) {
            StringBuilder categoriesSb = new StringBuilder();
            categoriesSb.append(cates[0].getId());
            for (int i = 1; i < cates.length; i++) {
                categoriesSb.append(", ").append(cates[i].getId());
            }
            sb.append(" AND category IN (").append(categoriesSb.toString()).append(")");
        }
        // Category ids are written straight into the SQL, so the selection needs no bound
        // arguments.
        Cursor cursor = db.query("core_records", columns, sb.toString(), null, null, null, null);
        try {
            int backupIdIndex = cursor.getColumnIndex("backup_id");
            while (cursor.moveToNext()) {
                result.add(cursor.getString(backupIdIndex));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns light Diary objects that carry only backupId, updated and ext, for rows changed
     * strictly after date whose device_id matches this device or is NULL. Deleted rows are
     * included, so soft deletions also show up.
     */
    public List<Diary> findSimpleDiariesInfoAfter(SQLiteDatabase db, Date date) {
        String where = new StringBuilder()
                .append("SELECT backup_id, updated, ext FROM core_records")
                .append(" WHERE category <= 7")
                .append(" AND updated > ? ")
                .append(" AND ( device_id LIKE ? OR device_id IS NULL )").toString();

        // The date goes in as its epoch-millisecond count written as text, and the device id goes
        // in as a LIKE pattern.
        Cursor cursor = db.rawQuery(where, new String[]{date.getTime() + "", DeviceManager.DEVICE_ID + ""});
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return new ArrayList<>();
            }
            List<Diary> result = new ArrayList<>(count);

            int bidIndex = cursor.getColumnIndex("backup_id");
            int updatedIndex = cursor.getColumnIndex("updated");
            int extIndex = cursor.getColumnIndex("ext");


            while (cursor.moveToNext()) {
                Diary diary = new Diary();
                diary.setBackupId(cursor.getString(bidIndex));
                diary.setUpdated(new Date(cursor.getLong(updatedIndex)));
                diary.setExt(cursor.getString(extIndex));
                result.add(diary);
            }
            return result;
        } finally {
            // The cursor was already used above, so it cannot be null here and this test never
            // skips the close.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as findSimpleDiariesInfoAfter but without the device_id term, so rows from every device
     * are returned.
     */
    public List<Diary> findSimpleAllDiariesInfo(SQLiteDatabase db, Date date) {
        String where = new StringBuilder()
                .append("SELECT backup_id, updated, ext FROM core_records")
                .append(" WHERE category <= 7")
                .append(" AND updated > ? ").toString();

        Cursor cursor = db.rawQuery(where, new String[]{date.getTime() + ""});
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return new ArrayList<>();
            }
            List<Diary> result = new ArrayList<>(count);

            int bidIndex = cursor.getColumnIndex("backup_id");
            int updatedIndex = cursor.getColumnIndex("updated");
            int extIndex = cursor.getColumnIndex("ext");


            while (cursor.moveToNext()) {
                Diary diary = new Diary();
                diary.setBackupId(cursor.getString(bidIndex));
                diary.setUpdated(new Date(cursor.getLong(updatedIndex)));
                diary.setExt(cursor.getString(extIndex));
                result.add(diary);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns full non-deleted entries with category 1 to 3 changed after date, whether group
     * heads or members. They are sorted by updated, oldest change first.
     */
    public List<Diary> findUploadList(SQLiteDatabase db, Date date) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 ")
                .append("AND category <= 3")
                .append(" AND category >= 1")
                .append(" AND ")
                .append("updated > ?")
                .append(" ORDER BY updated");

        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{date.getTime() + ""});
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Both arguments are LIKE patterns, in which "_" matches any single character and "%" any run
     * of characters. Rows whose stamptag matches "_icon_" plus the category are left out of the
     * count. Returns 0 if the query gives no row.
     */
    public int getStampNum(SQLiteDatabase db, String category) {
        Cursor cursor = db.rawQuery("select count(*) from stamptable where category like ? and stamptag not like ?;",
                new String[]{String.valueOf(category), "_icon_" + category});
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    public long insert(SQLiteDatabase db, Diary diary) {
        return db.insert("core_records", null, diaryToContentValues(diary));
    }

    /**
     * Insert-or-replace: on a constraint conflict SQLite removes the clashing row and inserts this
     * one, so columns that the mapper does not write are not carried over from the old row.
     */
    public long replace(SQLiteDatabase db, Diary diary) {
        return db.replace("core_records", null, diaryToContentValues(diary));
    }

    /**
     * Writes every mapped column for the row with this backup_id and returns the number of rows
     * changed; 0 means no such row.
     */
    public int update(SQLiteDatabase db, Diary diary) {
        return db.update("core_records", diaryToContentValues(diary), "backup_id = ?",
                new String[]{diary.getBackupId()});
    }

    /**
     * Conditional update that only overwrites a stored row older than the given diary. If the
     * stored updated is 1000 and the diary's is 2000, one row changes. If both are 2000, or the
     * row does not exist, it returns 0 and nothing changes. getUpdated() must not be null.
     */
    public int tryUpdate(SQLiteDatabase db, Diary diary) {
        return db.update("core_records",
                diaryToContentValues(diary),
                String.format("%s = ? AND %s < ?", "backup_id", "updated"),
                new String[]{diary.getBackupId(), diary.getUpdated().getTime() + ""});
    }

    /**
     * Soft delete or restore. It stamps the current time and this device's id, so the change shows
     * up in findSimpleDiariesInfoAfter for this device.
     */
    public void updateUpdatedAndDeletedFlag(SQLiteDatabase db, String backupId, boolean deleted) {
        ContentValues values = new ContentValues();
        // The boolean is read back elsewhere with getInt(...) != 0, so it must be stored as a
        // number.
        values.put("deleted", deleted);
        values.put("updated", new Date().getTime());
        values.put("device_id", DeviceManager.DEVICE_ID);
        db.update("core_records", values, "backup_id = ?", new String[]{backupId});
    }

    /**
     * Sets file_deleted and overwrites category with NO_FILE's id. It also stamps the time and
     * device id, so the change is picked up by queries on updated.
     */
    public void updateUpdatedAndFileDeletedFlag(SQLiteDatabase db, String backupId, boolean fileDeleted) {
        ContentValues values = new ContentValues();
        values.put("category", Diary.Category.NO_FILE.getId());
        values.put("file_deleted", fileDeleted);
        values.put("updated", new Date().getTime());
        values.put("device_id", DeviceManager.DEVICE_ID);
        db.update("core_records", values, "backup_id = ?", new String[]{backupId});
    }

    /**
     * Changes only file_deleted; updated and device_id stay as they are, so queries that look for
     * changes by updated will not see this write.
     */
    public void updateFileDeletedFlag(SQLiteDatabase db, String backupId, boolean fileDeleted) {
        ContentValues values = new ContentValues();
        values.put("file_deleted", fileDeleted);
        db.update("core_records", values, "backup_id = ?", new String[]{backupId});
    }

    /**
     * Reads only the first row, closes the cursor in every case and returns null when the cursor
     * is empty. The column mapping matches convertCursorToDiaryList, so a change to either must be
     * made in both.
     */
    private Diary convertCursorToDiary(Cursor cursor) {
        try {
            if (cursor.moveToNext()) {
                Diary diary;
                int bidIndex = cursor.getColumnIndex("backup_id");
                int cateIndex = cursor.getColumnIndex("category");
                int texIndex = cursor.getColumnIndex("diary_txt");
                int utcIndex = cursor.getColumnIndex("utc");
                int timeIndex = cursor.getColumnIndex("diary_time");
                int ratIndex = cursor.getColumnIndex("rating");
                int latIndex = cursor.getColumnIndex("latitude");
                int lonIndex = cursor.getColumnIndex("longitude");
                int crteIndex = cursor.getColumnIndex("created");
                int updIndex = cursor.getColumnIndex("updated");
                int delIndex = cursor.getColumnIndex("deleted");
                int fdelIndex = cursor.getColumnIndex("file_deleted");
                int gidIndex = cursor.getColumnIndex("group_id");
                int goderIndex = cursor.getColumnIndex("group_order");
                int extIndex = cursor.getColumnIndex("ext");
                int feIndex = cursor.getColumnIndex("file_exist");
                int deviceIdIndex = cursor.getColumnIndex("device_id");

                diary = new Diary();
                diary.setBackupId(cursor.getString(bidIndex));
                // The category is stored as its numeric id, and setCategory receives that int.
                diary.setCategory(cursor.getInt(cateIndex));
                diary.setDate(cursor.getString(timeIndex));
                diary.setUtc(new Date(cursor.getLong(utcIndex)));
                // The diary_txt column goes to setTitle here, while diaryToContentValues writes it
                // from getDiaryTxt.
                diary.setTitle(cursor.getString(texIndex));
                diary.setRating(cursor.getInt(ratIndex));
                diary.setLatitude(cursor.getDouble(latIndex));
                diary.setLongitude(cursor.getDouble(lonIndex));
                diary.setCreated(new Date(cursor.getLong(crteIndex)));
                diary.setUpdated(new Date(cursor.getLong(updIndex)));
                // Flags are stored as 0/1 numbers; any non-zero value reads as true.
                diary.setDeleted(cursor.getInt(delIndex) != 0);
                diary.setFileDeleted(cursor.getInt(fdelIndex) != 0);
                diary.setGroupId(cursor.getString(gidIndex));
                diary.setGroupOrder(cursor.getInt(goderIndex));
                diary.setExt(cursor.getString(extIndex));
                diary.setFileExist(cursor.getInt(feIndex));
                diary.setDeviceId(cursor.getString(deviceIdIndex));
                return diary;
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Takes ownership of the cursor and always closes it. An empty result gives a new, modifiable
     * empty list rather than null.
     */
    private List<Diary> convertCursorToDiaryList(Cursor cursor) {
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return new ArrayList<>();
            }
            List<Diary> result = new ArrayList<>(count);

            // Column positions are looked up once by name, so the loop does not depend on the
            // column order of SELECT *.
            int bidIndex = cursor.getColumnIndex("backup_id");
            int cateIndex = cursor.getColumnIndex("category");
            int texIndex = cursor.getColumnIndex("diary_txt");
            int utcIndex = cursor.getColumnIndex("utc");
            int timeIndex = cursor.getColumnIndex("diary_time");
            int ratIndex = cursor.getColumnIndex("rating");
            int latIndex = cursor.getColumnIndex("latitude");
            int lonIndex = cursor.getColumnIndex("longitude");
            int crteIndex = cursor.getColumnIndex("created");
            int updIndex = cursor.getColumnIndex("updated");
            int delIndex = cursor.getColumnIndex("deleted");
            int fleIndex = cursor.getColumnIndex("file_deleted");
            int gidIndex = cursor.getColumnIndex("group_id");
            int goderIndex = cursor.getColumnIndex("group_order");
            int extIndex = cursor.getColumnIndex("ext");
            int feIndex = cursor.getColumnIndex("file_exist");
            int deviceIdIndex = cursor.getColumnIndex("device_id");

            while (cursor.moveToNext()) {
                Diary diary = new Diary();
                diary.setBackupId(cursor.getString(bidIndex));
                diary.setCategory(cursor.getInt(cateIndex));
                diary.setDate(cursor.getString(timeIndex));
                diary.setUtc(new Date(cursor.getLong(utcIndex)));
                diary.setTitle(cursor.getString(texIndex));
                diary.setRating(cursor.getInt(ratIndex));
                diary.setLatitude(cursor.getDouble(latIndex));
                diary.setLongitude(cursor.getDouble(lonIndex));
                diary.setCreated(new Date(cursor.getLong(crteIndex)));
                diary.setUpdated(new Date(cursor.getLong(updIndex)));
                diary.setDeleted(cursor.getInt(delIndex) != 0);
                diary.setFileDeleted(cursor.getInt(fleIndex) != 0);
                diary.setGroupId(cursor.getString(gidIndex));
                diary.setGroupOrder(cursor.getInt(goderIndex));
                diary.setExt(cursor.getString(extIndex));
                diary.setFileExist(cursor.getInt(feIndex));
                diary.setDeviceId(cursor.getString(deviceIdIndex));
                result.add(diary);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared by insert, replace, update and tryUpdate. file_deleted and file_exist are not
     * written, so update and tryUpdate leave them unchanged. getCategory(), getUtc() and
     * getUpdated() must not be null, since their values are read directly.
     */
    private ContentValues diaryToContentValues(Diary diary) {
        ContentValues values = new ContentValues();
        values.put("category", diary.getCategory().getId());
        values.put("diary_time", diary.getDate());
        values.put("utc", diary.getUtc().getTime());
        values.put("diary_txt", diary.getDiaryTxt());
        values.put("rating", diary.getRating());
        values.put("latitude", diary.getLatitude());
        values.put("longitude", diary.getLongitude());
        // A missing creation date is stored as 0 and comes back through convertCursorToDiary as
        // the epoch start, not as null.
        values.put("created", diary.getCreated() == null ? 0L : diary.getCreated().getTime());
        values.put("updated", diary.getUpdated().getTime());
        values.put("ext", diary.getExt());
        values.put("backup_id", diary.getBackupId());
        values.put("deleted", diary.isDeleted());
        values.put("group_id", diary.getGroupId());
        values.put("group_order", diary.getGroupOrder());
        values.put("device_id", diary.getDeviceId());
        return values;
    }


    /**
     * Removes every soft-deleted row for good; rows where the flag was set by
     * updateUpdatedAndDeletedFlag are matched as 1.
     */
    public void deleteAllDeleted(SQLiteDatabase db) {
        db.delete("core_records", "deleted = 1", null);
    }

    /**
     * With no WHERE clause, every row in the table gets the flag, including deleted ones, and
     * updated is not touched.
     */
    public void updateAllFileDeleted(SQLiteDatabase db, boolean fileDeleted) {
        ContentValues values = new ContentValues();
        values.put("file_deleted", fileDeleted);
        db.update("core_records", values, null, null);
    }

    /**
     * Overload with no filter that keeps only group heads with category at most 3; order and limit
     * behave as in the filtered findDiaries.
     */
    public List<Diary> findDiaries(SQLiteDatabase db, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category <= 3")
                .append(" AND ")
                .append("group_id = backup_id");
        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, null);
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Returns the group's non-deleted members with category 1 to 3, in group_order. The head is
     * included because its group_id equals its own backup_id.
     */
    public List<Diary> findDiariesHavingPicByGroupId(SQLiteDatabase db, String groupId) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE group_id = ?")
                .append(" AND deleted = 0 AND ")
                .append("category <= 3")
                .append(" AND category >= 1")
                .append(" order by group_order ASC ");
        String sql = sb.toString();
        // String.valueOf turns a null groupId into the text "null", so a null id is bound as that
        // text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Like findDiariesHavingPicByGroupId but with category at most 7, so every kind of entry in
     * the group is returned.
     */
    public List<Diary> findDiariesByGroupId(SQLiteDatabase db, String groupId) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE group_id = ?")
                .append(" AND deleted = 0 AND ")
                .append("category <= 7")
                .append(" order by group_order ASC ");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});
        return convertCursorToDiaryList(cursor);
    }

    /**
     * Finds group heads other than the anchor whose utc is on the same side as the order
     * direction. A null order, NONE or ASCEND gives ">=" with ascending sort, and DESCEND gives
     * "<=" with descending sort. For example, utc 5000 with DESCEND and limit 10 gives "utc <=
     * 5000 ... order by group_order DESC limit 10".
     */
    public List<Diary> findMoreDiaries(SQLiteDatabase db, String backupId, long utc, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        String sort = " ASC ";
        String next = " >= ";
        if (order != null && order != DBUtils.Order.NONE) {
            if (order == DBUtils.Order.DESCEND) {
                next = " <= ";
                sort = " DESC ";
            }
        }
        sb.append("SELECT * FROM core_records")
                .append(" WHERE backup_id != ?")
                .append(" AND utc").append(next).append(utc)
                .append(" AND deleted = 0 AND ")
                .append("category <= 3")
                .append(" AND group_id = backup_id order by group_order").append(sort)
                .append(" limit ").append(limit);
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(backupId)});
        return convertCursorToDiaryList(cursor);
    }


    /**
     * Same as the filtered findDiaries, but keeps only group heads with category 1 to 3 rather
     * than 7 and below.
     */
    public List<Diary> findAllGroupsOfDiaries(SQLiteDatabase db, DiaryFilter filter, DBUtils.Order order, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM core_records")
                .append(" WHERE deleted = 0 AND ")
                .append("category <= 3")
                .append(" AND ")
                .append("backup_id = group_id");

        if (!TextUtils.isEmpty(filter.getCondition())) {
            sb.append(" AND (").append(filter.getCondition()).append(") ");
        }

        if (order != null && order != DBUtils.Order.NONE) {
            sb.append(" ORDER BY utc");
            if (order == DBUtils.Order.DESCEND) {
                sb.append(" DESC ");
            }
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, filter.getArgs());
        return convertCursorToDiaryList(cursor);
    }
}
