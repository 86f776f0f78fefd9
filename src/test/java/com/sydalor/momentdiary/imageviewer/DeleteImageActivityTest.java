package com.sydalor.momentdiary.imageviewer;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivityTest;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeleteImageActivityTest {

    private static void storePictureDiary(String backupId, String text, int daysAgo) throws Exception {
        Injection.getBean(InternalStorageManager.class)
                .saveDiaryFile(Uri.fromFile(AddActivityTest.jpeg(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), backupId + ".jpg"))), backupId);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        Diary diary = new Diary();
        diary.setBackupId(backupId);
        diary.setGroupId(backupId);
        diary.setCategory(Diary.Category.PICTURE);
        diary.setExt("jpg");
        diary.setDate(DateUtils.getDateStringForSave(cal));
        diary.setUtc(cal.getTime());
        diary.setTitle(text);
        diary.setCreated(new Date());
        diary.setUpdated(new Date());
        DiaryBizLogic.getInstance().insert(diary);
    }

    @Test
    public void checkedPicturesAreRemovedAndAPictureOnlyDiaryWithThem() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storePictureDiary("withText", "a caption", 0);
        storePictureDiary("pictureOnly", "", 1);

        ActivityController<DeleteImageActivity> screen = Robolectric.buildActivity(DeleteImageActivity.class).setup();
        ShadowLooper.idleMainLooper();
        GridView grid = screen.get().findViewById(R.id.imageViewer);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cell.findViewById(R.id.imageDiary).performClick();
        }
        screen.get().findViewById(R.id.exportphoto2Btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        InternalStorageManager storage = Injection.getBean(InternalStorageManager.class);
        Diary withText = DiaryBizLogic.getInstance().findDiary("withText");
        assertFalse(withText.isDeleted());
        assertEquals(Diary.Category.NO_FILE, withText.getCategory());
        assertFalse(storage.isDiaryFileExists("withText"));
        assertTrue(DiaryBizLogic.getInstance().findDiary("pictureOnly").isDeleted());
        assertFalse(storage.isDiaryFileExists("pictureOnly"));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.noImageTxt).getVisibility());
    }
}
