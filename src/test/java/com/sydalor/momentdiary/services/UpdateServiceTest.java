/*
 * Builds the first-generation storage, a table0 of diary rows plus JPEGs in MomentDiary/photos on
 * external storage, then runs UpdateService.runUpdate and checks the migrated diaries. Each
 * photo's width against its height decides its category, and a missing file or text row gives
 * NO_FILE. A successful run drops the old table and removes the old folder, while a photo that
 * cannot be moved stays in place. The helpers are public static, so other tests can set up the
 * same old data.
 */
package com.sydalor.momentdiary.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.storage.PhotoStorage;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * The first generation's table0, one row a diary: date "yyyy-MM-dd HH:mm:ss", body, media_type
     * (1: a photo) and photo_id (the photo is MomentDiary/photos/ID.jpg on the external storage).
     */
    public static void createOldTable(Object[]... rows) {
        // The same database helper the app uses, so the service sees the table created here.
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase();
        db.execSQL("CREATE TABLE table0 (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, body TEXT,"
                + " media_type INTEGER, photo_id TEXT)");
        for (Object[] row : rows) {
            // Each row binds date, body, media_type and photo_id in that order; a null photo_id is
            // stored as NULL.
            db.execSQL("INSERT INTO table0 (date, body, media_type, photo_id) VALUES (?, ?, ?, ?)", row);
        }
    }

    /** An old photo of the given size, where the first generation kept it. */
    public static void oldPhoto(String photoId, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MomentDiary/photos");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, photoId + ".jpg"))) {
            // A blank bitmap is enough, since only its width and height matter to the category.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static boolean oldTableExists() {
        try (Cursor c = DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase()
                .rawQuery("SELECT 1 FROM sqlite_master WHERE name = 'table0'", null)) {
            // moveToFirst is true only when sqlite_master has an entry named table0.
            return c.moveToFirst();
        }
    }

    @Test
    public void photosGetTheirOrientationAsCategoryAndEachDiaryANameFromItsDate() throws Exception {
        oldPhoto("tall", 30, 60);
        oldPhoto("wide", 80, 40);
        oldPhoto("square", 50, 50);
        // The bodies are distinct and the times one second apart; "gone" is a photo row with no
        // file on disk.
        createOldTable(new Object[]{"2013-05-01 12:34:56", "tall", 1, "tall"},
                new Object[]{"2013-05-01 12:34:57", "wide", 1, "wide"},
                new Object[]{"2013-05-01 12:34:58", "square", 1, "square"},
                new Object[]{"2013-05-01 12:34:59", "photo gone", 1, "gone"},
                new Object[]{"2013-05-01 12:35:00", "text", 0, null});

        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        assertTrue(UpdateService.runUpdate(service));
        // progress must reach 100 on a completed run.
        assertEquals(100, service.progress);
        assertFalse(oldTableExists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MomentDiary/photos").exists());

        List<Diary> diaries = DiaryBizLogic.getInstance()
                .findDiariesWithoutGrouping(DefaultDiaryFilter.INSTANCE, DBUtils.Order.ASCEND, 0);
        Map<String, Diary> byText = new HashMap<>();
        for (Diary diary : diaries) {
            byText.put(diary.getDiaryTxt(), diary);
        }
        // Keyed by body, five entries show each old row became one diary.
        assertEquals(5, byText.size());
        // 30×60 is taller than wide and gives PICTURE; 80×40 gives PICTURE_LANDSCAPE; 50×50 gives
        // PICTURE_SQUARE.
        assertEquals(Diary.Category.PICTURE, byText.get("tall").getCategory());
        assertEquals(Diary.Category.PICTURE_LANDSCAPE, byText.get("wide").getCategory());
        assertEquals(Diary.Category.PICTURE_SQUARE, byText.get("square").getCategory());
        assertEquals(Diary.Category.NO_FILE, byText.get("photo gone").getCategory());
        assertEquals(Diary.Category.NO_FILE, byText.get("text").getCategory());
        InternalStorageManager storage = Injection.getBean(InternalStorageManager.class);
        // The moved photo is found in internal storage under the diary's backup id.
        assertTrue(storage.isDiaryFileExists(byText.get("wide").getBackupId()));

        Diary text = byText.get("text");
        // The backup id is "md_", then the row's date as yyyyMMddHHmmss, then a hex suffix.
        assertTrue(text.getBackupId(), text.getBackupId().matches("md_20130501123500_[0-9a-f]+"));
        // The old date string is read in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-05-01 12:35:00"), text.getUtc());
    }

    @Test
    public void photosThatCannotBeMovedStayInTheOldFolder() throws Exception {
        oldPhoto("tall", 30, 60);
        createOldTable(new Object[]{"2013-05-01 12:34:56", "tall", 1, "tall"});
        // The diary folder is taken by a file, so no photo can be moved there.
        File diaryDir = PhotoStorage.getFile("x", ".jpg").getParentFile();
        // delete() succeeds only if that folder is empty; a plain file then takes its path.
        assertTrue(diaryDir.delete() && diaryDir.createNewFile());

        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // runUpdate still reports success even though the photo could not be moved.
        assertTrue(UpdateService.runUpdate(service));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MomentDiary/photos/tall.jpg").exists());
    }
}
