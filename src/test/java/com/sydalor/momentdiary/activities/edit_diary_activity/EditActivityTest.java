/*
 * Tests the edit screen in two ways: opened from a card in the diary list, and started directly
 * with a group id in the "id" extra. tapFirstCard carries the list's click over to a new
 * EditActivity and returns the list to the background, so that each test can later restart the
 * list and check what it now shows. Done and leaving the editor save the change, the delete button
 * soft-deletes the diary, an unknown or missing group id closes the editor, and a save still
 * happens when storage permission is granted only when asked for.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.database.DBUtils;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own diaries, list and editor; three of the tests grant storage permission
 * first, and the last one waits for the editor to ask for it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the list's first (newest) card and returns the editor it opens. */
    private ActivityController<EditActivity> tapFirstCard(ActivityController<DiaryListActivity> list) {
        ListView listView = list.get().findViewById(android.R.id.list);
        // getView builds the first card's view; clicking it makes the list start the editor.
        listView.getAdapter().getView(0, null, listView).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        // The list goes to the background as on a device, so that restarting it later reloads the
        // cards.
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
        // The newest card is the second diary inserted, so the editor opens on its text.
        assertEquals("diary 2", body.getText().toString());
        body.setText("diary 2, rewritten");
        edit.get().findViewById(R.id.button_edit_done).performClick();
        // Leaving the editor after the done button stores the new text before the list is read
        // again.
        edit.pause().stop().destroy();

        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // The rewritten text is now on the first card, and the list still holds 2 cards.
        assertTrue(DiaryListActivityTest.texts(listView, 0).contains("diary 2, rewritten|"));
    }

    @Test
    public void deleteButtonSoftDeletesTheDiaryAndTheListDropsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiaryListActivityTest.insertDiaries(2);
        ActivityController<DiaryListActivity> list = Robolectric.buildActivity(DiaryListActivity.class).setup();
        ActivityController<EditActivity> edit = tapFirstCard(list);
        // The backup id is read before deleting so the row can be looked up afterwards.
        String backupId = edit.get().listTargetDiary.get(0).getBackupId();
        edit.get().findViewById(R.id.button_edit_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the editor handle the confirmed deletion, after which it finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();

        // The row stays, flagged, so that the cloud backup hears of the deletion.
        assertTrue(DiaryBizLogic.getInstance().findDiary(backupId).isDeleted());
        list.restart().resume();
        ListView listView = list.get().findViewById(android.R.id.list);
        // The deleted diary no longer appears, so the older diary is now the only card.
        assertEquals(1, listView.getAdapter().getCount());
        assertTrue(DiaryListActivityTest.texts(listView, 0).contains("diary 1|"));
    }

    @Test
    public void aMissingOrUnknownGroupClosesTheEditor() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent unknown = new Intent(app, EditActivity.class).putExtra("id", "no-such-group");
        // An id that matches no group makes the editor finish during setup.
        assertTrue(Robolectric.buildActivity(EditActivity.class, unknown).setup().get().isFinishing());
        // With no id extra at all, the editor also finishes at once.
        assertTrue(Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void anEditIsSavedOnceTheStoragePermissionIsGrantedWhenAsked() {
        DiaryListActivityTest.insertDiaries(1);
        // The newest stored diary gives the group id the editor is started with.
        String groupId = DiaryBizLogic.getInstance().findDiaries(DBUtils.Order.DESCEND, 0).get(0).getGroupId();
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("id", groupId)).setup();
        // No permission was granted before, so the editor asks for it; this call grants the
        // request.
        AddActivityTest.grantAsked(edit.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditText) edit.get().findViewById(R.id.edit_diary)).setText("granted, then saved");
        // Leaving the editor triggers the save, which now has the permission.
        edit.pause().stop().destroy();
        assertEquals("granted, then saved", DiaryBizLogic.getInstance().findDiariesByGroupId(groupId).get(0).getDiaryTxt());
    }
}
