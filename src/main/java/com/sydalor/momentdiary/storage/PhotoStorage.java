package com.sydalor.momentdiary.storage;

import android.content.Context;

import com.sydalor.momentdiary.App;

import java.io.File;

/**
 * The older screens' picture storage: name + ext is the file in InternalStorageManager's diary
 * folder (a picture of diary X is X.jpg there).
 */
public class PhotoStorage {

    private static final String DIARY_DIR = "diary";

    private PhotoStorage() {
    }

    public static void init(Context context) {
    }

    private static File getDir() {
        File dir = new File(App.getContext().getFilesDir(), DIARY_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFile(String name, String ext) {
        return new File(getDir(), name + ext);
    }

    public static boolean isReadable() {
        return getDir().canRead();
    }
}
