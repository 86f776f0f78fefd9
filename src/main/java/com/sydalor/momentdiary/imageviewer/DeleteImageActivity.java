/*
 * Lists the images attached to diaries in a selectable grid and deletes the chosen ones after the
 * user confirms. onCreate takes a loaded image list from a temporary cache or from the instance
 * retained across a configuration change. Otherwise it starts a new load, whose completion
 * listener calls showImages. The delete button checks that images exist and that some are chosen,
 * asks for confirmation, then runs DeleteTask off the UI thread. When that finishes, reloadImages
 * starts a fresh load that ends in showImages again, with lazyImageList and imageviewerAdapter as
 * the state shared across these steps.
 */
package com.sydalor.momentdiary.imageviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.SimpleHeaderAndFooterUIActivity;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.diary.AttachedImageDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.export.ExternalPictureExportAdapter;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.external_picture_export_activity_image_viewer)
public class DeleteImageActivity extends SimpleHeaderAndFooterUIActivity {
    @Inject
    private DiaryBizLogic diaryBizLogic;
    @Inject
    private ExternalStorageManager externalStorageManager;
    @Inject
    private InternalStorageManager internalStorageManager;

    /**
     * The image list currently shown; reloadImages replaces it after every delete, and onDestroy
     * cancels it.
     */
    private LazyImageList lazyImageList;

