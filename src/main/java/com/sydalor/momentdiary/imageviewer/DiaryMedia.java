package com.sydalor.momentdiary.imageviewer;

import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.io.File;
import java.io.Serializable;

/**
 * A picture or video attached to a diary, as DiaryImage is for pictures: the diary's backupId and
 * groupId, the file's extension and the diary's category (which tells a picture from a video).
 */
public class DiaryMedia implements Serializable {
    private static final long serialVersionUID = 2967403127713150641L;

    private static final String PROTOCOL = "file://";

    private String backupId = "";
    private String groupId = "";
    private String ext;
    private Diary.Category category = Diary.Category.NO_FILE;

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Diary.Category getCategory() {
        return category;
    }

    public void setCategory(Diary.Category category) {
        this.category = category;
    }

    public boolean isVideo() {
        return category.isVideo();
    }

    /**
     * The original file in the app's storage.
     */
    public File getFile() {
        return Injection.getBean(InternalStorageManager.class).getDiaryFile(backupId);
    }

    public String getUri() {
        return PROTOCOL + getFile().getAbsolutePath();
    }
}
