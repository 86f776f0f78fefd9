/*
 * Screen for writing a new diary entry, built on BaseEditDiaryActivity. onCreate asks for storage
 * access under request code 7 unless it is already held, and both the grant path and onResume
 * start the media cache once storage is allowed. makeTargetDiary creates one fresh Diary dated
 * from cal and fills its title, date or picture from the launching intent's URI and extras.
 * Editing the location opens MapEditActivity for a result.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.MapEditActivity;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.multipicture.MultiPicCacheManager;
import com.sydalor.momentdiary.utils.PermissionUtil;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.ArrayList;

/**
 * 日記追加画面。
 */
public class AddActivity extends BaseEditDiaryActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    public void onCreate(Bundle extras) {
        // Injection runs before super.onCreate, so injected members are already set while the base
        // class's onCreate runs.
        Injection.inject(this, AddActivity.class);
        super.onCreate(extras);

        // Request code 7 is matched in onRequestPermissionsResult. A camera start has already asked
        // for storage with the camera.
        if (!PermissionUtil.checkPermission(this, storagePermission)) {
            if (!isCameraOrMicAsked) {
                PermissionUtil.askForPermission(this, storagePermission, 7, false);
            }
        } else {
            isStoragePermissionGranted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Storage is checked on each resume, so caching starts even when the permission was
        // granted without a call to onRequestPermissionsResult.
        if (!MultiPicCacheManager.isCachingDone() && PermissionUtil.checkPermission(this, storagePermission) ) {
            MultiPicCacheManager.initializeMediaDataList();
        }
    }

    // 権限のリクエストのコールバック。
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 7: {
                // Only a single granted result counts; the empty array from a cancelled request
                // goes to the denial branch.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isStoragePermissionGranted = true;

                    if (!MultiPicCacheManager.isCachingDone()) {
                        MultiPicCacheManager.initializeMediaDataList();
                    }
                } else {
                    // On denial, PermissionUtil is given the two storage messages, and the
                    // activity is left once the dialog's callback runs.
                    PermissionUtil.onPermissionNotGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.momentdiary_alert_msg_grant_storage_permission),
                            getString(R.string.momentdiary_alert_msg_never_show_storage_permission_dialog_message),
                            object -> {
                                // ダイアログを閉じたらアプリを終了。
                                finish();
                                moveTaskToBack(true);
                            });
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // The camera's and microphone's requests carry storage second: its answer is taken as request 7's.
                if (grantResults.length == 2) {
                    onRequestPermissionsResult(7, new String[]{permissions[1]}, new int[]{grantResults[1]});
                }
                break;
        }
    }

    @Override
    protected void makeTargetDiary() {
        // Builds a diary only when the list is null or empty and isPassedOnActivityResult is
        // false; otherwise the existing list is kept.
        if ((listTargetDiary == null || listTargetDiary.isEmpty()) && !isPassedOnActivityResult) {
            listTargetDiary = new ArrayList<Diary>();
            Diary targetDiary = new Diary();
            targetDiary.setBackupId(MomentDiaryUtility.generateBackupID());
            // The new entry starts its own group: its backup ID doubles as the group ID, and it is
            // first in that group.
            targetDiary.setGroupId(targetDiary.getBackupId());
            targetDiary.setGroupOrder(0);
            targetDiary.setDate(DateUtils.getDateStringForSave(cal));
            targetDiary.setUtc(cal.getTime());
            targetDiary.setCategory(Diary.Category.NO_FILE);

            Intent i = getIntent();
            Uri uri = i.getData();
            if (uri != null) {
                // The URI query parameter t supplies the title; a missing parameter gives null.
                targetDiary.setTitle(uri.getQueryParameter("t"));
            }

            // Intent の extras から日記の内容を設定する
            Bundle extras = i.getExtras();
            if (extras != null) {
                String type = i.getType();
                // With no MIME type, only the DATE extra is read; it updates cal and re-dates the
                // entry.
                if (type == null) {
                    String dateStr = extras.getString("DATE");
                    if (dateStr != null) {
                        updateCalendar(dateStr);
                        targetDiary.setDate(DateUtils.getDateStringForSave(cal));
                        targetDiary.setUtc(cal.getTime());
                    }
                } else if (type.equals("text/plain")) {
                    String text = extras.getString(Intent.EXTRA_TEXT);
                    // For plain text, the title is replaced even when EXTRA_TEXT is missing, which
                    // clears a title taken from the URI.
                    targetDiary.setTitle(text);
                } else if (type.startsWith("image/")) {
                    String text = extras.getString(Intent.EXTRA_TEXT);
                    if (text != null) {
                        targetDiary.setTitle(text);
                    }
                    Uri picUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    // The shared image is stored under the entry's backup ID. The category becomes
                    // PICTURE only if saving succeeds and otherwise stays NO_FILE.
                    if (internalStorageManager.saveDiaryFile(picUri, targetDiary.getBackupId())) {
                        targetDiary.setCategory(Diary.Category.PICTURE);
                    }
                }
            }
            listTargetDiary.add(targetDiary);
        }
    }

    /**
     * 場所を地図画面で編集する
     */
    @Override
    protected void editLocation() {
        Intent i = new Intent(this, MapEditActivity.class);
        // Request code 3 identifies the map screen's result in onActivityResult.
        startActivityForResult(i, 3);
    }

}
