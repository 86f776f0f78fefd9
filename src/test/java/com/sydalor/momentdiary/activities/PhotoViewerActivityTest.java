/*
 * Checks that PhotoViewerActivity stores a rotation only on Done. A JPEG is saved under backup id
 * photo1 and its thumbnail is removed. The viewer is then turned clockwise twice and
 * counter-clockwise once, and the stored orientation must stay 0 until Done. The net quarter turn
 * clockwise reads back as ORIENTATION_ROTATE_90, and Done also recreates the thumbnail.
 */
package com.sydalor.momentdiary.activities;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivityTest;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    @Test
    public void rotatingAPhotoAndTappingDoneStoresItsOrientation() throws Exception {
        InternalStorageManager storage = Injection.getBean(InternalStorageManager.class);
        storage.saveDiaryFile(Uri.fromFile(AddActivityTest.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"))), "photo1");
        File original = storage.getDiaryFile("photo1");
        // Deleting the thumbnail first makes the later exists check prove that Done wrote a new
        // one.
        storage.deleteDiaryThumbnailFile("photo1");

        ActivityController<PhotoViewerActivity> viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                        .putExtra("BACKUP_ID", "photo1")).setup();
        // Clockwise, clockwise, then counter-clockwise: +90, +90, −90 leaves a net 90 degrees
        // clockwise.
        viewer.get().findViewById(R.id.rotateCW).performClick();
        viewer.get().findViewById(R.id.rotateCW).performClick();
        viewer.get().findViewById(R.id.rotateCCW).performClick();
        // Nothing is stored before Done.
        assertEquals(0, BitmapUtil.getOrientation(original));
        viewer.get().findViewById(R.id.done).performClick();
        assertTrue(viewer.get().isFinishing());
        // The orientation is read from the stored file itself.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, BitmapUtil.getOrientation(original));
        assertTrue(storage.getDiaryThumbnailFile("photo1").exists());
        viewer.pause().stop().destroy();
    }
}
