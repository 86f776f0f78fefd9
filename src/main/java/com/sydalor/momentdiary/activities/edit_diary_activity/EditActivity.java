/*
 * Edits an existing diary group, named by an id in the launch intent, on top of
 * BaseEditDiaryActivity. onCreate asks for storage permission if it is missing. The result
 * callback either sets isStoragePermissionGranted or hands off to the not-granted handling, whose
 * callback finishes the activity. makeTargetDiary loads the group's diaries through the presenter
 * and moves the calendar to the first diary's date.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.MapEditActivity;
import com.sydalor.momentdiary.utils.PermissionUtil;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.ArrayList;

public class EditActivity extends BaseEditDiaryActivity {

    public static final String BUNDLE_KEY_ID = "id";
    private boolean isRotate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Injection.inject(this, EditActivity.class);
        super.onCreate(savedInstanceState);

        // When access is already granted the flag is set at once; otherwise it stays false until
        // the permission result arrives.
        if (!PermissionUtil.checkPermission(EditActivity.this, storagePermission))
            PermissionUtil.askForPermission(EditActivity.this, storagePermission, 7, false);
        else
            isStoragePermissionGranted=true;
    }

    // The storage request above comes back here; the other codes are the base class's.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isStoragePermissionGranted = true;
        } else {
            PermissionUtil.onPermissionNotGranted(this, storagePermission,
                    getString(R.string.momentdiary_alert_msg_grant_storage_permission),
                    getString(R.string.momentdiary_alert_msg_never_show_storage_permission_dialog_message),
                    object -> finish());
        }
    }

    @Override
    protected void makeTargetDiary() {
        // Loads only when the list is null or empty, so a list that already holds diaries is kept.
        if(listTargetDiary == null || listTargetDiary.isEmpty()) {
            listTargetDiary = new ArrayList<>();
            Bundle bundle = getIntent().getExtras();
            // With no extras the list stays empty and the activity stays open. A missing id, or a
            // group with no diaries, finishes it.
            if (bundle != null) {
                String groupId = bundle.getString(BUNDLE_KEY_ID);
                if (groupId != null) {
                    listTargetDiary = baseEditDiaryPresenter.findDiariesByGroupId(groupId);
                    if (listTargetDiary != null && !listTargetDiary.isEmpty())
                        updateCalendar(listTargetDiary.get(0).getDate());
                    else
                        finish();
                } else
                    finish();
            }
        }
    }

    @Override
    protected void editLocation() {
        Intent intent = new Intent(this, MapEditActivity.class);
        // This class does not override onActivityResult, so request code 3 is left to the
        // inherited handling.
        startActivityForResult(intent, 3);
    }
}
