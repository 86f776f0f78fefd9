package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the list's first card and returns the editor it opens. */
    private ActivityController<EditActivity> tapFirstCard(ActivityController<DiaryListActivity> list) {
        ListView listView = list.get().findViewById(android.R.id.list);
        listView.getAdapter().getView(0, null, listView).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        list.pause().stop();
        return Robolectric.buildActivity(EditActivity.class, started).setup();
    }

    @Test
    public void cardTapOpensTheDiaryAndTheChangeIsSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiaryListActivityTest.insertDiaries(2);
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ActivityController<EditActivity> edit = tapFirstCard(list);
        EditText body = edit.get().findViewById(R.id.edit_diary);
        assertEquals("diary 2", body.getText().toString());
        body.setText("diary 2, rewritten");
        edit.get().findViewById(R.id.button_edit_done).performClick();
        edit.pause().stop().destroy();

        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        assertTrue(DiaryListActivityTest.texts(listView, 0).contains("diary 2, rewritten|"));
    }

    @Test
    public void deleteButtonRemovesTheDiaryFromTheList() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiaryListActivityTest.insertDiaries(2);
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ActivityController<EditActivity> edit = tapFirstCard(list);
        Diary shown = edit.get().listTargetDiary.get(0);
        edit.get().findViewById(R.id.button_edit_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();

        // A soft delete: the row stays, flagged, for the cloud backup to hear of it.
        assertTrue(DiaryBizLogic.getInstance().findDiary(shown.getBackupId()).isDeleted());
        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        assertTrue(DiaryListActivityTest.texts(listView, 0).contains("diary 1|"));
    }

    @Test
    public void missingOrUnknownGroupClosesTheEditor() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<EditActivity> unknown = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("id", "no-such-group")).setup();
        assertTrue(unknown.get().isFinishing());
        ActivityController<EditActivity> none = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class)).setup();
        assertTrue(none.get().isFinishing());
        unknown.pause().stop().destroy();
        none.pause().stop().destroy();
    }

    @Test
    public void storagePermissionGrantedWhenAskedLetsTheEditBeSaved() {
        DiaryListActivityTest.insertDiaries(1);
        String groupId = DiaryBizLogic.getInstance().findDiaries(
                com.sydalor.momentdiary.diary.DefaultDiaryFilter.INSTANCE,
                com.sydalor.momentdiary.database.DBUtils.Order.DESCEND, 0).get(0).getGroupId();
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("id", groupId)).setup();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(edit.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ((EditText) edit.get().findViewById(R.id.edit_diary)).setText("granted, then saved");
        edit.pause().stop().destroy();
        assertEquals("granted, then saved", DiaryBizLogic.getInstance().findDiariesByGroupId(groupId).get(0).getDiaryTxt());
    }
}
