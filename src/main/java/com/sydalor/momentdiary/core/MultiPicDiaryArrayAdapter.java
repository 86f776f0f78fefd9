/*
 * List adapter for diary rows that fills each row's horizontal picture strip with thumbnails of
 * the picture diaries sharing the row's group id, and reacts to rotate requests from the picture
 * pager. setImages looks up the group, and showAttachedFiles resolves thumbnail and original file
 * URIs on a background task. The result is applied on the UI thread only if the row still holds
 * the same bind token, since a recycled row may have been bound to another diary in the meantime.
 * A rotation first changes the stored file and its cached thumbnail; onPicEditUpdate then
 * refreshes the pager dialog and the host activity's list.
 */
package com.sydalor.momentdiary.core;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.ImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 複数画像日記用のリストの要素を作るクラス
 */
public class MultiPicDiaryArrayAdapter extends DiaryArrayAdapter implements MultiPicPagerDialog.OnPicOptionClickListener {

    public MultiPicDiaryArrayAdapter(Context context, int textViewResourceId, List<Diary> items) {
        super(context, textViewResourceId, items);
    }

    /**
     * 同じグループの日記の画像を表示する
     */
    public void setImages(View view, final ViewHolder viewHolder, final Diary diary) {
        // A diary with a null or empty group id gets no picture handling here, and no row views
        // are changed apart from clearing the picture layout's tag.
        viewHolder.multiPicLayout.setTag(null);
        String groupId = diary.getGroupId();
        if (groupId != null && !groupId.isEmpty()) {
            List<Diary> diaries = diaryBizLogic.findDiariesByGroupId(groupId);
            if (diaries.size() > 1) {
                // TODO リストの長さに対応
            }
            showAttachedFiles(viewHolder, diaries);
        }
    }

    protected void showAttachedFiles(final ViewHolder viewHolder, final List<Diary> diaries) {
        // Each call makes a new token object, and onPostExecute compares it by identity. If the
        // row is rebound, or cleared by setImages, before the task ends, the tags differ and the
        // stale result is dropped.
        final Object bindToken = new Object();
        viewHolder.multiPicLayout.setTag(bindToken);
        new AsyncTask<Void, Void, List<String>>() {
            // Filled in doInBackground and read in onPostExecute, which runs after it. Index i
            // here and index i of the returned thumbnail list refer to the same diary.
            private List<String> originUri;

            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> listBitmapUri = new ArrayList<String>();
                originUri = new ArrayList<String>();
                for (int i = 0; i < diaries.size(); i++) {
                    Diary diary = diaries.get(i);
                    // 画像のみを表示
                    if (diary.getCategory().isPicture()) {
                        String diaryBitmapStr = internalStorageManager.getThumbnailFileUri(diary.getBackupId());
                        originUri.add(internalStorageManager.getOriginFileUri(diary.getBackupId()));
                        listBitmapUri.add(diaryBitmapStr);
                    }
                }
                return listBitmapUri;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                // The row was rebound while the files were being looked up, so this result belongs
                // to another diary and must not touch its views.
                if (viewHolder.multiPicLayout.getTag() != bindToken) {
                    return;
                }
                // A group made only of non-picture diaries gives an empty list, and the strip is
                // hidden instead of left showing an earlier row's pictures.
                if (result != null && !result.isEmpty()) {
                    viewHolder.multiPicLayout.setVisibility(View.VISIBLE);
                    viewHolder.horizontalScrollView.setVisibility(View.VISIBLE);
                    //頭の日記でgroup idを取得
                    viewHolder.multiPicLayout.setCellGroupId(diaries.get(0).getGroupId());
                    viewHolder.multiPicLayout.addContent(originUri, result);
                    viewHolder.multiPicLayout.setOnPicOptionClickListener(MultiPicDiaryArrayAdapter.this);
                } else {
                    viewHolder.multiPicLayout.setVisibility(View.GONE);
                    viewHolder.horizontalScrollView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    //画像を回転
    private void rotatePic(String groupId, int position, boolean isClockWise) {
        // The position indexes the picture and video diaries of a fresh group lookup, as the row's
        // grid lists them, so an index past its end throws. After the stored file is rotated, the
        // cached thumbnail is invalidated and reloaded so the new orientation shows.
        List<Diary> diaries = new ArrayList<Diary>();
        for (Diary groupDiary : diaryBizLogic.findDiariesByGroupId(groupId)) {
            if (groupDiary.getCategory().isMediaFile()) {
                diaries.add(groupDiary);
            }
        }
        BitmapUtil.rotatePicture(internalStorageManager, diaries.get(position).getBackupId(), isClockWise);
        ImageHandler.with(context).invalidate(internalStorageManager.getDiaryThumbnailFile(diaries.get(position).getBackupId()));
        ImageHandler.with(context).load(internalStorageManager.getDiaryThumbnailFile(diaries.get(position).getBackupId()));
    }


    @Override
    public void onPicAdd(String groupId) {
    }

    @Override
    public void onPicShare(String groupId, int position) {
    }

    @Override
    public void onPicDel(String groupId, int position) {
    }

    @Override
    public void onPicRotLeft(String groupId, int position) {
        // false selects counter-clockwise rotation; onPicRotRight passes true.
        rotatePic(groupId, position, false);
    }

    @Override
    public void onPicRotRight(String groupId, int position) {
        rotatePic(groupId, position, true);
    }

    @Override
    public void onPicEditUpdate(MultiPicPagerDialog.PHOTO_EDIT_MODE editMode, String groupId, int position) {
        switch (editMode) {
            case ROT_LEF:
            case ROT_RIGHT:
                // Both rotate modes share this branch, and any other edit mode does nothing. The
                // list is refreshed only when the adapter's context is a diary activity, and the
                // scroll position is recorded before the refresh.
                MultiPictureDialogManager.refreshDialog(false, true, position);
                if (getContext() instanceof AbstractDiaryActivity) {
                    ((AbstractDiaryActivity) getContext()).memorizeScrollPosition();
                    ((AbstractDiaryActivity) getContext()).refreshDiaryList();
                }
            default:
                break;
        }
    }
}
