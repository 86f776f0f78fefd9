package com.sydalor.momentdiary.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Diary files in the app's files dir: the original of diary X is diary/X.ext (ext "jpg" for
 * pictures), its thumbnail thumbnail/X.jpg. Files are shared through the FileProvider whose
 * authority is the package name + ".fileprovider" (res/xml/file_paths.xml).
 */
@Singleton
public class InternalStorageManager {

    public static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    private static final String DIARY_DIR = "diary";
    private static final String THUMBNAIL_DIR = "thumbnail";
    private static final String TEMP_DIR = "temp";
    private static final String PICTURE_EXT = "jpg";
    private static final String PROTOCOL = "file://";
    /**
     * The thumbnail's shorter side, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 320;

    private Context getContext() {
        return App.getContext();
    }

    private File getDir(String name) {
        File dir = new File(getContext().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The original file of the diary: X.jpg when it exists, else the stored X.ext of another
     * extension, else X.jpg (where a picture is to be saved).
     */
    public File getDiaryFile(final String backupId) {
        File dir = getDir(DIARY_DIR);
        File picture = new File(dir, backupId + "." + PICTURE_EXT);
        if (picture.exists()) {
            return picture;
        }
        File[] others = dir.listFiles((d, name) -> name.startsWith(backupId + "."));
        if (others != null && others.length > 0) {
            return others[0];
        }
        return picture;
    }

    public File getDiaryThumbnailFile(String backupId) {
        return new File(getDir(THUMBNAIL_DIR), backupId + "." + PICTURE_EXT);
    }

    public boolean isDiaryFileExists(String backupId) {
        return getDiaryFile(backupId).exists();
    }

    /**
     * "file://" URI of the original, or null when the original is not on this device.
     */
    public String getOriginFileUri(String backupId) {
        File file = getDiaryFile(backupId);
        return file.exists() ? PROTOCOL + file.getAbsolutePath() : null;
    }

    /**
     * "file://" URI of the thumbnail, which is made from the original when missing. The URI is
     * returned even when neither exists.
     */
    public String getThumbnailFileUri(String backupId) {
        File thumbnail = getDiaryThumbnailFile(backupId);
        if (!thumbnail.exists()) {
            createThumbnailFile(backupId);
        }
        return PROTOCOL + thumbnail.getAbsolutePath();
    }

    /**
     * The thumbnail as a Bitmap (made when missing), or null when there is no original.
     */
    public Bitmap getDiaryThumbnailImage(String backupId) {
        File thumbnail = getDiaryThumbnailFile(backupId);
        if (!thumbnail.exists() && !createThumbnailFile(backupId)) {
            return null;
        }
        return BitmapFactory.decodeFile(thumbnail.getAbsolutePath());
    }

    /**
     * Original URIs of the diaries whose file is on this device, in list order.
     */
    public List<String> getListPicUri(List<Diary> diaries) {
        List<String> list = new ArrayList<>();
        for (Diary diary : diaries) {
            String uri = getOriginFileUri(diary.getBackupId());
            if (uri != null) {
                list.add(uri);
            }
        }
        return list;
    }

    /**
     * Thumbnail URIs of the same diaries as getListPicUri, in the same order.
     */
    public List<String> getListThumbnailPicUri(List<Diary> diaries) {
        List<String> list = new ArrayList<>();
        for (Diary diary : diaries) {
            if (isDiaryFileExists(diary.getBackupId())) {
                list.add(getThumbnailFileUri(diary.getBackupId()));
            }
        }
        return list;
    }

    /**
     * Copies a picture (file:// or content:// URI, or a bare path) in as the diary's jpg.
     */
    public boolean saveDiaryFile(Uri uri, String backupId) {
        return saveDiaryFile(uri, backupId, PICTURE_EXT);
    }

    /**
     * Copies the file in as backupId.ext, replacing any earlier original and its thumbnail.
     * Returns false when the copy fails.
     */
    public boolean saveDiaryFile(Uri uri, String backupId, String ext) {
        File dest = new File(getDir(DIARY_DIR), backupId + "." + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = getContext().getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Log.e(e);
            dest.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        File[] others = getDir(DIARY_DIR).listFiles((d, name) -> name.startsWith(backupId + ".")
                && !name.equals(dest.getName()));
        if (others != null) {
            for (File other : others) {
                other.delete();
            }
        }
        deleteDiaryThumbnailFile(backupId);
        return true;
    }

    /**
     * Deletes the original (whatever its extension) and the thumbnail.
     */
    public void deleteDiaryAssociatedFile(final String backupId) {
        File[] files = getDir(DIARY_DIR).listFiles((d, name) -> name.startsWith(backupId + "."));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        deleteDiaryThumbnailFile(backupId);
    }

    public void deleteDiaryThumbnailFile(String backupId) {
        File thumbnail = getDiaryThumbnailFile(backupId);
        if (thumbnail.exists()) {
            thumbnail.delete();
        }
    }

    /**
     * Writes the thumbnail from the original: a picture scaled down and turned upright by its
     * EXIF orientation, or a frame of a video. Returns false when there is no original or it
     * cannot be read.
     */
    public boolean createThumbnailFile(String backupId) {
        File original = getDiaryFile(backupId);
        if (!original.exists()) {
            return false;
        }
        String path = original.getAbsolutePath();
        Bitmap bitmap = decodePicture(path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(getDiaryThumbnailFile(backupId));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            Log.e(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private Bitmap decodePicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (shorter / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Log.e(e);
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.min(bitmap.getWidth(), bitmap.getHeight()));
        if (degrees == 0 && scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A content:// URI other apps may read (with FLAG_GRANT_READ_URI_PERMISSION) for a file under
     * the paths of res/xml/file_paths.xml.
     */
    public Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(getContext(),
                getContext().getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, file);
    }

    /**
     * A scratch file inside the app (the video recorder writes to it before the video is saved).
     */
    public File getTempFile() {
        return new File(getDir(TEMP_DIR), "temp.mp4");
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(e);
            }
        }
    }
}
