package com.sydalor.momentdiary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.sydalor.momentdiary.storage.InternalStorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers. A diary picture keeps its pixels as taken; which way is up is kept in its EXIF
 * orientation tag. Rotating a picture changes only that tag. Thumbnails are drawn upright, so they
 * are made again whenever the orientation changes.
 */
public final class BitmapUtil {

    /** Longest side of an edit-screen preview, in pixels. */
    private static final int PREVIEW_SIZE = 640;

    private BitmapUtil() {
    }

    /**
     * The EXIF orientation of the file (ExifInterface.ORIENTATION_*), or 0 when it has none or
     * cannot be read.
     */
    public static int getOrientation(File file) {
        if (file == null || !file.exists()) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            Log.e(e);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Writes the EXIF orientation into the file. Returns false when the file cannot carry EXIF
     * (not a JPEG) or cannot be written.
     */
    public static boolean setOrientation(File file, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(e);
            return false;
        }
    }

    /**
     * Turns the diary picture a quarter to the right (clockwise) or left, and makes its thumbnail
     * again. A picture that cannot carry EXIF is turned by rewriting its pixels.
     */
    public static void rotatePicture(InternalStorageManager internalStorageManager, String backupId,
                                     boolean clockwise) {
        File file = internalStorageManager.getDiaryFile(backupId);
        int degrees = (toDegrees(getOrientation(file)) + (clockwise ? 90 : 270)) % 360;
        if (!setOrientation(file, toOrientation(degrees))) {
            rewriteRotated(file, clockwise ? 90 : 270);
        }
        generateThumbnail(internalStorageManager, backupId);
    }

    /**
     * After a picture was copied into the diary storage: when the copy lost the EXIF orientation of
     * its source (camera file or gallery file), the orientation is written into the copy. The
     * thumbnail is made when it is missing or the orientation changed.
     */
    public static void rotateCapturedPictureIfNeed(InternalStorageManager internalStorageManager, String backupId,
                                                   File source) {
        File file = internalStorageManager.getDiaryFile(backupId);
        boolean changed = false;
        int sourceOrientation = getOrientation(source);
        if (getOrientation(file) == ExifInterface.ORIENTATION_UNDEFINED
                && sourceOrientation != ExifInterface.ORIENTATION_UNDEFINED
                && sourceOrientation != ExifInterface.ORIENTATION_NORMAL) {
            if (!setOrientation(file, sourceOrientation)) {
                rewriteRotated(file, toDegrees(sourceOrientation));
            }
            changed = true;
        }
        if (changed || !internalStorageManager.getDiaryThumbnailFile(backupId).exists()) {
            generateThumbnail(internalStorageManager, backupId);
        }
    }

    /**
     * Same as the File form; sourcePath may be null (source unknown).
     */
    public static void rotateCapturedPictureIfNeed(InternalStorageManager internalStorageManager, String backupId,
                                                   String sourcePath) {
        rotateCapturedPictureIfNeed(internalStorageManager, backupId, sourcePath == null ? null : new File(sourcePath));
    }

    /**
     * Makes the upright thumbnail of a diary picture again from the picture file. Returns false
     * when the picture cannot be read.
     */
    public static boolean generateThumbnail(InternalStorageManager internalStorageManager, String backupId) {
        internalStorageManager.deleteDiaryThumbnailFile(backupId);
        return internalStorageManager.createThumbnailFile(backupId);
    }

    /**
     * The upright preview of a diary picture for the edit screen, or null when the diary has no
     * picture or it cannot be decoded. When base is given (the first preview), the result has
     * base's size, so the second picture lies exactly behind the first.
     */
    public static Bitmap initImage(Context context, InternalStorageManager internalStorageManager, boolean hasPic,
                                   String backupId, Bitmap base) {
        if (!hasPic) {
            return null;
        }
        Bitmap bitmap = decodeUpright(internalStorageManager.getDiaryFile(backupId), PREVIEW_SIZE);
        if (bitmap == null || base == null
                || (bitmap.getWidth() == base.getWidth() && bitmap.getHeight() == base.getHeight())) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, base.getWidth(), base.getHeight(), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Decodes the file, subsampled so its longest side is about maxSize (never below it), scaled to
     * at most maxSize and turned as its EXIF orientation says.
     */
    private static Bitmap decodeUpright(File file, int maxSize) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        float scale = Math.min(1f, maxSize / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
        matrix.postScale(scale, scale);
        int degrees = toDegrees(getOrientation(file));
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (matrix.isIdentity()) {
            return decoded;
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    /**
     * Turns the pixels of a file that cannot carry EXIF, keeping its format.
     */
    private static void rewriteRotated(File file, int degrees) {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap decoded = BitmapFactory.decodeFile(path);
        if (decoded == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        Bitmap.CompressFormat format = "image/png".equals(options.outMimeType)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            rotated.compress(format, 95, out);
        } catch (IOException e) {
            Log.e(e);
        } finally {
            decoded.recycle();
            if (rotated != decoded) {
                rotated.recycle();
            }
        }
    }

    /**
     * Clockwise degrees of an EXIF orientation; mirrored orientations count as their rotation.
     */
    public static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    private static int toOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
