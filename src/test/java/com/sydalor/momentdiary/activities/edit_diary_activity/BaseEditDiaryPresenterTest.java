/*
 * Checks the presenter's save rules by calling saveDiary directly on the presenter of a running
 * AddActivity, then reading the database through DiaryBizLogic. A new diary is stored only when it
 * has text or an attached file, with the category following the file. A stored diary is updated on
 * each later save, and once it holds neither text nor file, its row is kept but flagged as
 * deleted. The overload that takes a group, its text and a configuration-change mask saves nothing
 * while the mask shows a rotation.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The save rules the editor applies on every pause, through the presenter of a running editor. */
@RunWith(RobolectricTestRunner.class)
public class BaseEditDiaryPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DiaryBizLogic diaries = DiaryBizLogic.getInstance();
    /**
     * Taken from a fully set-up editor, so the presenter has the context and storage it runs with
     * in the app.
     */
    private BaseEditDiaryPresenter presenter;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        presenter = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class))
                .setup().get().baseEditDiaryPresenter;
    }

    /**
     * Builds an unsaved diary that forms its own group, because its group id is its backup id; its
     * title is the text the tests later read back as the diary text.
     */
    private static Diary newDiary(String text) {
        Diary diary = new Diary();
        // A fresh backup id for each call keeps every diary's database lookups separate.
        diary.setBackupId(MomentDiaryUtility.generateBackupID());
        diary.setGroupId(diary.getBackupId());
        diary.setDate(DateUtils.getDateStringForSave(Calendar.getInstance()));
        diary.setUtc(Calendar.getInstance().getTime());
        diary.setCategory(Diary.Category.NO_FILE);
        diary.setTitle(text);
        return diary;
    }

    private void attachPicture(Diary diary) throws Exception {
        // The file is stored under the diary's backup id; that link is what later turns the diary
        // from no-file into a picture diary.
        Injection.getBean(InternalStorageManager.class).saveDiaryFile(Uri.fromFile(
                AddActivityTest.jpeg(new File(app.getCacheDir(), "p.jpg"))), diary.getBackupId());
    }

    @Test
    public void aNewDiaryIsInsertedOnlyWithTextOrAFile() throws Exception {
        Diary empty = newDiary("");
        presenter.saveDiary(empty);
        // No text and no file: the save inserts nothing.
        assertNull(diaries.findDiary(empty.getBackupId()));

        Diary text = newDiary("some words");
        presenter.saveDiary(text);
        Diary stored = diaries.findDiary(text.getBackupId());
        assertEquals("some words", stored.getDiaryTxt());
        assertEquals(Diary.Category.NO_FILE, stored.getCategory());
        // On the first insert the created and updated times are the same.
        assertEquals(stored.getCreated(), stored.getUpdated());

        Diary picture = newDiary("");
        attachPicture(picture);
        // The text is empty, but the attached file alone is enough to insert the diary.
        presenter.saveDiary(picture);
        stored = diaries.findDiary(picture.getBackupId());
        assertEquals(Diary.Category.PICTURE, stored.getCategory());
        assertEquals("jpg", stored.getExt());

        // A pause for a rotation or a keyboard change keeps the text but saves nothing.
        Diary rotated = newDiary("typed before turning");
        List<Diary> group = new ArrayList<>(Collections.singletonList(rotated));
        // The orientation flag in the change mask turns this save into a no-op.
        presenter.saveDiary(group, "typed before turning", ActivityInfo.CONFIG_ORIENTATION);
        assertNull(diaries.findDiary(rotated.getBackupId()));
        // With a mask of 0 the same group and text are inserted.
        presenter.saveDiary(group, "typed before turning", 0);
        assertEquals("typed before turning", diaries.findDiary(rotated.getBackupId()).getDiaryTxt());
    }

    @Test
    public void aStoredDiaryIsUpdatedAndSoftDeletedOnceEmptied() throws Exception {
        Diary diary = newDiary("first words");
        presenter.saveDiary(diary);
        diary.setTitle("second words");
        // The second save goes to the stored row and replaces its text.
        presenter.saveDiary(diary);
        Diary stored = diaries.findDiary(diary.getBackupId());
        assertEquals("second words", stored.getDiaryTxt());
        assertFalse(stored.isDeleted());

        diary.setTitle("");
        // Once the text is emptied and no file is attached, the diary is flagged as deleted.
        presenter.saveDiary(diary);
        assertTrue(diaries.findDiary(diary.getBackupId()).isDeleted());

        // Emptied text alone does not delete a diary that keeps its picture.
        Diary picture = newDiary("caption");
        attachPicture(picture);
        presenter.saveDiary(picture);
        picture.setTitle("");
        // The file keeps the diary alive; only its text becomes empty.
        presenter.saveDiary(picture);
        stored = diaries.findDiary(picture.getBackupId());
        assertFalse(stored.isDeleted());
        assertEquals("", stored.getDiaryTxt());
        assertEquals(Diary.Category.PICTURE, stored.getCategory());
    }
}
