/*
 * Robolectric tests for LocalBackupManager's backup, listing and restore. backup zips
 * momentdiary.db and the files of the app's diary folder into a timestamped file under
 * MomentDiary/backup on external storage, leaving thumbnails out. listBackups and getNewestBackup
 * only see files that match the backup name pattern and end in .zip. restore changes nothing for a
 * zip without the database; otherwise it replaces the database and the diary folder, drops
 * thumbnails, and skips entries that would land outside the diary folder or in a subfolder of it.
 */
package com.sydalor.momentdiary.pref;

import android.app.Application;

import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupManagerTest {

	private static int count() {
		// Counts with the default filter and is read again after each backup or restore to check
		// the database in use.
		return DiaryBizLogic.getInstance().countDiaries(DefaultDiaryFilter.INSTANCE);
	}

	@Test
	public void backupIsAZipOfTheDatabaseAndTheDiaryFilesNamedByItsTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DiaryListActivityTest.insertDiaries(1);
		File diaryDir = new File(app.getFilesDir(), "diary");
		FileUtils.writeStringToFile(new File(diaryDir, "a.jpg"), "A", "UTF-8");
		FileUtils.writeStringToFile(new File(diaryDir, "b.mp4"), "B", "UTF-8");
		// A thumbnail is written so the zip listing can show that it is left out.
		FileUtils.writeStringToFile(new File(app.getFilesDir(), "thumbnail/a.jpg"), "t", "UTF-8");

		File backup = LocalBackupManager.backup(app);
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "MomentDiary/backup"),
				backup.getParentFile());
		// The name holds eight digits, an underscore and six digits between the prefix and ".zip".
		assertTrue(backup.getName(), backup.getName().matches("momentdiary_backup_\\d{8}_\\d{6}\\.zip"));
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(backup)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(entry.getName());
			}
		}
		// Sorted because the zip entry order is not part of the check.
		Collections.sort(names);
		assertEquals("[diary/a.jpg, diary/b.mp4, momentdiary.db]", names.toString());
		// No temporary file is left beside it, and the database still works after the backup.
		assertEquals(1, backup.getParentFile().list().length);
		assertEquals(1, count());

		// Only complete backups count, newest first.
		File dir = backup.getParentFile();
		// The ".tmp" file, though its name has a later time, and "other.zip" are ignored, so two
		// backups count; the one just made is newest because the other valid name holds an earlier
		// time.
		new File(dir, "momentdiary_backup_20000101_000000.zip").createNewFile();
		new File(dir, "momentdiary_backup_29990101_000000.zip.tmp").createNewFile();
		new File(dir, "other.zip").createNewFile();
		List<File> backups = LocalBackupManager.listBackups();
		assertEquals(2, backups.size());
		assertEquals(backup, backups.get(0));
		assertEquals(backup, LocalBackupManager.getNewestBackup());
	}

	private static File zip(String... entries) throws IOException {
		// Each entry holds its own name as UTF-8 bytes; the archives built here lack the database.
		File file = File.createTempFile("backup", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void restoreReplacesEverythingOrNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File diaryDir = new File(app.getFilesDir(), "diary");
		DiaryListActivityTest.insertDiaries(2);
		FileUtils.writeStringToFile(new File(diaryDir, "old.jpg"), "old", "UTF-8");
		// This backup holds two diaries and old.jpg.
		File backup = LocalBackupManager.backup(app);

		// A zip without the database is refused and leaves the diaries and files alone.
		try {
			// With only diary/x.jpg and no momentdiary.db, restore throws IOException and leaves
			// both diaries and files as they were.
			LocalBackupManager.restore(app, zip("diary/x.jpg"));
			fail();
		} catch (IOException expected) {
		}
		assertEquals(2, count());
		assertTrue(new File(diaryDir, "old.jpg").exists());
		assertFalse(new File(diaryDir, "x.jpg").exists());

		// A restore replaces the files too: files made after the backup go, and thumbnails are dropped.
		DiaryListActivityTest.insertDiaries(1);
		FileUtils.writeStringToFile(new File(diaryDir, "new.jpg"), "new", "UTF-8");
		FileUtils.writeStringToFile(new File(app.getFilesDir(), "thumbnail/old.jpg"), "t", "UTF-8");
		LocalBackupManager.restore(app, backup);
		// The diary added after the backup and new.jpg are gone, and the whole thumbnail folder is
		// removed.
		assertEquals(2, count());
		assertEquals("[old.jpg]", java.util.Arrays.toString(diaryDir.list()));
		assertFalse(new File(app.getFilesDir(), "thumbnail").exists());

		// Entries that would reach outside the diary folder are skipped.
		File evil = File.createTempFile("evil", ".zip");
		// The live database is copied through the cache folder and then into the archive, so the
		// zip has a valid database entry.
		FileUtils.copyFile(app.getDatabasePath("momentdiary.db"), new File(app.getCacheDir(), "db"));
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			out.putNextEntry(new ZipEntry("momentdiary.db"));
			FileUtils.copyFile(new File(app.getCacheDir(), "db"), out);
			out.closeEntry();
			// The first name climbs out through "..", the second sits in a subfolder, and only
			// "diary/ok.jpg" is a plain diary file.
			for (String name : new String[]{"diary/../../escaped.txt", "diary/sub/x.jpg", "diary/ok.jpg"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(1);
				out.closeEntry();
			}
		}
		LocalBackupManager.restore(app, evil);
		// old.jpg is gone as well, because the folder is replaced rather than merged.
		assertEquals("[ok.jpg]", java.util.Arrays.toString(diaryDir.list()));
		assertFalse(new File(app.getFilesDir(), "escaped.txt").exists());
		// escaped.txt is checked in the files folder and in its parent, where the ".." steps could
		// lead.
		assertFalse(new File(app.getFilesDir().getParentFile(), "escaped.txt").exists());
		// The restored database copy still holds the two diaries.
		assertEquals(2, count());
	}
}
