/*
 * Runs the diary editor's logic for a group of diaries held as a list, where index 0 is the head
 * whose groupId the others share and groupOrder sets their order. attachView must come first,
 * because it stores the view and fills every @Inject field; the other methods rely on both. Saving
 * a list routes each diary to add, update or soft delete by whether it exists and has text or a
 * stored file, and then starts the view's cloud backup if anything was written. Camera, recorder
 * and gallery media are stored on AsyncTasks that either fill the head or append a new diary, with
 * the view refreshed before and after. These tasks, list saving and preview loading all hold the
 * static lock.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.dialog.NotificationManager;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.SickerTabArrayAdapter;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tag.TagBizLogic;
import com.sydalor.momentdiary.utils.AlertDialogManager;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.StringUtils;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.virtualcurrency.VirtualCurrencyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class BaseEditDiaryPresenter implements BasePresenter<BaseEditDiaryView> {

    /**
     * Static, so one monitor is shared by every presenter instance; it keeps a list save from
     * running while a background task is adding diaries to the same list.
     */
    public static final Object lock = new Object();

    /**
     * Videos are stored as backupId.mp4 (the recorder writes MPEG-4).
     */
    private static final String VIDEO_EXT = "mp4";

    private BaseEditDiaryView baseEditDiaryView;

    @Inject
    private StickerBizLogic tagStickerBizLogic;
    @Inject
    private AlertDialogManager alertDialogManager;
    @Inject
    private Preferences pref;
    @Inject
    private TagBizLogic tagBizLogic;
    @Inject
    private AccountBlzLogic accountBlzLogic;
    @Inject
    private AutoCloudBackupManager autoCloudBackupManager;
    @Inject
    protected InternalStorageManager internalStorageManager;
    @Inject
    protected ExternalStorageManager externalStorageManager;
    @Inject
    protected DiaryBizLogic diaryBizLogic;

    /**
     * Set to true by removeDiary, addDiary, updateDiary and deleteDiary through setIsHavingUpdate;
     * this class never sets it back to false, so once set, every later list save starts a backup.
     */
    private boolean isHavingUpdate = false;

    @Override
    public void attachView(BaseEditDiaryView view) {
        this.baseEditDiaryView = view;
        // Fills the @Inject fields of this instance; calling any other method before attachView
        // leaves them null.
        Injection.inject(this, BaseEditDiaryPresenter.class);
    }

    @Override
    public void detachView(BaseEditDiaryView view) {
        // The argument is ignored; only the stored view reference is dropped.
        this.baseEditDiaryView = null;
    }


    /**
     * Removes the diary at position from the group. The last remaining diary stays in the list so
     * the editor keeps a diary to edit; only deleteExt runs on it. Otherwise the diary leaves the
     * list, its stored file is deleted and its row is soft-deleted.
     */
    public void removeDiary(List<Diary> listTargetDiary, int position) {
        Diary d = listTargetDiary.get(position);
        if (listTargetDiary.size() == 1) {
            diaryBizLogic.deleteExt(d);
            listTargetDiary.set(position, d);
            // No photo left in the view
            baseEditDiaryView.setIsHavePhoto(false);
        } else {
            listTargetDiary.remove(position);
            internalStorageManager.deleteDiaryAssociatedFile(d.getBackupId());
            diaryBizLogic.updateDeletedFlag(d.getBackupId(), true);
            // The group is keyed by the head's backupId, so removing the head regroups the rest
            // under the new head; e.g. [A, B, C] in group A, remove 0, leaves [B, C] with groupId
            // B.
            if (position == 0 && listTargetDiary != null && listTargetDiary.size() > 0
                    && !listTargetDiary.isEmpty()) {
                String backupId = listTargetDiary.get(0).getBackupId();
                for (int i = 0; i < listTargetDiary.size(); i++)
                    listTargetDiary.get(i).setGroupId(backupId);
            }
        }
        setIsHavingUpdate(true);
    }


    /**
     * Expects non-null diary text. An existing diary with empty text and no stored file is
     * soft-deleted, any other existing diary is updated, and a new diary is added only if it has
     * text or a file; a new diary with neither is left unsaved.
     */
    public void saveDiary(Diary diary) {
        if (isExistsDiary(diary.getBackupId())
                && diary.getDiaryTxt().isEmpty()
                && !internalStorageManager.isDiaryFileExists(diary.getBackupId())) {
            // If the diary exists but has neither text nor a picture
            // saved in device, then delete it.
            deleteDiary(diary);
            Log.d("delete");
        } else if (isExistsDiary(diary.getBackupId())) {
            // If a diary with the same backupid already exists, then update the diary.
            Log.d("update");
            updateDiary(diary);
        } else if (!diary.getDiaryTxt().isEmpty() // There is text
                || internalStorageManager.isDiaryFileExists(diary.getBackupId())) { // Or there is picture.
            // If a new diary should be saved, then add a new record to the database.
            addDiary(diary);
            // Add point by first edit.
            VirtualCurrencyUtil.getPointByFirstEdit();
            Log.d("add");
        }
    }

    /**
     * Without a backupId or date the view is told to drop the diary and nothing is inserted.
     * Otherwise the category follows the stored file: PICTURE when a file exists unless the diary
     * already holds a media category such as VIDEO, and NO_FILE when there is none.
     */
    private void addDiary(Diary newDiary) {
        if (!canSaveDiary(newDiary)) {
            baseEditDiaryView.destroyTargetDiary();
        } else {
            if (internalStorageManager.isDiaryFileExists(newDiary.getBackupId())) {
                // A video keeps its own category.
                if (!newDiary.getCategory().isMediaFile()) {
                    newDiary.setCategory(Diary.Category.PICTURE);
                }
                newDiary.setExt(getFileExt(newDiary.getBackupId()));
            } else {
                newDiary.setCategory(Diary.Category.NO_FILE);
            }
            // One Date instance, so created and updated are equal on insert.
            Date now = new Date();
            newDiary.setCreated(now);
            newDiary.setUpdated(now);
            newDiary.setDeviceId(DeviceManager.DEVICE_ID);
            diaryBizLogic.insert(newDiary);
            setIsHavingUpdate(true);
        }
    }

    private void updateDiary(Diary newDiary) {
        // Runs before the canSaveDiary check, so the thumbnail is deleted even when the update is
        // then skipped.
        internalStorageManager.deleteDiaryThumbnailFile(newDiary.getBackupId());

        if (canSaveDiary(newDiary)) {
            // Category is only raised to PICTURE here (a video keeps its own); an update never
            // lowers it to NO_FILE.
            if (internalStorageManager
                    .isDiaryFileExists(newDiary.getBackupId())) {
                if (!newDiary.getCategory().isMediaFile()) {
                    newDiary.setCategory(Diary.Category.PICTURE);
                }
                newDiary.setExt(getFileExt(newDiary.getBackupId()));
                // A file is present again, so any earlier file-deleted mark is cleared.
                newDiary.setFileDeleted(false);
            }
            newDiary.setUpdated(new Date());
            newDiary.setDeviceId(DeviceManager.DEVICE_ID);
            diaryBizLogic.update(newDiary);
            setIsHavingUpdate(true);
        }
    }

    /**
     * The extension of the stored file ("jpg" for a picture); the cloud backup sends the file of a
     * diary only when its ext is set.
     */
    private String getFileExt(String backupId) {
        // Takes the text after the last dot, e.g. "abc.jpg" gives "jpg"; a name with no dot gives
        // lastIndexOf -1 and so the whole name.
        String name = internalStorageManager.getDiaryFile(backupId).getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    protected void deleteDiary(Diary diary) {
        // A soft delete. The row is flagged, and deleteExt runs only for picture and video diaries.
        diaryBizLogic.updateDeletedFlag(diary.getBackupId(), true);
        if (diary.getCategory().isMediaFile()) {
            diaryBizLogic.deleteExt(diary);
        }
        setIsHavingUpdate(true);
    }

    /**
     * Soft-deletes each diary in turn; an empty list writes nothing and leaves isHavingUpdate as
     * it was.
     */
    public void deleteListDiaries(List<Diary> listDiaries) {
        for (Diary d : listDiaries)
            deleteDiary(d);
    }

    private boolean canSaveDiary(Diary diary) {
        // False for a null diary or a null or empty backupId or date.
        return !(diary == null || StringUtils.nullOrEmpty(diary.getBackupId()) || StringUtils.nullOrEmpty(diary
                .getDate()));
    }

    protected boolean isExistsDiary(String backupId) {
        return diaryBizLogic.existsDiary(backupId);
    }


    /**
     * Delegates the auto cloud backup to the view.
     */
    private void doAutoCloudBackup() {
        baseEditDiaryView.doAutoCloudBackup();
    }

    public boolean isListDiariesEmpty(List<Diary> listTargetDiary) {
        return listTargetDiary == null || listTargetDiary.isEmpty();
    }

    /**
     * The title is set on every diary even when the save is skipped. A bit test that is not above
     * zero means that flag is absent; e.g. changeConfigurations equal to CONFIG_ORIENTATION skips
     * the save because the activity is being recreated for the rotation.
     */
    public void saveDiary(List<Diary> listTargetDiary, String title,
                          int changeConfigurations) {
        synchronized (BaseEditDiaryPresenter.lock) {
            if (listTargetDiary != null && !listTargetDiary.isEmpty()) {
                baseEditDiaryView.setDiaryEdittorCursorPosition();
                for (int i = 0; i < listTargetDiary.size(); i++) {
                    Diary diary = listTargetDiary.get(i);
                    diary.setTitle(title);
                }

                // Skip saving while keyboard or orientation configuration changes
                if ((changeConfigurations & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) <= 0
                        && (changeConfigurations & ActivityInfo.CONFIG_KEYBOARD) <= 0
                        && (changeConfigurations & ActivityInfo.CONFIG_ORIENTATION) <= 0) {
                    for (Diary diary : listTargetDiary)
                        saveDiary(diary);
                }
            }
        }
        // Runs outside the lock and whether or not the save ran; the notification check follows in
        // every case.
        if (isHavingUpdate()) {
            doAutoCloudBackup();
        }
        showNotificationDialog();
    }

    /**
     * Shows the notification dialog with the total diary count and the count of picture diaries
     * between the two bounds; Calendar months are zero-based, so 11 is December, and day 0 rolls
     * back to the last day of the month before.
     */
    private void showNotificationDialog() {

        diaryBizLogic.countDiaries(DefaultDiaryFilter.INSTANCE);
        Calendar calStart = Calendar.getInstance();
        calStart.set(1900, 0, 0);
        Calendar calEnd = Calendar.getInstance();
        calEnd.set(2100, 11, 30);
        NotificationManager.showDialog(diaryBizLogic.countDiaries(DefaultDiaryFilter.INSTANCE),
                diaryBizLogic.countDiariesWithPicture(null, calStart.getTime(), calEnd.getTime()));

    }

    /**
     * The background half of the camera flow. If the head has no stored file, the photo goes under
     * the head's backupId; otherwise a new diary with a fresh backupId, the head's date, utc and
     * groupId, and groupOrder equal to the list size is appended. With two diaries, the new one
     * gets order 2.
     */
    public void saveDiaryAfterCapturedImage(final List<Diary> listTargetDiary, final File cameraFile) {
        new UpdatePhotoPreviewTask() {

            @Override
            protected MultiPicPagerDialog.PHOTO_EDIT_MODE doInBackground(Void... params) {
                synchronized (lock) {
                    if (!internalStorageManager.isDiaryFileExists(listTargetDiary.get(0).getBackupId())) {
                        if (
                                internalStorageManager
                                        .saveDiaryFile(Uri.fromFile(cameraFile),
                                                listTargetDiary.get(0).getBackupId())) {
                            listTargetDiary.get(0).setCategory(
                                    Diary.Category.PICTURE);
                            listTargetDiary.get(0).setFileDeleted(false);

                            // The rotation is passed the camera file, so it has to run before that
                            // file is deleted below.
                            BitmapUtil.rotateCapturedPictureIfNeed(
                                    internalStorageManager, listTargetDiary.get(0).getBackupId(), cameraFile);

                        }
                    } else {
                        String dateString = listTargetDiary.get(0).getDate();
                        Date date = listTargetDiary.get(0).getUtc();
                        Diary d = new Diary();
                        d.setDate(dateString);
                        d.setUtc(date);
                        d.setBackupId(MomentDiaryUtility.generateBackupID());
                        d.setGroupId(listTargetDiary.get(0).getGroupId());
                        if (
                                internalStorageManager
                                        .saveDiaryFile(Uri.fromFile(cameraFile), d.getBackupId())) {
                            d.setCategory(Diary.Category.PICTURE);
                            d.setFileDeleted(false);
                            d.setGroupOrder(listTargetDiary.size());

                            BitmapUtil.rotateCapturedPictureIfNeed(
                                    internalStorageManager, d.getBackupId(), cameraFile);

                        }
                        // Appended whether or not saveDiaryFile succeeded.
                        listTargetDiary.add(d);
                    }
                }
                // Deleted after the lock is released, whatever the outcome of the save.
                cameraFile.delete();
                return MultiPicPagerDialog.PHOTO_EDIT_MODE.ADD;
            }
        }.execute();
    }

    /**
     * Same rules as saveDiaryAfterCapturedImage, for a video from VideoRecordActivity: it fills the
     * head diary when the head has no file yet, else it becomes a new diary of the group. The
     * recorder's file is deleted afterwards when deleteVideoFile is true.
     */
    public void saveDiaryAfterTakenVideo(final List<Diary> listTargetDiary, final File videoFile,
                                         final boolean deleteVideoFile) {
        new UpdatePhotoPreviewTask() {

            @Override
            protected MultiPicPagerDialog.PHOTO_EDIT_MODE doInBackground(Void... params) {
                synchronized (lock) {
                    Diary head = listTargetDiary.get(0);
                    Diary d;
                    if (!internalStorageManager.isDiaryFileExists(head.getBackupId())) {
                        d = head;
                    } else {
                        d = new Diary();
                        d.setDate(head.getDate());
                        d.setUtc(head.getUtc());
                        d.setBackupId(MomentDiaryUtility.generateBackupID());
                        d.setGroupId(head.getGroupId());
                    }
                    // Saved with the mp4 extension so the stored name ends in the video type.
                    if (internalStorageManager.saveDiaryFile(Uri.fromFile(videoFile), d.getBackupId(), VIDEO_EXT)) {
                        d.setCategory(Diary.Category.VIDEO);
                        d.setExt(VIDEO_EXT);
                        d.setFileDeleted(false);
                        // Only a new diary is ordered and appended; when the save fails nothing is
                        // added to the list.
                        if (d != head) {
                            d.setGroupOrder(listTargetDiary.size());
                            listTargetDiary.add(d);
                        }
                    }
                }
                // The caller decides whether the recorder's file is kept.
                if (deleteVideoFile) {
                    videoFile.delete();
                }
                return MultiPicPagerDialog.PHOTO_EDIT_MODE.ADD;
            }
        }.execute();
    }

    /**
     * Same rules as saveDiaryAfterSelectedFromGallery, for videos picked in
     * MultiPicturesSelectActivity (URI strings).
     */
    public void saveVideoDiaryAfterSelectedFromGallery(final List<Diary> listTargetDiary,
                                                       final List<String> uriList) {
        saveSelectedFromGallery(listTargetDiary, uriList, true);
    }

    /**
     * When the head diary holds no picture or video, the first URI fills it in place and group order
     * restarts at 1. Otherwise order continues from the last diary, so with a last order of 3 and
     * two URIs, the new diaries get 4 and 5. The order only advances when the file is saved.
     */
    public void saveDiaryAfterSelectedFromGallery(final List<Diary> listTargetDiary,
                                                  final List<String> uriList) {
        saveSelectedFromGallery(listTargetDiary, uriList, false);
    }

    /**
     * Shared body of the two gallery methods; isVideo picks the video or picture save for every
     * URI.
     */
    private void saveSelectedFromGallery(final List<Diary> listTargetDiary,
                                         final List<String> uriList, final boolean isVideo) {

        new UpdatePhotoPreviewTask() {

            @Override
            protected MultiPicPagerDialog.PHOTO_EDIT_MODE doInBackground(Void... params) {
                synchronized (lock) {
                    String groupId = listTargetDiary.get(0).getGroupId();
                    int position = -1;
                    // Starts from the last diary's order so appended diaries continue the
                    // sequence.
                    int grpOrder = listTargetDiary.get(listTargetDiary.size() - 1).getGroupOrder();
                    // A head with no picture or video is filled by the first URI instead of
                    // gaining a sibling.
                    if (!listTargetDiary.get(0).getCategory().isMediaFile()) {
                        position = 0;
                    }
                    String dateString = listTargetDiary.get(0).getDate();
                    Date date = listTargetDiary.get(0).getUtc();
                    for (String str : uriList) {
                        Diary d = new Diary();
                        // Reusing the head and zeroing grpOrder makes the pre-increment below give
                        // it order 1.
                        if (position == 0) {
                            grpOrder = 0;
                            d = listTargetDiary.get(0);
                        } else {
                            d.setBackupId(MomentDiaryUtility.generateBackupID());
                        }
                        d.setDate(dateString);
                        d.setUtc(date);
                        d.setGroupId(groupId);
                        Uri pictUri = Uri.parse(str);

                        // When the save fails, neither branch runs: category and order stay unset,
                        // but the diary is still placed in the list below.
                        if (isVideo && internalStorageManager.saveDiaryFile(pictUri, d.getBackupId(), VIDEO_EXT)) {
                            d.setCategory(Diary.Category.VIDEO);
                            d.setExt(VIDEO_EXT);
                            d.setFileDeleted(false);
                            d.setGroupOrder(++grpOrder);
                        } else if (!isVideo && internalStorageManager.saveDiaryFile(pictUri, d.getBackupId())) {

                            // The rotation gets the path from getRealPathFromURI, which is null
                            // when the provider has no DATA value.
                            BitmapUtil.rotateCapturedPictureIfNeed(
                                    internalStorageManager, d.getBackupId(), getRealPathFromURI(App.getContext(), pictUri));

                            d.setCategory(Diary.Category.PICTURE);
                            d.setFileDeleted(false);
                            d.setGroupOrder(++grpOrder);
                        }
                        // After the head is filled, position becomes 1 so later URIs are appended.
                        if (position == 0) {
                            listTargetDiary.set(0, d);
                            position++;
                        } else {
                            listTargetDiary.add(d);
                        }
                    }
                }
                return MultiPicPagerDialog.PHOTO_EDIT_MODE.ADD;
            }
        }.execute();
    }


    /**
     * Returns the DATA column of the first row, or null when there is no cursor, column or row. The
     * cursor is closed in every case.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * imageCount stays -1 unless the head has a stored file; then it is the stored picture count
     * plus the picture URIs in this list. The dialog needs non-null head text and either a
     * positive imageCount or non-empty text; e.g. 10 stored diaries and a list of 2 pass 12 as the
     * diary count.
     */
    public void checkNotificationDialog(List<Diary> listTargetDiary) {
        if (listTargetDiary != null && !listTargetDiary.isEmpty()) {
            int imageCount = -1;
            List<String> imageListDiary = internalStorageManager.getListPicUri(listTargetDiary);
            int noOfImg = 0;
            if (imageListDiary != null) {
                noOfImg = imageListDiary.size();
            }
            if (internalStorageManager
                    .isDiaryFileExists(listTargetDiary.get(0).getBackupId())) {
                final Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.set(1900, 0, 0);
                final Calendar calendarTo = Calendar.getInstance();
                calendarTo.set(2100, 0, 0);
                imageCount = diaryBizLogic.countDiariesWithPicture(null, calendarFrom.getTime(),
                        calendarTo.getTime()) + noOfImg;
            }
            final int diaryCount = diaryBizLogic.countDiaries(DefaultDiaryFilter.INSTANCE);
            if (listTargetDiary.get(0).getDiaryTxt() != null
                    && ((imageCount > 0)
                    || (!listTargetDiary.get(0).getDiaryTxt().isEmpty()))) {
                NotificationManager
                        .showDialog(listTargetDiary.size() + diaryCount, imageCount);
            }
        }
    }


    /**
     * "$add" gives the add layout without a grid; "$recent" lists up to 30 recent stickers, and
     * any other name lists that group's stickers.
     */
    public View getStickerMainView(Context context, String groupName, String bodyString) {

        SickerTabArrayAdapter tagStampArrayAdapter;

        // レイアウトを適用する
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tagStampView;

        // 追加タブの場合
        if (groupName.equals("$add")) {

            // タグスタンプ追加画面を表示する
            tagStampView = inflater.inflate(R.layout.tag_stamp_add, null);
        } else {
            // それ以外の場合

            // スタンプ選び画面を表示する
            tagStampView = inflater.inflate(R.layout.tag_stamp_list, null);

            // スタンプグリッドを選択する
            final GridView tagStampGrid = (GridView) tagStampView
                    .findViewById(R.id.tag_sticker_grid_view);
            // 最近使ったスタンプかどうかを判定する
            List<Sticker> stickers;
            if (groupName.equals("$recent")) {
                stickers = tagStickerBizLogic.findRecentStickers(30);
            } else {
                stickers = tagStickerBizLogic.findItems(groupName);
            }
            tagStampArrayAdapter = new SickerTabArrayAdapter(context,
                    tagStampGrid.getId(), stickers);
            // グリッドに貼り付ける
            tagStampGrid.setAdapter(tagStampArrayAdapter);

            tagStampGrid
                    .setOnItemClickListener((parent, v, position, id) -> {
                        // Expects each grid item's tag to be its Sticker.
                        Sticker sticker = (Sticker) v.getTag();
                        String stickerTagName = sticker.getTagName();
                        //remove current sticker
                        String removeCurrentSticker = removeCurrentSticker(bodyString);
                        //update tag to diary
                        baseEditDiaryView.setEditorText(removeCurrentSticker);
                        //update tag to database
                        updateAddedTagToDatabase(stickerTagName);
                        //add tag
                        baseEditDiaryView.appendTagToDiary(stickerTagName);
                        baseEditDiaryView.setSticker(tagStickerBizLogic.getStickerDrawable(sticker));
                        baseEditDiaryView.hideStickerFrame();
                        baseEditDiaryView.setIsHaveSticker(true);
                        baseEditDiaryView.updatePhotoContainer();
                    });
        }
        return tagStampView;

    }

    /**
     * Returns bodyString unchanged when it holds no sticker tag. The tag gets a leading '#' if it
     * lacks one, then its first match with an optional space on each side becomes one space and
     * the result is trimmed; e.g. "hello #cat world" gives "hello world".
     */
    private String removeCurrentSticker(String bodyString) {
        String removeCurrentSticker;
        String tagStickerName = findStickerTag(bodyString);
        // Remove current sticker
        if (tagStickerName != null) {
            if (tagStickerName.charAt(0) != '#') {
                tagStickerName = "#"
                        + tagStickerName;
            }

            final Pattern pattern = Pattern.compile(" ?"
                    + tagStickerName + " ?");
            removeCurrentSticker = pattern.matcher(
                    bodyString).replaceFirst(" ");
            removeCurrentSticker = removeCurrentSticker
                    .trim();
            bodyString = removeCurrentSticker;
        }
        return bodyString;
    }

    public String findStickerTag(String bodyText) {
        return tagStickerBizLogic.findStickerTag(bodyText);
    }

    /**
     * Records the tag in the tag cache and updates the sticker's last-used state for that tag
     * name.
     */
    public void updateAddedTagToDatabase(String tag) {
        tagBizLogic.addTagNameToCache(tag, true);
        tagStickerBizLogic.updateLastUsedByTagName(tag);
    }

    public List<String> getAllCachedTagNames() {
        return tagBizLogic.getAllCachedTagNames(20);
    }

    public Drawable getStickerDrawable(String tagStickerName) {
        Sticker sticker = tagStickerBizLogic.findItem(tagStickerName);
        Drawable d = tagStickerBizLogic.getStickerDrawable(sticker);
        return d;
    }

    /**
     * Base of the media tasks. onPreExecute and onPostExecute run on the main thread, so the view
     * is marked loading and shown as having a photo before the file work starts, and its counts,
     * photos and photo dialog are refreshed with the returned mode afterwards.
     */
    abstract class UpdatePhotoPreviewTask extends AsyncTask<Void, Void, MultiPicPagerDialog.PHOTO_EDIT_MODE> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            baseEditDiaryView.setIsLoadingFinish(false);
            baseEditDiaryView.setIsHavePhoto(true);
            baseEditDiaryView.updatePhotoContainer();
            baseEditDiaryView.showLoadingBar();
        }

        @Override
        protected void onPostExecute(MultiPicPagerDialog.PHOTO_EDIT_MODE mode) {
            super.onPostExecute(mode);
            baseEditDiaryView.setIsLoadingFinish(true);
            baseEditDiaryView.hideLoadingBar();
            baseEditDiaryView.updatePhotosCount();
            baseEditDiaryView.updatePhotosView();
            baseEditDiaryView.updatePhotoDialog(mode);
        }
    }

    public List<Diary> findDiariesByGroupId(String groupId) {
        return diaryBizLogic.findDiariesByGroupId(groupId);
    }

    /**
     * Builds bitmaps for the first two diaries whose category is a picture; videos are not
     * counted. The second call is passed the first bitmap, and a third picture ends the loop. With
     * categories NO_FILE, PICTURE, VIDEO, PICTURE, the slots come from indices 1 and 3.
     */
    public Bitmap[] getBitmapsForPreviewPhotos(Context context, List<Diary> listTargetDiary) {
        Bitmap[] bitmaps = {null, null};
        if (!isListDiariesEmpty(listTargetDiary)) {
            int imgCount = 0;
            for (int index = 0; index < listTargetDiary.size(); index++) {
                Diary d = listTargetDiary.get(index);
                boolean hasPic = d.getCategory().isPicture();
                if (hasPic) {
                    imgCount++;
                    String backupId = d.getBackupId();
                    if (imgCount == 1) {
                        bitmaps[0] = BitmapUtil.initImage(context, internalStorageManager, hasPic, backupId, null);
                    } else if (imgCount == 2) {
                        bitmaps[1] = BitmapUtil.initImage(context, internalStorageManager, hasPic, backupId, bitmaps[0]);
                    } else if (imgCount > 2) {
                        return bitmaps;
                    }
                }
            }
        }
        return bitmaps;
    }

    public List<String> getListPicUri(List<Diary> listTargetDiary){
        return internalStorageManager.getListPicUri(listTargetDiary);
    }

    /**
     * File URIs of the diaries that hold a picture or video on this device, in list order.
     */
    public List<Uri> getListMediaUri(List<Diary> listTargetDiary) {
        List<Uri> list = new ArrayList<>();
        for (Diary d : listTargetDiary) {
            if (d.getCategory().isMediaFile() && internalStorageManager.isDiaryFileExists(d.getBackupId())) {
                list.add(Uri.fromFile(internalStorageManager.getDiaryFile(d.getBackupId())));
            }
        }
        return list;
    }

    /**
     * Thumbnail URIs of at most the first two picture or video diaries (a video shows one of its
     * frames). Any slot without one stays null.
     */
    public String[] getPreviewImages(List<Diary> listTargetDiary) {
        String[] previews = {null, null};
        if (!isListDiariesEmpty(listTargetDiary)) {
            int count = 0;
            for (Diary d : listTargetDiary) {
                if (d.getCategory().isMediaFile() && internalStorageManager.isDiaryFileExists(d.getBackupId())) {
                    // Breaking when count reaches the array length keeps count++ from passing
                    // index 1.
                    previews[count++] = internalStorageManager.getThumbnailFileUri(d.getBackupId());
                    if (count == previews.length) {
                        break;
                    }
                }
            }
        }
        return previews;
    }

    /**
     * Reads the previews in the background under the lock, so it cannot interleave with a media
     * task that is writing files, then shows them on the main thread.
     */
    public void updatePhotosPreviews(final Context context, final List<Diary> listTargetDiary) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                baseEditDiaryView.showLoadingBar();
            }

            @Override
            protected String[] doInBackground(Void... urls) {
                synchronized (lock) {
                    return getPreviewImages(listTargetDiary);
                }
            }

            @Override
            protected void onPostExecute(String[] previews) {
                super.onPostExecute(previews);
                baseEditDiaryView.hideLoadingBar();
                // The has-photo flag is only ever set to true here, never cleared, and only when
                // there is at least one preview.
                for (String preview : previews) {
                    if (preview != null) {
                        baseEditDiaryView.setIsHavePhoto(true);
                        baseEditDiaryView.updatePhotoContainer();
                        break;
                    }
                }
                // Called even when both slots are null.
                baseEditDiaryView.showPreviewPictures(previews);
            }
        }.execute();


    }


    public boolean isHavingUpdate() {
        return isHavingUpdate;
    }

    public void setIsHavingUpdate(boolean isHavingUpdate) {
        this.isHavingUpdate = isHavingUpdate;
    }
}