    private GridView imageViewer;
    /**
     * Built only when the list is non-empty, so it stays null for an empty grid; onConfigBtnClick
     * checks the list size before touching it.
     */
    private ExternalPictureExportAdapter imageviewerAdapter;
    /**
     * Made visible in DeleteTask.onPreExecute and hidden again by showImages once the next list is
     * ready.
     */
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the @Inject fields are already filled for the
        // rest of this setup.
        Injection.injectActivity(this, DeleteImageActivity.class);
        super.onCreate(savedInstanceState);
        this.setTitleText(R.string.activities_title_delte_image);
        StyleManager.apply(findViewById(R.id.exportphoto2Btn), "md_delete");
        loadingBar = findViewById(R.id.loadingBar);
        // A list from either source is shown at once, with no listener and no new load. Only when
        // both are null is a fresh list built and loaded, and it reaches showImages through
        // listUpdateListener.onComplete.
        lazyImageList = LazyImageList.getTmpCache();
        if (lazyImageList == null) {
            lazyImageList = (LazyImageList) getLastNonConfigurationInstance();
        }
        if (lazyImageList != null) {
            showImages();
        } else {
            lazyImageList = new LazyImageList(new AttachedImageDiaryFilter());
            lazyImageList.setUpdateListener(listUpdateListener);
            lazyImageList.load();
        }
    }

    /**
     * Shared by onCreate and reloadImages; progress updates are ignored and only completion draws
     * the grid.
     */
    private LazyImageList.OnListUpdateListener listUpdateListener = new LazyImageList.OnListUpdateListener() {
        @Override
        public void onUpdate(final LazyImageList list, final int index, final int total) {
        }

        @Override
        public void onComplete(final LazyImageList list) {
            showImages();
        }
    };

    @Override
    protected void onDestroy() {
        lazyImageList.cancel();
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returned to onCreate through getLastNonConfigurationInstance after a configuration
        // change, once it is fully loaded.
        return lazyImageList.isLoaded() ? lazyImageList : null;
    }

    private void showImages() {
        // Hides the spinner left by a running load or delete before choosing between the grid and
        // the empty-state text.
        loadingBar.setVisibility(View.GONE);
        imageViewer = findViewById(R.id.imageViewer);
        if (lazyImageList.size() > 0) {
            imageviewerAdapter = new ExternalPictureExportAdapter(this, lazyImageList);
            imageViewer.setAdapter(imageviewerAdapter);
        } else {
            findViewById(R.id.noImageTxt).setVisibility(View.VISIBLE);
            imageViewer.setVisibility(View.GONE);
        }
    }

    private void reloadImages() {
        // Discards the old list and loads from scratch, so deleted images drop out and a new
        // adapter is built when onComplete calls showImages.
        lazyImageList = new LazyImageList(new AttachedImageDiaryFilter());
        lazyImageList.setUpdateListener(listUpdateListener);
        lazyImageList.load();
    }

    public void onConfigBtnClick(final View v) {
        if (lazyImageList.size() == 0) {
            Toast.makeText(this, R.string.imageviewer_no_image, Toast.LENGTH_SHORT).show();
            return;
        }

        if (imageviewerAdapter.getNumberOfChoosedImage() == 0) {
            Toast.makeText(this, R.string.activities_external_picture_export_toast_msg_no_choose_picture,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Deletion starts only from the dialog's OK button, and the cancel button does nothing.
        // The task is given the application context rather than the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.multi_picture_alert_title_delete_pic)
                .setMessage(R.string.multi_picture_alert_msg_delete_pic)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> new DeleteTask(getApplicationContext()).execute())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ProgressBar progressBar;

        private DeleteTask(final Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // First pass: an image whose backupId and groupId are both non-null and differ has its
            // associated file removed and its backupId flagged deleted.
            List<DiaryImage> lstDiaryImage = imageviewerAdapter.getCheckedDiaryImage();
            List<DiaryImage> deleteDiaryImage = new ArrayList<>();

            for (DiaryImage diaryImage : lstDiaryImage) {
                String backupId = diaryImage.getBackupId();
                String groupId = diaryImage.getGroupId();
                if (backupId != null && groupId != null && !backupId.equals(groupId)) {
                    internalStorageManager.deleteDiaryAssociatedFile(backupId);
                    diaryBizLogic.updateDeletedFlag(backupId, true);
                    deleteDiaryImage.add(diaryImage);
                }
            }
            // Those images are taken out so the second pass only sees images whose backupId equals
            // their groupId, or whose ids include a null.
            for (DiaryImage diaryImage : deleteDiaryImage) {
                lstDiaryImage.remove(diaryImage);
            }
            for (DiaryImage diaryImage : lstDiaryImage) {
                String backupId = diaryImage.getBackupId();
                String groupId = diaryImage.getGroupId();

                // Second pass: with exactly one diary in the group, deleteExt runs on it and its
                // thumbnail is deleted. The entry is flagged deleted only if its text is empty, so
                // a diary with text keeps its entry.
                List<Diary> diaryList = diaryBizLogic.findDiariesByGroupId(groupId);
                if (diaryList.size() == 1) {
                    Diary diary = diaryList.get(0);
                    diaryBizLogic.deleteExt(diary);
                    internalStorageManager.deleteDiaryThumbnailFile(backupId);
                    if (diary.getDiaryTxt().isEmpty()) {
                        diaryBizLogic.updateDeletedFlag(backupId, true);
                    }
                } else {
                    // With several diaries, deleteExt runs on the first one returned and the
                    // image's backupId is flagged deleted. The rest are then handed to the next
                    // diary's id: for a group returned as [G, A, B], A and B get groupId A, a new
                    // updated date and this device's id before being saved.
                    diaryBizLogic.deleteExt(diaryList.get(0));
                    diaryBizLogic.updateDeletedFlag(backupId, true);

                    diaryList.remove(0);
                    String newGroupId = diaryList.get(0).getBackupId();
                    for (int i = 0; i < diaryList.size(); i++) {
                        Diary diary = diaryList.get(i);
                        diary.setGroupId(newGroupId);
                        diary.setUpdated(new Date());
                        diary.setDeviceId(DeviceManager.DEVICE_ID);
                        diaryBizLogic.update(diary);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Runs on the UI thread after the deletes, and the new load's completion hides
            // loadingBar again through showImages.
            reloadImages();
        }
    }

    @Override
    protected void refreshHeaderAndFooter() {
        final View header = findViewById(R.id.header);
        final View footer = findViewById(R.id.footer);
        if (header != null) {
            HeaderAndFooterUI.drawBackground(header, footer);
            StyleManager.applyAll((ViewGroup) header);
        }
    }
}
