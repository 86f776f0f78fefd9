package com.sydalor.momentdiary.imageviewer;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.io.File;
import java.io.Serializable;

public class DiaryImage implements Serializable, Parcelable {
    private static final long serialVersionUID = -44860441003370301L;

    public static final Parcelable.Creator<DiaryImage> CREATOR = new Creator<DiaryImage>() {
        @Override
        public DiaryImage[] newArray(int size) {
            return new DiaryImage[size];
        }

        @Override
        public DiaryImage createFromParcel(final Parcel in) {
            DiaryImage diaryImage = new DiaryImage();
            diaryImage.setBackupId(in.readString());
            return diaryImage;
        }
    };

    private static final String PROTOCOL = "file://";
    /**
     * Fetched from Injection whenever an instance is built, including inside createFromParcel.
     */
    private InternalStorageManager internalStorageManager = Injection.getBean(InternalStorageManager.class);
    private File file;
    private String backupId = "";
    private String uri = "";
    private String groupId = "";

    public final String getBackupId() {
        return backupId;
    }

    public final void setBackupId(final String backupId) {
        this.backupId = backupId;
        this.file = internalStorageManager.getDiaryFile(backupId);
        this.uri = PROTOCOL + file.getAbsolutePath();
    }

    public final String getGroupId() {
        return groupId;
    }

    public final void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public final String getUri() {
        return uri;
    }

    public final File getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(backupId);
    }
}
