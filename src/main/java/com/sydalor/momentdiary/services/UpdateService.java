/*
 * Moves diary rows from the old table table0 into the current store, along with their photos.
 * onBind resets progress and starts an UpdateThread with this service. runUpdate reads the old
 * rows oldest first and converts each local date into offset and UTC forms. It names each entry
 * from its time and a device hash, moves any photo under that name with an orientation category,
 * inserts the entry and advances the volatile progress field. Then it deletes the old photo folder
 * only when every move succeeded, drops table0 and sets progress to 100. onDestroy clears the
 * updating flag and shows a toast only if progress reached 100.
 */
package com.sydalor.momentdiary.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DatabaseHelper;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.entity.Diary;
import com.sydalor.momentdiary.model.DiaryEntry;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.storage.PhotoStorage;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class UpdateService extends Service {
    /**
     * Written by runUpdate on the worker thread and read from other threads, so volatile keeps the
     * latest value visible; it runs from 0 to 100.
     */
    volatile int progress = 0;
    private Thread thread = null;
    /**
     * Returned to every client by onBind.
     */
    private final ServiceBinder binder = new ServiceBinderImpl(this);

    /**
     * Stripping T, dashes and colons from "yyyy-MM-ddTHH:mm:ss+zzzz" leaves "yyyyMMddHHmmss" as
     * the first 14 characters, so the offset is cut off.
     */
    private String buildBackupName(String updatedAt) {
        String androidId;
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = "cannot_get_android_id";

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ignored) {
        }
        // BigInteger reads the digest as signed two's complement, so abs keeps the hex
        // non-negative; leading zeros are dropped, so its length can be under 64. If SHA-256 is
        // unavailable, the appended suffix is the text null.
        String hashvalue = (digest != null) ? new BigInteger(digest.digest((androidId + "").getBytes())).abs().toString(16) : null;

        return new StringBuffer("md_")
                .append(
                        updatedAt
                                .replace("T", "").replace("-", "").replace(":", "").substring(0, 14)
                )
                .append("_")
                .append(hashvalue)
                .toString();
    }

    /**
     * Deletes children depth-first, then the directory itself; only that last delete decides the
     * result, and a missing path returns false.
     */
    private boolean deleteRecursively(File fileOrDirectory) {
        boolean result = false;
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteRecursively(files[i]);
                else
                    files[i].delete();
            }
            result = fileOrDirectory.delete();
        }

        return result;
    }

    /**
     * Parses a local "yyyy-MM-dd HH:mm:ss" in the default zone and appends that zone's offset as
     * "+hhmm"; unparseable input returns null.
     */
    static String toIsoDateTime(String noTimeZone) {
        SimpleDateFormat odf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = odf.parse(noTimeZone);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return df.format(d);
    }

    /**
     * The rows of the first-generation table table0 (date "yyyy-MM-dd HH:mm:ss", body,
     * media_type 1 with photo_id for a photo), oldest first.
     */
    static List<Diary> readOldDiaries(Context context) {
        List<Diary> diaries = new ArrayList<>();
        // ORDER BY date sorts the text, which matches time order because the format is zero-padded
        // and year-first.
        Cursor cursor = DatabaseOpenHelper.getInstance(context).getWritableDatabase()
                .rawQuery("SELECT date, body, media_type, photo_id FROM table0 ORDER BY date", null);
        try {
            while (cursor.moveToNext()) {
                Diary diary = new Diary();
                diary.setDate(cursor.getString(0));
                diary.setBody(cursor.getString(1));
                diary.setMediaType(cursor.getInt(2));
                diary.setPhotoId(cursor.getString(3));
                diaries.add(diary);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column read throws.
            cursor.close();
        }
        return diaries;
    }

    /**
     * The converted diary as the current table keeps it: the backup name is its id, the photo
     * orientation its category (0 no picture, 1 to 3 a picture).
     */
    static DiaryEntry toEntry(Diary diary) {
        DiaryEntry entry = new DiaryEntry();
        entry.setId(diary.getMediaName());
        entry.setText(diary.getBody());
        entry.setType(diary.getPhotoOrientation());
        entry.setDateTime(diary.getDateTime());
        entry.setCreatedAt(diary.getCreatedAt());
        entry.setUpdatedAt(diary.getUpdatedAt());
        return entry;
    }

    static boolean runUpdate(UpdateService service) {
        DatabaseHelper database = DatabaseHelper.getInstance(service);
        List oldDiaries = readOldDiaries(service);
        // size is the divisor for progress: with 4 rows the loop publishes 0, 25, 50, 75. With
        // none, the loop is skipped and no division happens.
        int size = oldDiaries.size();
        Iterator iterator = oldDiaries.iterator();
        int count = 0;
        boolean allMoved = true;
        while (iterator.hasNext()) {
            Diary newDiary = new Diary();
            Diary oldDiary = (Diary) iterator.next();
            String isoDateTime = toIsoDateTime(oldDiary.getDate());
            newDiary.setDateTime(isoDateTime);
            newDiary.setUtcDateTime(toUtcDateTime(isoDateTime));
            newDiary.setBody(oldDiary.getBody());
            // Rows from the same second on one device produce the same name.
            String backupName = service.buildBackupName(isoDateTime);
            newDiary.setMediaName(backupName);
            if (oldDiary.getMediaType() == 1) {
                // Old photos sit in MomentDiary/photos/<photoId>.jpg on external storage.
                File photo = new File(Environment.getExternalStorageDirectory(),
                        "MomentDiary/photos/" + oldDiary.getPhotoId() + ".jpg");
                if (photo.exists()) {
                    String path = photo.getPath();
                    // 0: none, 1: portrait, 2: landscape, 3: square-ish
                    int orientation;
                    if (!new File(path).exists()) {
                        orientation = 0;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        // Only the bounds are decoded, so no pixels are loaded. For example,
                        // 1600x900 gives 1.78 and category 2, 900x1600 gives 0.56 and category 1,
                        // and 1000x1000 gives 1.0 and category 3.
                        double ratio = (double) options.outWidth / options.outHeight;
                        orientation = ratio > 1.3 ? 2 : ratio < 0.7 ? 1 : 3;
                    }
                    newDiary.setPhotoOrientation(orientation);
                    PhotoStorage.init(service);
                    // renameTo moves rather than copies; a false result marks the run so the old
                    // folder is kept.
                    if (!photo.renameTo(PhotoStorage.getFile(backupName, ".jpg")))
                        allMoved = false;
                } else {
                    newDiary.setPhotoOrientation(0);
                }
            }
            // Both timestamps take the original diary time, so converted entries keep their age.
            newDiary.setCreatedAt(isoDateTime);
            newDiary.setUpdatedAt(isoDateTime);
            database.insert(toEntry(newDiary));
            // Set before count++, so the loop tops out at (size-1)/size; 100 is set only after the
            // old table is dropped.
            service.progress = (int) ((float) count / size * 100.0);
            count++;
        }
        // allMoved stays true when no photo was moved at all, so the folder is removed in that
        // case too.
        if (allMoved)
            service.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "MomentDiary/photos"));
        // The converted rows are in core_records (database.DatabaseOpenHelper) by now, so only
        // the old table is left to drop.
        database.execSql("drop table table0");
        // Set only after the drop, so onDestroy shows the toast only for a finished run.
        service.progress = 100;
        return true;
    }

    /**
     * Formatting the same instant in UTC keeps "yyyy-MM-ddTHH:mm:ss" and then appends "+0000"; for
     * example "…T09:00:00+0900" becomes "…T00:00:00+0000". Unparseable input returns null.
     */
    static String toUtcDateTime(String isoDateTime) {
        SimpleDateFormat isodf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date d;
        try {
            d = isodf.parse(isoDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        isodf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dtUtcString = isodf.format(d);
        dtUtcString = dtUtcString.substring(0, 19);
        dtUtcString += "+0000";
        return dtUtcString;
    }

    /**
     * Runs from onDestroy whether or not the update finished.
     */
    protected final void clearUpdatingFlag() {
        AppPreferences.getInstance(this).setUpdating(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onCreate();
        // Each bind restarts from 0 with a fresh thread, replacing the field.
        progress = 0;
        thread = new UpdateThread(this);
        thread.start();
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearUpdatingFlag();
        if (progress == 100)
            Toast.makeText(this, R.string.toast_completed_update, Toast.LENGTH_SHORT).show();
    }
}
