/*
 * Writes stamp image bytes to files and hands them out. createTempFile stores a copy for sending
 * in the app's private temp folder, getUri and grantUriPermission turn it into a content URI
 * another app may read, and reset removes those copies. saveImage instead writes into a Pictures
 * subfolder named after the app and asks the media scanner to index the new file. One instance per
 * process is kept, built on the application context, so the stored context is not tied to any
 * caller's lifetime.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.zenvovan.keyboard.sdk.model.ImageData;
import com.zenvovan.keyboard.sdk.util.PackageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * スタンプ画像のファイル. Files to send go to the app's files/temp folder, which the app's
 * FileProvider shares (res/xml/file_paths.xml), named stamp_*; saved stamps go to the public
 * Pictures folder.
 */
public class StampSession {
    /**
     * Folder name under getFilesDir(); createTempFile and reset must agree on it or reset stops
     * finding the files.
     */
    private static final String TEMP_DIR = "temp";
    /**
     * Every file name written here starts with this prefix, which is how reset tells its own files
     * from others in the folder.
     */
    private static final String PREFIX = "stamp_";

    private static StampSession instance;

    private final Context context;

    private StampSession(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on the first call; later calls ignore the context they pass in.
     */
    public static StampSession getInstance(Context context) {
        if (instance == null) {
            instance = new StampSession(context.getApplicationContext());
        }
        return instance;
    }

    public static StampSession from(Context context) {
        return getInstance(context);
    }

    /**
     * Deletes the files made for sending; other files of the folder stay.
     */
    public void reset() {
        File[] files = new File(context.getFilesDir(), TEMP_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(PREFIX)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Null when the file cannot be written.
     */
    public File createTempFile(Stamp stamp, ImageData data) {
        File dir = new File(context.getFilesDir(), TEMP_DIR);
        // The mkdirs result is not checked; if the folder cannot be made, the write fails and the
        // method returns null.
        dir.mkdirs();
        return write(new File(dir, fileName(stamp, data)), data);
    }

    /**
     * Throws SecurityException without the storage permission; null when the file cannot be
     * written.
     */
    public File saveImage(Stamp stamp, ImageData data) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("WRITE_EXTERNAL_STORAGE is not granted");
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PackageUtil.sharedInstance(context).getApplicationName());
        dir.mkdirs();
        // The millisecond time prefix keeps repeated saves of the same stamp from overwriting one
        // another, unlike createTempFile, where the same stamp and format always give the same
        // name.
        File file = write(new File(dir, System.currentTimeMillis() + "_" + fileName(stamp, data)), data);
        if (file != null) {
            // The scan lets the new picture appear to other apps reading the media store, using
            // the MIME type of the detected format.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                    new String[]{data.getFormat().getMimeType()}, null);
        }
        return file;
    }

    public Uri getUri(File file) {
        return FileProvider.getUriForFile(context, PackageUtil.sharedInstance(context).getFileProviderAuthorities(), file);
    }

    public void grantUriPermission(File file, String packageName, Uri uri) {
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Makes the file readable by the app it is shared with.
     */
    public void prepareFile(File file) {
        file.setReadable(true, false);
    }

    private static String fileName(Stamp stamp, ImageData data) {
        // Any id character other than ASCII letters, digits, '_' and '-' becomes '_', so an id
        // "a/b c" gives "stamp_a_b_c" followed by the format's extension.
        return PREFIX + stamp.getId().replaceAll("[^A-Za-z0-9_-]", "_") + data.getFormat().getExtension();
    }

    private static File write(File file, ImageData data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data.getData());
            } finally {
                // Closing in finally releases the stream even when write throws; that IOException
                // still reaches the catch below.
                out.close();
            }
            return file;
        } catch (IOException e) {
            StampLogger.log("スタンプ画像の書き込み失敗: " + e.getMessage());
            // Failure is logged and reported as null instead of thrown, which is the contract both
            // createTempFile and saveImage pass on.
            return null;
        }
    }
}
