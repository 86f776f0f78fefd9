package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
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
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The editor's photo tasks run at once; their results still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Writes a small JPEG picture into the file, as a camera or another app leaves one. */
    public static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static List<Diary> savedDiaries() {
        return DiaryBizLogic.getInstance().findDiaries(DefaultDiaryFilter.INSTANCE, DBUtils.Order.DESCEND, 0);
    }

    @Test
    public void writesADiaryWithDateTimeTagAndStickerFromTheListsWriteButton() {
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        list.get().findViewById(R.id.addTextBtn).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), started.getComponent().getClassName());
        list.pause().stop();

        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, started).setup();
        AddActivity editor = add.get();
        EditText body = editor.findViewById(R.id.edit_diary);
        body.setText("a walk by the river");

        editor.findViewById(R.id.button_edit_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2021, Calendar.MARCH, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.button_edit_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("09:30", ((TextView) editor.findViewById(R.id.button_edit_time)).getText().toString());

        editor.findViewById(R.id.button_edit_tag).performClick();
        AlertDialog tagDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) tagDialog.findViewById(R.id.auto_complete)).setText("river");
        tagDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.button_edit_sticker).performClick();
        View frame = editor.findViewById(R.id.tag_stamp_selection_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        TabHost tabs = (TabHost) ((android.view.ViewGroup) frame).getChildAt(0);
        tabs.setCurrentTabByTag("default");
        GridView stickers = tabs.getCurrentView().findViewById(R.id.tag_sticker_grid_view);
        stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.stampContainer).getVisibility());

        editor.findViewById(R.id.button_edit_done).performClick();
        assertTrue(editor.isFinishing());
        add.pause().stop().destroy();

        List<Diary> saved = savedDiaries();
        assertEquals(1, saved.size());
        String text = saved.get(0).getDiaryTxt();
        assertTrue(text, text.startsWith("a walk by the river #river") && text.contains("#smile"));
        Calendar when = Calendar.getInstance();
        when.setTime(saved.get(0).getUtc());
        assertEquals(2021, when.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
        assertEquals(4, when.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));

        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        String row = DiaryListActivityTest.texts(listView, 0);
        assertTrue(row, row.contains("a walk by the river") && row.contains("09:30"));
    }

    @Test
    public void takesAPhotoFromTheListsCameraButtonAndShowsItBesideATextDiary() throws Exception {
        DiaryListActivityTest.insertDiaries(1);
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        list.get().findViewById(R.id.addPhotoBtn).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("CAMERA", false));
        list.pause().stop();

        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, started).setup();
        ShadowActivity.IntentForResult camera = shadowOf(add.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its picture into the file of the MediaStore row it was given.
        try (Cursor row = app.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            jpeg(new File(row.getString(0)));
        }
        add.pause().stop();
        shadowOf(add.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        add.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        add.get().findViewById(R.id.button_edit_done).performClick();
        add.pause().stop().destroy();

        List<Diary> saved = savedDiaries();
        assertEquals(2, saved.size());
        Diary photo = saved.get(0);
        assertEquals(Diary.Category.PICTURE, photo.getCategory());
        assertEquals("", photo.getDiaryTxt());
        assertEquals("jpg", photo.getExt());

        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        View photoRow = listView.getAdapter().getView(0, null, listView);
        android.view.ViewGroup grid = photoRow.findViewById(R.id.tablelayout);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(grid.getChildCount() > 0);
        assertEquals(View.GONE, listView.getAdapter().getView(1, null, listView).findViewById(R.id.tablelayout).getVisibility());
    }

    @Test
    public void sharedTextAndALinksTParameterBecomeTheTitle() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "seen on the web");
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        assertEquals(AddActivity.class.getName(), targets.get(0).activityInfo.name);
        share.setClassName(app, targets.get(0).activityInfo.name);
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, share).setup();
        assertEquals("seen on the web", ((EditText) add.get().findViewById(R.id.edit_diary)).getText().toString());
        add.pause().stop().destroy();

        Intent link = new Intent(app, AddActivity.class).setData(Uri.parse("momentdiary://add?t=from%20a%20link"));
        ActivityController<AddActivity> add2 = Robolectric.buildActivity(AddActivity.class, link).setup();
        assertEquals("from a link", ((EditText) add2.get().findViewById(R.id.edit_diary)).getText().toString());
        add2.pause().stop().destroy();

        List<Diary> saved = savedDiaries();
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).getDiaryTxt() + "/" + saved.get(1).getDiaryTxt(),
                saved.get(0).getDiaryTxt().equals("from a link") || saved.get(1).getDiaryTxt().equals("from a link"));
    }

    @Test
    public void sharedImageIsAttachedAsThePicture() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg(new File(app.getCacheDir(), "shared.jpg"))));
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        share.setClassName(app, targets.get(0).activityInfo.name);
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, share).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("media : 1", ((TextView) add.get().findViewById(R.id.picNumTxt)).getText().toString());
        add.pause().stop().destroy();

        List<Diary> saved = savedDiaries();
        assertEquals(1, saved.size());
        assertEquals(Diary.Category.PICTURE, saved.get(0).getCategory());
    }

    @Test
    public void dateExtraInEachCallersFormatDatesTheDiary() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2019, Calendar.DECEMBER, 31, 23, 15, 0);
        DateFormat[] formats = {DateUtils.getDateTimeForUniversal(), DateUtils.getDateTimeForDiaryDate(),
                DateUtils.getDateTimeForUniversalUtc()};
        for (DateFormat format : formats) {
            Intent intent = new Intent(app, AddActivity.class).putExtra("CAMERA", false)
                    .putExtra(Intent.EXTRA_TEXT, "").putExtra("DATE", format.format(day.getTime()));
            ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, intent).setup();
            ((EditText) add.get().findViewById(R.id.edit_diary)).setText("new year's eve");
            add.pause().stop().destroy();
        }
        List<Diary> saved = savedDiaries();
        assertEquals(3, saved.size());
        for (Diary diary : saved) {
            assertEquals(day.getTimeInMillis() / 1000, diary.getUtc().getTime() / 1000);
        }
    }
}
