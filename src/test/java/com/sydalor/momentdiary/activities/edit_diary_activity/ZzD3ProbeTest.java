package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzD3ProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // rotation while writing
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup();
        ((EditText) add.get().findViewById(R.id.edit_diary)).setText("typed then rotated");
        add.recreate();
        System.out.println("PROBE after recreate text=" + ((EditText) add.get().findViewById(R.id.edit_diary)).getText()
                + " saved=" + AddActivityTest.savedDiaries().size());
        add.pause().stop().destroy();
        System.out.println("PROBE saved after rotation=" + AddActivityTest.savedDiaries().size());

        // a picture group of two, edited
        ActivityController<AddActivity> add2 = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup();
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (android.database.Cursor row = app.getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = AddActivityTest.jpeg(new File(row.getString(0)));
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try { return new java.io.FileInputStream(file); } catch (java.io.FileNotFoundException e) { throw new AssertionError(e); }
                });
            }
            uris.add(uri.toString());
        }
        add2.get().addPictFromFile();
        Intent req = shadowOf(add2.get()).getNextStartedActivityForResult().intent;
        add2.pause();
        shadowOf(add2.get()).receiveResult(req, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("multi_pic_select", new ArrayList<>(uris)));
        add2.resume();
        ShadowLooper.idleMainLooper();
        ((EditText) add2.get().findViewById(R.id.edit_diary)).setText("two pics");
        add2.pause().stop().destroy();
        List<Diary> saved = AddActivityTest.savedDiaries();
        String gid = saved.get(0).getGroupId();
        for (Diary d : DiaryBizLogic.getInstance().findDiariesByGroupId(gid)) System.out.println("PROBE grp " + d.getBackupId() + " g=" + d.getGroupId() + " o=" + d.getGroupOrder() + " " + d.getCategory() + " '" + d.getDiaryTxt() + "'");

        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class).putExtra("id", gid)).setup();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE edit picnum=" + ((TextView) edit.get().findViewById(R.id.picNumTxt)).getText());
        edit.get().findViewById(R.id.picture).performClick();
        Dialog pager = ShadowDialog.getLatestDialog();
        System.out.println("PROBE pager=" + pager + " showing=" + (pager != null && pager.isShowing()));
        pager.findViewById(R.id.picDelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE after del picnum=" + ((TextView) edit.get().findViewById(R.id.picNumTxt)).getText() + " list=" + edit.get().listTargetDiary.size());
        edit.pause().stop().destroy();
        for (Diary d : DiaryBizLogic.getInstance().findDiariesByGroupId(gid)) System.out.println("PROBE grp0 " + d.getBackupId() + " g=" + d.getGroupId() + " " + d.getCategory());
        for (Diary d : AddActivityTest.savedDiaries()) System.out.println("PROBE all " + d.getBackupId() + " g=" + d.getGroupId() + " " + d.getCategory() + " '" + d.getDiaryTxt() + "' del=" + d.isDeleted());

        // only a location: done refuses
        ActivityController<AddActivity> add3 = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup();
        add3.get().listTargetDiary.get(0).setLatitude(1.5);
        add3.get().listTargetDiary.get(0).setLongitude(2.5);
        add3.get().findViewById(R.id.button_edit_done).performClick();
        System.out.println("PROBE loc only finishing=" + add3.get().isFinishing() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        add3.pause().stop().destroy();
        System.out.println("PROBE count end=" + AddActivityTest.savedDiaries().size());
    }
}
