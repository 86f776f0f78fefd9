package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.VideoRecordActivity;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.multipicture.MultiPicturesSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures and videos added in the editor through its "add media" dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseEditDiaryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the editor's add-media dialog and taps its item (0 photo, 1 gallery, 2 record video, 3 pick video). */
    private static ShadowActivity.IntentForResult addMedia(ActivityController<AddActivity> add, int item) {
        add.get().findViewById(R.id.button_edit_picture).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return shadowOf(add.get()).getNextStartedActivityForResult();
    }

    /** Hands the activity result to the editor the way it returns to the front. */
    private static void returnTo(ActivityController<AddActivity> add, ShadowActivity.IntentForResult request,
                                 ActivityController<?> picker) {
        add.pause().stop();
        shadowOf(add.get()).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        add.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void picksTwoPicturesFromTheGallery() throws Exception {
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class,
                new Intent(app, AddActivity.class)).setup();
        // Two pictures on the device.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = AddActivityTest.jpeg(new File(row.getString(0)));
                // Robolectric's media provider can't open files on this JVM; the content is handed over directly.
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        throw new AssertionError(e);
                    }
                });
            }
        }
        ShadowActivity.IntentForResult request = addMedia(add, 1);
        assertEquals(MultiPicturesSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(24, request.intent.getIntExtra("max_pic_can_select", 0));
        ActivityController<MultiPicturesSelectActivity> picker =
                Robolectric.buildActivity(MultiPicturesSelectActivity.class, request.intent).setup();
        ShadowLooper.idleMainLooper();
        GridView grid = picker.get().findViewById(R.id.multiPicGrid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.get().findViewById(R.id.multiPicOkBtn).performClick();
        returnTo(add, request, picker);

        assertEquals("media : 2", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        add.pause().stop().destroy();
        List<Diary> saved = AddActivityTest.savedDiaries();
        // The group shows as one card in the list; both pictures are stored in it.
        assertEquals(1, saved.size());
        List<Diary> group = com.sydalor.momentdiary.diary.DiaryBizLogic.getInstance().findDiariesByGroupId(saved.get(0).getGroupId());
        assertEquals(2, group.size());
        for (Diary diary : group) {
            assertEquals(Diary.Category.PICTURE, diary.getCategory());
        }
    }

    @Test
    public void recordsAVideoAndPicksAnother() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class,
                new Intent(app, AddActivity.class)).setup();

        ShadowActivity.IntentForResult request = addMedia(add, 2);
        assertEquals(VideoRecordActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<VideoRecordActivity> recorder =
                Robolectric.buildActivity(VideoRecordActivity.class, request.intent).setup();
        TextView recordBtn = recorder.get().findViewById(R.id.video_record_btn);
        recordBtn.performClick();
        // The device's recorder fills the file; here the test does.
        try (FileOutputStream out = new FileOutputStream(request.intent.getStringExtra("video_path"))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        recordBtn.performClick();
        assertTrue(recorder.get().isFinishing());
        returnTo(add, request, recorder);
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());

        File picked = new File(app.getCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        request = addMedia(add, 3);
        assertEquals("video", request.intent.getStringExtra("media_file_type"));
        add.pause().stop();
        shadowOf(add.get()).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("multi_pic_select", new java.util.ArrayList<>(
                        Arrays.asList(Uri.fromFile(picked).toString()))));
        add.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("media : 2", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        add.pause().stop().destroy();

        List<Diary> saved = AddActivityTest.savedDiaries();
        assertEquals(1, saved.size());
        List<Diary> group = com.sydalor.momentdiary.diary.DiaryBizLogic.getInstance().findDiariesByGroupId(saved.get(0).getGroupId());
        assertEquals(2, group.size());
        for (Diary diary : group) {
            assertEquals(Diary.Category.VIDEO, diary.getCategory());
            assertEquals("mp4", diary.getExt());
        }
    }
}
