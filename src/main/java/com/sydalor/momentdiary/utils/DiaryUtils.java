package com.sydalor.momentdiary.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.activities.edit_diary_activity.EditActivity;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The diary actions of the list and calendar context menus.
 */
public final class DiaryUtils {

    private DiaryUtils() {
    }

    /**
     * Opens the edit screen for the diary's group.
     */
    public static void editDiary(Context context, Diary diary) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("id", diary.getGroupId());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shares the diary's text and, when it has one on this device, its picture or video.
     */
    public static void shareDiary(Context context, Diary diary, InternalStorageManager internalStorageManager) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, diary.getDiaryTxt());
        File file = internalStorageManager.getDiaryFile(diary.getBackupId());
        if (diary.getCategory().isMediaFile() && file.exists()) {
            intent.setType(diary.getCategory().isVideo() ? "video/*" : "image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, internalStorageManager.getUriForFile(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(e);
        }
    }

    /**
     * Deletes the diaries: each row is flagged deleted (so the deletion is synced), and its files
     * are removed.
     */
    public static void deleteDiary(List<Diary> diaries, InternalStorageManager internalStorageManager,
                                   DiaryBizLogic diaryBizLogic) {
        for (Diary diary : diaries) {
            diaryBizLogic.updateDeletedFlag(diary.getBackupId(), true);
            if (diary.getCategory().isMediaFile()) {
                diaryBizLogic.deleteExt(diary);
            }
            internalStorageManager.deleteDiaryAssociatedFile(diary.getBackupId());
        }
    }

    public static void deleteDiary(List<Diary> diaries) {
        deleteDiary(diaries, Injection.getBean(InternalStorageManager.class), DiaryBizLogic.getInstance());
    }

    /**
     * Takes the first occurrence of the tag ("#name") out of the diary's text, with one space on
     * each side ("a #x b" becomes "a b"), and saves the diary.
     */
    public static void deleteTag(CharSequence tag, Diary diary) {
        String tagText = tag.toString();
        if (!tagText.startsWith("#")) {
            tagText = "#" + tagText;
        }
        Pattern pattern = Pattern.compile(" ?" + Pattern.quote(tagText) + "(?=[ \u3000\n]|$) ?");
        String text = pattern.matcher(diary.getDiaryTxt()).replaceFirst(" ").trim();
        diary.setTitle(text);
        diary.setUpdated(new Date());
        diary.setDeviceId(DeviceManager.DEVICE_ID);
        DiaryBizLogic.getInstance().update(diary);
    }
}
