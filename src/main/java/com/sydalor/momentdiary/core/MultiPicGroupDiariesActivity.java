/*
 * Activity that lists the diaries of one multi-picture group, taken from an intent extra, and lets
 * the user add pictures to that group from a multi-select picker or the camera. refreshDiaryList
 * reloads the group from the store, updates the count text, builds the adapter on the first call
 * and refills it after that. onActivityResult turns each returned image into a new picture diary
 * with the same group id and the next group order, then reloads the list and moves to its last
 * row. The cameraFile field carries the capture target from the source dialog to the result
 * handler.
 */
package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.multipicture.MultiPicturesSelectActivity;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 複数の画像を一度に選択して、埋込むUI
 */
public class MultiPicGroupDiariesActivity extends AbstractDiaryActivity {

    /**
     * Extra key under which callers pass the group to show.
     */
    public static final String MUL_PIC_GROUP_ID = "mul_pic_group_id";
    /**
     * 複数画像選択 Activity Id
     */
    private static final int REQUEST_PICK_PICTURES = 0;
    /**
     * カメラ Activity Id
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Inject
    private DiaryBizLogic diaryBizLogic;

    @Inject
    private ExternalStorageManager externalStorageManager;

    private TextView numDiariesTxt;

    /**
     * Stays empty when the intent has no extras at all. If extras exist but lack the key,
     * Bundle.getString sets it to null instead.
     */
    private String groupId = "";

    /**
     * Makes the first refresh build and attach the adapter, while later refreshes refill the same
     * adapter.
     */
    private boolean isSetAdapter = false;

    /**
     * Set when the camera is chosen and read back when the capture result arrives.
     */
    private File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection and the group id are set before super.onCreate, so both are ready before the
        // base creation code runs.
        Injection.injectActivity(this, MultiPicGroupDiariesActivity.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString(MUL_PIC_GROUP_ID);
        }
        super.onCreate(savedInstanceState);

