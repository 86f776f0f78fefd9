package com.sydalor.momentdiary.storage;

import android.content.Context;
import android.os.Environment;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files on the shared (external) storage: scratch files other apps write or read (camera output,
 * files handed to another app) and exported pictures in the public Pictures folder.
 */
@Singleton
public class ExternalStorageManager {

    private static final String PUBLIC_DIR = "MomentDiary";
    private static final String TEMP_DIR = "temp";

    private static int fileCounter = 0;

    private Context getContext() {
        return App.getContext();
    }

    public boolean canWriteStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean canReadStorage() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private File getTempDir() {
        File base = getContext().getExternalCacheDir();
        if (base == null) {
            base = getContext().getCacheDir();
        }
        File dir = new File(base, TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The one scratch file the camera writes its picture to.
     */
    public File getTempFile() {
        return new File(getTempDir(), "temp.jpg");
    }

    /**
     * A new scratch file with the extension (given without its dot), one per call.
     */
    public File getTempFile(String ext) {
        return new File(getTempDir(), uniqueName() + "." + ext);
    }

    /**
     * A new file in the public Pictures folder; ext is given with its dot, e.g. ".jpg".
     */
    public File getPublicDirectoryFile(String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PUBLIC_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, uniqueName() + ext);
    }

    /**
     * Copies the diary's original to dest.
     */
    public void copyDiaryPictureToExternalStorage(String backupId, File dest) throws IOException {
        File original = Injection.getBean(InternalStorageManager.class).getDiaryFile(backupId);
        FileUtils.copyFile(original, dest);
    }

    private static synchronized String uniqueName() {
        fileCounter++;
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "_" + fileCounter;
    }
}
