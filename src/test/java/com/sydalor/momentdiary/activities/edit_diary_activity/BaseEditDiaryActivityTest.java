/*
 * Drives the editor's add-media dialog end to end under Robolectric: tap the picture button,
 * choose a dialog item, then play the started screen's result back into the editor. setUp grants
 * the storage, camera and audio permissions, mounts external storage and runs AsyncTasks inline,
 * so each editor starts in a state where it can add and save media at once. addMedia and comeBack
 * split each round trip into the request and the reply, and a test may create or inspect the other
 * screen in between. assertSavedGroup ends each test by destroying the editor and checking that
 * the group reached the database as one card.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.VideoRecordActivity;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures and videos added through the editor's add-media dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseEditDiaryActivityTest {

    /**
     * Shared by the permission grants, the content resolver and every intent the tests build.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt for each test in setUp; the helpers all act on this one editor.
     */
    private ActivityController<AddActivity> add;

    @Before
    public void setUp() {
        // Granted up front so the editor never stops to show a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs each AsyncTask on the calling thread, so any background work the editor starts is
        // finished when the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs the editor through create, start and resume, so the buttons can be clicked
        // straight away.
        add = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup();
    }

    /** Taps the picture button and the dialog's item (1 gallery, 2 record video, 3 pick video). */
    private ShadowActivity.IntentForResult addMedia(int item) {
        // The click opens the add-media dialog, which ShadowDialog then exposes as the latest
        // dialog.
        add.get().findViewById(R.id.button_edit_picture).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        // Returns null if the chosen item started nothing for a result; the callers then fail on
        // the null.
        return shadowOf(add.get()).getNextStartedActivityForResult();
    }

    /** The editor comes back to the front with the result of the screen it started. */
    private void comeBack(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        // The editor is put in the background first, as it would be while the other screen is in
        // front, so the result arrives in the same lifecycle state as on a device.
        add.pause().stop();
        shadowOf(add.get()).receiveResult(request.intent, resultCode, data);
        add.restart().resume();
        // Runs work the editor posted while handling the result, such as refreshing the media
        // counter.
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the editor and checks that the group of media was saved as one card. */
    private void assertSavedGroup(int size, Diary.Category category, String ext) {
        // Destroying the editor makes it save on its way out, so the database is read only after
        // this.
        add.pause().stop().destroy();
        // With the filter and descending order, exactly one card is expected, whatever number of
        // media went into the group.
        List<Diary> cards = DiaryBizLogic.getInstance().findDiaries(DefaultDiaryFilter.INSTANCE, DBUtils.Order.DESCEND, 0);
        assertEquals(1, cards.size());
        // The card's group id collects every diary in the group; each one must carry the same
        // category and extension.
        List<Diary> group = DiaryBizLogic.getInstance().findDiariesByGroupId(cards.get(0).getGroupId());
        assertEquals(size, group.size());
        for (Diary diary : group) {
            assertEquals(category, diary.getCategory());
            assertEquals(ext, diary.getExt());
        }
    }

    @Test
    public void picksTwoPicturesFromTheGallery() throws Exception {
        // Two rows give the picker's grid two pictures to show.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The DATA column gives the file path the provider assigned, and the picture is
            // written to that path.
            try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                byte[] picture = Files.readAllBytes(AddActivityTest.jpeg(new File(row.getString(0))).toPath());
                // Robolectric's media provider can't open files on this JVM; the content is handed over directly.
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
            }
        }
        // Item 1 is the gallery, which opens the multi-picture picker.
        ShadowActivity.IntentForResult request = addMedia(1);
        assertEquals(MultiPicturesSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        // The test expects a limit of 24 pictures to be passed to the picker.
        assertEquals(24, request.intent.getIntExtra("max_pic_can_select", 0));
        ActivityController<MultiPicturesSelectActivity> picker =
                Robolectric.buildActivity(MultiPicturesSelectActivity.class, request.intent).setup();
        // Lets the picker finish loading the media rows before its grid is read.
        ShadowLooper.idleMainLooper();
        GridView grid = picker.get().findViewById(R.id.multiPicGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // One click on each of the two cells selects both pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.get().findViewById(R.id.multiPicOkBtn).performClick();
        // The picker's own result code and intent go back to the editor unchanged.
        comeBack(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // The counter counts every media item in the group, here the two pictures.
        assertEquals("media : 2", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        assertSavedGroup(2, Diary.Category.PICTURE, "jpg");
    }

    @Test
    public void aPictureHandedOverAsAFileIsSaved() throws Exception {
        // The picker is skipped: the editor gets a file URI as the one entry of the list it reads
        // its selection from.
        File picked = AddActivityTest.jpeg(new File(app.getCacheDir(), "picked.jpg"));
        comeBack(addMedia(1), Activity.RESULT_OK, new Intent().putStringArrayListExtra("multi_pic_select",
                new ArrayList<>(Arrays.asList(Uri.fromFile(picked).toString()))));
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        assertSavedGroup(1, Diary.Category.PICTURE, "jpg");
    }

    @Test
    public void recordsAVideoAndPicksAnother() throws Exception {
        // Registers camera 0 so the recorder has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Item 2 is record video; the editor's request names the file the recording goes to.
        ShadowActivity.IntentForResult request = addMedia(2);
        assertEquals(VideoRecordActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<VideoRecordActivity> recorder =
                Robolectric.buildActivity(VideoRecordActivity.class, request.intent).setup();
        TextView recordBtn = recorder.get().findViewById(R.id.video_record_btn);
        // The first click starts recording and the second one stops it, after which the recorder
        // finishes.
        recordBtn.performClick();
        // The device's recorder fills the file; here the test does.
        try (FileOutputStream out = new FileOutputStream(request.intent.getStringExtra("video_path"))) {
            // Only a few bytes are written, enough for the editor to find a non-empty file.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        recordBtn.performClick();
        assertTrue(recorder.get().isFinishing());
        comeBack(request, shadowOf(recorder.get()).getResultCode(), shadowOf(recorder.get()).getResultIntent());
        // After the recording the group holds one video.
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());

        File picked = new File(app.getCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Item 3 picks an existing video; the request tells the picker to show videos.
        request = addMedia(3);
        assertEquals("video", request.intent.getStringExtra("media_file_type"));
        // The picked video comes back through the same list extra as pictures do.
        comeBack(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("multi_pic_select",
                new ArrayList<>(Arrays.asList(Uri.fromFile(picked).toString()))));
        assertEquals("media : 2", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        // The recorded and the picked video are saved as one group of two with the same extension.
        assertSavedGroup(2, Diary.Category.VIDEO, "mp4");
        // The list counts the video diary and shows its card with the video cells.
        ListView list = Robolectric.buildActivity(DiaryListActivity.class).setup().get().findViewById(android.R.id.list);
        // The single card confirms that the two videos are shown as one card.
        assertEquals(1, list.getAdapter().getCount());
        ViewGroup videos = list.getAdapter().getView(0, null, list).findViewById(R.id.tablelayout);
        // The card's table layout holds the video cells; it must be visible and not empty.
        assertTrue(videos.getVisibility() == View.VISIBLE && videos.getChildCount() > 0);
    }
}