        StyleManager.applyAll(this);
        HeaderAndFooterUI.drawBackground(findViewById(R.id.header));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.multi_pic_group_diaries);
        Button closeBtn = (Button) findViewById(R.id.closeBtn);
        // Both buttons use the same listener class, which tells them apart by view id.
        closeBtn.setOnClickListener(new OnBtnClicked());

        Button addPicBtn = (Button) findViewById(R.id.camera_photoBtn);
        addPicBtn.setOnClickListener(new OnBtnClicked());

        numDiariesTxt = (TextView) findViewById(R.id.diaryCountTxt);
    }

    @Override
    protected void refreshDiaryList() {

        // 複数画像GroupIDの日記取得
        diaries = diaryBizLogic.findDiariesByGroupId(groupId);

        // 表示件数変更
        if (diaries != null) {
            // The count is the number of diaries in the group, text diaries included.
            numDiariesTxt.setText(String.valueOf(diaries.size()));
        }

        // リストへアダプタを追加
        if (!isSetAdapter) {
            // setListView is called on the adapter before it is attached to the list.
            adapter = new DiaryArrayAdapter(this,
                    R.layout.core_g_part_diary_list_item, diaries);
            ((DiaryArrayAdapter) adapter).setListView(listView);
            listView.setAdapter(adapter);
            isSetAdapter = true;
        } else {

            // Later refreshes clear and refill the existing adapter rather than replacing it, so
            // the list view keeps the same adapter instance.
            adapter.clear();
            // groupIDで検索した日記をアダプタに追加
            for (Diary d : diaries) {
                adapter.add(d);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void switchView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One timestamp is taken for the whole result, so every diary added from one pick gets the
        // same date string and UTC time.
        Calendar caledar = Calendar.getInstance();
        String dateString = DateUtils.getDateStringForSave(caledar);
        Date date = caledar.getTime();
        // This runs for every result, including cancelled ones; an empty or missing group starts
        // from order 0. New pictures continue from the last entry's order: with a last order of
        // 3, two added pictures get 4 and 5.
        int groupOrder = (diaries == null || diaries.isEmpty())
                ? 0 : diaries.get(diaries.size() - 1).getGroupOrder();
        switch (requestCode) {
            case REQUEST_PICK_PICTURES:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> uriList = bundle.getStringArrayList("multi_pic_select");
                        for (String uri : uriList) {
                            Diary diary = new Diary();
                            // A new backup id is generated for each diary, and saveDiaryFile
                            // stores the copied file under that id.
                            diary.setBackupId(MomentDiaryUtility.generateBackupID());
                            diary.setDate(dateString);
                            diary.setUtc(date);
                            // copy group id to diary
                            diary.setGroupId(groupId);
                            Uri pictUri = Uri.parse(uri);
                            // Category and group order are set only when the copy succeeds, and
                            // a picture whose copy fails is skipped. With last order 3 and picks
                            // where the first copy fails, the second picture gets 4.
                            if (internalStorageManager.saveDiaryFile(pictUri, diary.getBackupId())) {

                                diary.setCategory(Diary.Category.PICTURE);
                                diary.setFileDeleted(false);

                                // write group order
                                groupOrder += 1;
                                diary.setGroupOrder(groupOrder);
                            } else {
                                continue;
                            }
                            // Created and updated times are a fresh timestamp for each inserted
                            // diary, apart from the shared diary date above.
                            Date now = new Date();
                            diary.setCreated(now);
                            diary.setUpdated(now);
                            diaryBizLogic.insert(diary);
                        }
                    }
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                // Besides RESULT_OK, the temp file must exist, meaning the camera actually wrote
                // to it.
                if (resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.exists()) {
                    Diary diary = new Diary();
                    diary.setBackupId(MomentDiaryUtility.generateBackupID());
                    diary.setDate(dateString);
                    diary.setUtc(date);
                    // copy group id to diary
                    diary.setGroupId(groupId);
                    Uri fileUri = Uri.fromFile(cameraFile);
                    // Unlike the picker branch, a failed copy still inserts the diary here, with
                    // the group order advanced but the category and file-deleted flag left unset.
                    if (internalStorageManager.saveDiaryFile(fileUri, diary.getBackupId())) {
                        diary.setCategory(Diary.Category.PICTURE);
                        diary.setFileDeleted(false);
                    }

                    // write group order
                    groupOrder += 1;
                    diary.setGroupOrder(groupOrder);
                    // The temp file is deleted once the copy has been tried, whether it worked or
                    // not.
                    cameraFile.delete();

                    Date now = new Date();
                    diary.setCreated(now);
                    diary.setUpdated(now);
                    diaryBizLogic.insert(diary);
                }
                break;
        }
        // The list is reloaded from the store whatever the result was, and the selection moves to
        // the last row.
        refreshDiaryList();
        listView.setSelection(adapter.getCount() - 1);
    }


    private AlertDialog createChoosePictureSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.activities_and_core_context_menu_a3);

        Resources res = getResources();
        CharSequence[] actions = {
                res.getString(R.string.activities_and_core_context_menu_a1),
                res.getString(R.string.activities_and_core_context_menu_a2)
        };

        // which is the index into actions, so 0 is the first entry (camera) and 1 the second
        // (picker); reordering the array changes which action runs.
        builder.setItems(actions, (dialog, which) -> {
            switch (which) {
                case 0: {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture goes to a temp file on external storage, handed to the camera as
                    // a URI from the internal storage manager, together with write permission.
                    cameraFile = externalStorageManager.getTempFile();
                    Uri uri = internalStorageManager.getUriForFile(cameraFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                    break;
                }
                case 1: {
                    Intent selectPic = new Intent(getBaseContext(), MultiPicturesSelectActivity.class);
                    startActivityForResult(selectPic, REQUEST_PICK_PICTURES);
                    break;
                }
            }
        });
        return builder.create();
    }

    /**
     * close / 画像追加 Button
     */
    class OnBtnClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks from any other view id are ignored.
            switch (v.getId()) {
                case R.id.closeBtn:
                    finish();
                    break;
                case R.id.camera_photoBtn:
                    createChoosePictureSourceDialog().show();
                    break;
            }

        }

    }
}
