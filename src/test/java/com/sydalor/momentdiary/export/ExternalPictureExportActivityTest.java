/*
 * A Robolectric test exports two ticked diary pictures from ExternalPictureExportActivity and
 * checks the public copies, the media-store rows, the notification and the toast. setUp runs
 * AsyncTask bodies inline and registers a provider for MediaStore.AUTHORITY that records each
 * inserted ContentValues in mediaRows. The test later compares those rows with the exported files.
 * The screen is reached through DeletePicturesTest.openTile, and the diaries come from
 * SearchResultActivityTest.insertFiveDiaries, of which the pictures of ids[0] and ids[2] are
 * ticked.
 */
package com.sydalor.momentdiary.export;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SearchResultActivityTest;
import com.sydalor.momentdiary.imageviewer.DeletePicturesTest;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalPictureExportActivityTest {

	/** What the device's media store was given. */
	private final List<ContentValues> mediaRows = new ArrayList<>();

	@Before
	public void setUp() {
		// Every AsyncTask body runs on the calling thread, so the export work is done inside the
		// click and only posted callbacks wait for idleMainLooper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The media store of a device, which lets an app built for API 28 name the file (_data);
		// Robolectric's own media store refuses that.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			// Only insert records anything; query, getType, delete and update return null or 0.
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				// Each insert must target the external images table; any other URI fails the test
				// from inside the export.
				assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri);
				mediaRows.add(values);
				// The id is the row count after the add, so the first insert returns .../1 and the
				// second .../2.
				return ContentUris.withAppendedId(uri, mediaRows.size());
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	@Test
	public void exportingTwoPicturesMakesTwoPublicFilesAndANotification() throws Exception {
		String[] ids = SearchResultActivityTest.insertFiveDiaries();
		Context app = RuntimeEnvironment.getApplication();
		ExternalPictureExportActivity screen = DeletePicturesTest.openTile("export_picture",
				ExternalPictureExportActivity.class);
		// The description dialog opens with the screen and is confirmed before the grid is used.
		AlertDialog description = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(description.isShowing());
		description.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		GridView grid = screen.findViewById(R.id.imageViewer);
		DeletePicturesTest.tick(grid, ids[0]);
		DeletePicturesTest.tick(grid, ids[2]);
		// The click starts the export; idling the looper then runs its completion callbacks, such
		// as the notification and toast.
		screen.findViewById(R.id.exportphoto2Btn).performClick();
		ShadowLooper.idleMainLooper();

		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MomentDiary");
		File[] exported = dir.listFiles();
		// Exactly two files, one for each ticked picture.
		assertEquals(2, exported.length);
		InternalStorageManager storage = Injection.getBean(InternalStorageManager.class);
		for (File file : exported) {
			assertTrue(file.getName().endsWith(".jpg"));
			// File names are not tied to ids, so each file only has to match the bytes of one of
			// the two diary files.
			assertTrue(FileUtils.contentEquals(file, storage.getDiaryFile(ids[0]))
					|| FileUtils.contentEquals(file, storage.getDiaryFile(ids[2])));
		}
		assertEquals(2, mediaRows.size());
		for (ContentValues row : mediaRows) {
			// The _data column must name one of the exported files, and the type must be JPEG.
			assertTrue(Arrays.asList(exported[0].getAbsolutePath(), exported[1].getAbsolutePath())
					.contains(row.getAsString(MediaStore.Images.ImageColumns.DATA)));
			assertEquals("image/jpeg", row.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
		}

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		// From API 26 on a notification needs a channel, and getNotificationChannel returns null
		// for a channel the app never created.
		assertNotNull("posted on a channel the app created",
				notifications.getNotificationChannel(posted.get(0).getChannelId()));
		assertEquals(app.getString(R.string.activities_external_picture_export_notification_text),
				ShadowToast.getTextOfLatestToast());
		// The ticks are cleared after the export, so the chosen count is back at 0.
		assertEquals(0, ((ExternalPictureExportAdapter) grid.getAdapter()).getNumberOfChoosedImage());
	}
}
