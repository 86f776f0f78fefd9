/*
 * Declares what the edit-diary screen must provide to BaseEditDiaryPresenter: setters for its
 * photo, sticker and loading state, refresh calls for dates, tags and photos, and actions such as
 * deleting or adding media. The presenter calls these from its own methods and from the
 * main-thread callbacks of its background tasks, so implementations must accept being called when
 * those tasks finish.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;

import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;

import java.util.Calendar;

public interface BaseEditDiaryView {

    void updateDateButton();

    void updateTimeButton();

    void updateDiaryDateByNewCalendar();

    void updateCalendar(String calendarString);

    void updateCalendar(Calendar calendar);

    Context getContext();

    void setEditorText(String tagName);

    void showStickerFrame();

    void updateAddedTagToDatabase(String stickerTagName);

    void updateTags(AutoCompleteTextView diaryTitleTxtView);

    void appendTagToDiary(String stickerName);

    void hideStickerFrame();

    void setIsHaveSticker(boolean isHaveSticker);

    void updatePhotoContainer();

    void setSticker(Drawable stickerDrawable);

    void setDiaryEdittorCursorPosition();

    void setIsLoadingFinish(boolean isLoadingFinish);

    void showLoadingBar();

    void hideLoadingBar();

    void updatePhotosCount();

    void updatePhotoDialog(MultiPicPagerDialog.PHOTO_EDIT_MODE mode);

    /**
     * Called when a new diary lacks a backupId or date and cannot be inserted.
     */
    void destroyTargetDiary();

    boolean isLoadingPhotoFinish();

    boolean isHavePhoto();

    void setIsHavePhoto(boolean isHavePhoto);

    boolean isHaveSticker();

    /**
     * Index 0 is the main preview and index 1 the one behind it; either may be null.
     */
    void showPreviewPictures(String[] previewImages);

    void updatePhotosView();

    void addPictureFromCamera();

    void setEnableViewClick(boolean enable);

    void onBaseEditDiaryConfirmDelete();

    void addPictFromFile();

    void addMovieFromCamera();

    void addMovieFromFile();

    /**
     * Called by the presenter after a list save that recorded a change.
     */
    void doAutoCloudBackup();
}
