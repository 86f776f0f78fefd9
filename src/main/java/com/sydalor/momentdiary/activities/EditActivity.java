package com.sydalor.momentdiary.activities;

import android.content.Intent;
import android.os.Bundle;

import com.sydalor.momentdiary.utils.PermissionUtil;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.ArrayList;

/**
 * Edits an existing diary group, identified by the group id passed in the launching intent.
 */
public class EditActivity extends BaseEditDiaryActivity {

    public static final String BUNDLE_KEY_ID = "id";
    private boolean isRotate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected fields are set before the base class's
        // creation code runs.
        Injection.inject(this, EditActivity.class);
        super.onCreate(savedInstanceState);

        // The permission request uses request code 7. The granted flag is set here only when
        // permission was already held.
        if (!PermissionUtil.checkPermission(EditActivity.this, storagePermission))
            PermissionUtil.askForPermission(EditActivity.this, storagePermission, 7, false);
        else
            isStoragePermissionGranted=true;
    }

    @Override
    protected void makeTargetDiary() {
        // An already loaded list is kept. The intent is read only when the list is null or empty.
        if(listTargetDiary == null || listTargetDiary.isEmpty()) {
            listTargetDiary = new ArrayList<>();
            Bundle bundle = getIntent().getExtras();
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
        startActivityForResult(intent, 3);
    }
}
