/*
 * Builds the upload list by asking DiaryDao for diaries after the last media upload date in
 * Preferences. It maps each diary's backup id to its file in internal storage and keeps only files
 * that exist. The result is a new list, which is empty when nothing qualifies.
 */
package com.sydalor.momentdiary.auopenapi;

import android.database.sqlite.SQLiteDatabase;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.database.DiaryDao;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures waiting for the au upload: those of diaries written since the last upload whose
 * file is on this device.
 */
public final class MediaUploadList {

	private MediaUploadList() {
	}

	public static List<File> find() {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase();
		InternalStorageManager storage = Injection.getBean(InternalStorageManager.class);
		List<File> files = new ArrayList<>();
		for (Diary diary : Injection.getBean(DiaryDao.class)
				.findUploadList(db, Preferences.getInstance().getLastMediaUploadedDate())) {
			File file = storage.getDiaryFile(diary.getBackupId());
			// A diary whose file is not on this device is skipped rather than failing the whole
			// backup.
			if (file.exists()) {
				files.add(file);
			}
		}
		return files;
	}
}
