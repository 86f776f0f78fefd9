/*
 * Exercises AddActivity from each way in: the list's write and camera buttons, a fresh-install
 * photo button that asks for two permissions at once, text and image shares, a momentdiary link
 * with a t parameter, and a DATE extra in three formats. setUp mounts external storage and runs
 * AsyncTask work inline, so photo copies finish during the call and only their posted results need
 * the main looper idled. jpeg and grantAsked are public because the map and photo viewer tests use
 * them. shootAndSave acts as the camera app by writing a picture into the MediaStore row the
 * editor handed over.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DiaryBizLogic diaries = DiaryBizLogic.getInstance();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The editor's photo tasks run at once; their results still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Writes a small JPEG picture into the file, as a camera or another app leaves one. */
    public static File jpeg(File file) throws IOException {
        // Creates any missing parent folders, such as those of the MediaStore file path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed at quality 90 gives a real, decodable JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The user grants the permission the screen has just asked for. */
    public static void grantAsked(Activity activity, String permission) {
        // Only the first requested permission is checked, so this suits screens that ask for one
        // at a time. The grant is recorded on the application before the result is delivered, so
        // the screen's own permission checks then pass.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Taps a list button, checks that it starts AddActivity, and stops the list so it can later
     * restart and reload, as when the editor covers it.
     */
    private static Intent tap(ActivityController<DiaryListActivity> list, int buttonId) {
        list.get().findViewById(buttonId).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), started.getComponent().getClassName());
        list.pause().stop();
        return started;
    }

    @Test
    public void writesADiaryWithDateTimeTagAndStickerFromTheListsWriteButton() {
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, tap(list, R.id.addTextBtn)).setup();
        AddActivity editor = add.get();
        // Storage is not yet granted in this test, so opening the editor asks for it.
        grantAsked(editor, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditText) editor.findViewById(R.id.edit_diary)).setText("a walk by the river");

        editor.findViewById(R.id.button_edit_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialogs pick 4 March 2021 and 09:30 through their positive buttons; the looper is
        // idled after each so the posted results reach the editor.
        datePicker.updateDate(2021, Calendar.MARCH, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.button_edit_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.button_edit_tag).performClick();
        AlertDialog tagDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) tagDialog.findViewById(R.id.auto_complete)).setText("river");
        // The tag typed here is added to the text as #river.
        tagDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.button_edit_sticker).performClick();
        View panel = editor.findViewById(R.id.tag_stamp_selection_frame);
        // The sticker panel's first child is its TabHost, and the default tab's grid holds the
        // stickers.
        TabHost tabs = (TabHost) ((ViewGroup) panel).getChildAt(0);
        tabs.setCurrentTabByTag("default");
        GridView stickers = tabs.getCurrentView().findViewById(R.id.tag_sticker_grid_view);
        // Picking sticker 0 closes the panel and shows the stamp area; it ends up at the end of
        // the text as #smile.
        stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.stampContainer).getVisibility());

        editor.findViewById(R.id.button_edit_done).performClick();
        assertTrue(editor.isFinishing());
        // The editor is taken through destroy before the database is read.
        add.pause().stop().destroy();

        List<Diary> saved = diaries.findDiaries(DBUtils.Order.DESCEND, 0);
        assertEquals(1, saved.size());
        String text = saved.get(0).getDiaryTxt();
        // Expected text: the typed words, then #river, then #smile at the end; trim allows
        // trailing spaces.
        assertTrue(text, text.startsWith("a walk by the river #river ") && text.trim().endsWith(" #smile"));
        Calendar when = Calendar.getInstance();
        when.set(2021, Calendar.MARCH, 4, 9, 30);
        // Calendar.set leaves the current seconds and milliseconds in place and the picker sets
        // none, so whole minutes (ms / 60000) are compared.
        assertEquals(when.getTimeInMillis() / 60000, saved.get(0).getUtc().getTime() / 60000);
        // Restarting the list reloads it, so row 0 shows the new diary with its 09:30 time.
        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        String row = DiaryListActivityTest.texts(listView, 0);
        assertTrue(row, row.contains("a walk by the river") && row.contains("09:30"));
    }

    @Test
    public void aPhotoWithNoTextFromTheListsCameraButtonIsShownBesideATextDiary() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ActivityController<AddActivity> write = Robolectric.buildActivity(AddActivity.class, tap(list, R.id.addTextBtn)).setup();
        ((EditText) write.get().findViewById(R.id.edit_diary)).setText("words only");
        // The editor is closed without Done, yet "words only" is saved, as the later count of 2
        // and the row 1 check show.
        write.pause().stop().destroy();
        list.restart().resume();

        Intent started = tap(list, R.id.addPhotoBtn);
        // The camera button marks its intent with CAMERA set to true.
        assertTrue(started.getBooleanExtra("CAMERA", false));
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, started).setup();
        grantAsked(add.get(), Manifest.permission.CAMERA);
        shootAndSave(add);
        Diary photo = diaries.findDiaries(DBUtils.Order.DESCEND, 0).get(0);
        // A picture diary with nothing typed is saved with empty text.
        assertEquals("", photo.getDiaryTxt());
        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // Row 0 is the newer photo diary; its tablelayout holds the picture views and must not be
        // empty.
        ViewGroup photos = listView.getAdapter().getView(0, null, listView).findViewById(R.id.tablelayout);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertTrue(photos.getChildCount() > 0);
        assertTrue(DiaryListActivityTest.texts(listView, 1).contains("words only|"));
    }

    /** The camera the editor opened takes a picture, and the editor saves it as a picture diary. */
    private void shootAndSave(ActivityController<AddActivity> add) throws IOException {
        // The editor must have started the image capture action for a result, with an EXTRA_OUTPUT
        // uri to write into.
        ShadowActivity.IntentForResult camera = shadowOf(add.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its picture into the file of the MediaStore row it was given.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The DATA column gives the file path behind that MediaStore row, and the picture is
        // written there.
        try (Cursor row = app.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            jpeg(new File(row.getString(0)));
        }
        // The result arrives while the editor is stopped; it is then restarted and the looper
        // idled so the picture gets counted.
        add.pause().stop();
        shadowOf(add.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        add.restart().resume();
        ShadowLooper.idleMainLooper();
        // "media : 1" shows the picture was attached before Done.
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        add.get().findViewById(R.id.button_edit_done).performClick();
        add.pause().stop().destroy();
        Diary photo = diaries.findDiaries(DBUtils.Order.DESCEND, 0).get(0);
        assertEquals(Diary.Category.PICTURE, photo.getCategory());
        // The extension is stored without the dot.
        assertEquals("jpg", photo.getExt());
    }

    @Test
    public void photoButtonOnAFreshInstallAsksCameraAndStorageOnceThenSavesThePicture() throws Exception {
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, tap(list, R.id.addPhotoBtn)).setup();
        // On a fresh install neither permission is held, so one request lists both, camera first.
        ShadowActivity.PermissionsRequest ask = shadowOf(add.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(ask.requestedPermissions));
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        add.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // No dialog is left open after both are granted; shootAndSave then checks that the camera
        // was started.
        assertNull(ShadowDialog.getLatestDialog());
        shootAndSave(add);
    }

    @Test
    public void sharedTextAndALinksTParameterBecomeTheTitle() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "seen on the web");
        // Exactly one activity must accept a text/plain ACTION_SEND; its class name is set on the
        // intent so Robolectric builds that activity.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        share.setClassName(app, targets.get(0).activityInfo.name);
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, share).setup();
        assertEquals("seen on the web", ((EditText) add.get().findViewById(R.id.edit_diary)).getText().toString());
        add.pause().stop().destroy();

        Intent link = new Intent(app, AddActivity.class).setData(Uri.parse("momentdiary://add?t=from%20a%20link"));
        ActivityController<AddActivity> add2 = Robolectric.buildActivity(AddActivity.class, link).setup();
        // The t query value, with %20 decoded to a space, becomes the text.
        assertEquals("from a link", ((EditText) add2.get().findViewById(R.id.edit_diary)).getText().toString());
        add2.pause().stop().destroy();
        // Both openings saved a diary on destroy, without Done.
        assertEquals(2, diaries.findDiaries(DBUtils.Order.DESCEND, 0).size());
    }

    @Test
    public void sharedImageIsAttachedAsThePicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg(new File(app.getCacheDir(), "shared.jpg"))));
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        share.setClassName(app, targets.get(0).activityInfo.name);
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, share).setup();
        // The copy runs inline but reports through the main looper, so the looper is idled before
        // the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        add.pause().stop().destroy();
        assertEquals(Diary.Category.PICTURE, diaries.findDiaries(DBUtils.Order.DESCEND, 0).get(0).getCategory());
    }

    @Test
    public void dateExtraInEachCallersFormatDatesTheDiary() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Calendar day = Calendar.getInstance();
        day.set(2019, Calendar.DECEMBER, 31, 23, 15, 0);
        // The list and calendar screens, their day views and the calendar fragment each write DATE.
        DateFormat[] formats = {DateUtils.getDateTimeForUniversal(), DateUtils.getDateTimeForDiaryDate(),
                DateUtils.getDateTimeForUniversalUtc()};
        // Each format writes the same instant, 31 Dec 2019 23:15:00; the UTC format must be parsed
        // as UTC for all three saved times to match.
        for (DateFormat format : formats) {
            Intent intent = new Intent(app, AddActivity.class).putExtra("CAMERA", false)
                    .putExtra(Intent.EXTRA_TEXT, "").putExtra("DATE", format.format(day.getTime()));
            ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, intent).setup();
            ((EditText) add.get().findViewById(R.id.edit_diary)).setText("new year's eve");
            add.pause().stop().destroy();
        }
        List<Diary> saved = diaries.findDiaries(DBUtils.Order.DESCEND, 0);
        assertEquals(3, saved.size());
        for (Diary diary : saved) {
            // day keeps the milliseconds of the current time, so only whole seconds (ms / 1000)
            // are compared.
            assertEquals(day.getTimeInMillis() / 1000, diary.getUtc().getTime() / 1000);
        }
    }
}
