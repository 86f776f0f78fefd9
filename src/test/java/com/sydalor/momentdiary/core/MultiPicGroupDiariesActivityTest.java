/*
 * Opens MultiPicGroupDiariesActivity on a diary's group id and adds pictures through the camera
 * button. That button opens a dialog whose second item starts MultiPicturesSelectActivity and
 * whose first starts a camera capture. Results are fed back through Robolectric, and the tests
 * then read the group from DiaryBizLogic. Each added picture must be a PICTURE diary with the next
 * group order and its file in internal storage, and the list must be scrolled to the last row. The
 * last test removes one tag from a diary through its tag button.
 */
package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.multipicture.MultiPicturesSelectActivity;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.apache.commons.io.FileUtils;
import com.sydalor.momentdiary.storage.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiPicGroupDiariesActivityTest {

    @Before
    public void forgetEarlierTestsFolders() {
        FileProviderRoots.forget();
    }

	/** Nothing built starts this screen: it is started by its intent. */
	private static ActivityController<MultiPicGroupDiariesActivity> open(String groupId) {
		// The group id arrives as an intent extra, so the screen is built from that intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPicGroupDiariesActivity.class);
		intent.putExtra(MultiPicGroupDiariesActivity.MUL_PIC_GROUP_ID, groupId);
		ActivityController<MultiPicGroupDiariesActivity> screen =
				Robolectric.buildActivity(MultiPicGroupDiariesActivity.class, intent).setup();
		// Work posted during setup has run before the caller checks anything.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void addsPicturesFromThePickerAndTheCameraAndShowsTheLastOne() throws Exception {
		// The first of the five stored diaries is used as the group.
		String beach = SearchResultActivityTest.insertFiveDiaries()[0];
		ActivityController<MultiPicGroupDiariesActivity> controller = open(beach);
		MultiPicGroupDiariesActivity screen = controller.get();
		assertEquals("1", ((TextView) screen.findViewById(R.id.diaryCountTxt)).getText().toString());

		screen.findViewById(R.id.camera_photoBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(MultiPicturesSelectActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>();
		// The same JPEG eight times, and each one becomes a diary of its own.
		for (int i = 0; i < 8; i++) {
			picked.add(Uri.fromFile(SearchResultActivityTest.jpeg()).toString());
		}
		// Stopped and restarted around the result, as when the picker covers the screen.
		controller.pause().stop();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("multi_pic_select", picked));
		controller.restart().resume();
		ShadowLooper.idleMainLooper();

		List<Diary> group = DiaryBizLogic.getInstance().findDiariesByGroupId(beach);
		// The first diary plus eight pictures. The loop reads them by index, so the group comes
		// back in group order, 1 to 8 after the original at 0.
		assertEquals(9, group.size());
		for (int i = 1; i < group.size(); i++) {
			assertEquals(i, group.get(i).getGroupOrder());
			assertEquals(Diary.Category.PICTURE, group.get(i).getCategory());
			assertTrue(Injection.getBean(InternalStorageManager.class).isDiaryFileExists(group.get(i).getBackupId()));
		}
		assertEquals("9", ((TextView) screen.findViewById(R.id.diaryCountTxt)).getText().toString());
		ListView listView = screen.findViewById(android.R.id.list);
		// Nine rows do not fit, so the list has scrolled to show the last one, at position 8.
		assertTrue("the list is longer than the screen", listView.getFirstVisiblePosition() > 0);
		assertEquals(8, listView.getLastVisiblePosition());

		// The camera writes into the file it is handed; the picture joins the group and the file goes.
		screen.findViewById(R.id.camera_photoBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is handed a content URI from the app's file provider that names
		// ExternalStorageManager's temp file.
		assertEquals(screen.getPackageName() + ".fileprovider", output.getAuthority());
		File shot = Injection.getBean(ExternalStorageManager.class).getTempFile();
		assertTrue(output.getPath().endsWith("/" + shot.getName()));
		FileUtils.copyFile(SearchResultActivityTest.jpeg(), shot);
		// The result carries no data, so the screen must read the picture from the file it handed
		// out.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		group = DiaryBizLogic.getInstance().findDiariesByGroupId(beach);
		assertEquals(10, group.size());
		assertEquals(9, group.get(9).getGroupOrder());
		assertEquals(Diary.Category.PICTURE, group.get(9).getCategory());
		assertFalse(shot.exists());
		// The new tenth row, at position 9, is scrolled into view.
		assertEquals(9, listView.getLastVisiblePosition());
	}

	@Test
	public void aPickedPictureThatCannotBeCopiedIsLeftOut() throws Exception {
		String beach = SearchResultActivityTest.insertFiveDiaries()[0];
		MultiPicGroupDiariesActivity screen = open(beach).get();
		screen.findViewById(R.id.camera_photoBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<>();
		// "gone.jpg" is never created, so the first pick cannot be copied. Only the second joins,
		// and it takes order 1 rather than 2.
		picked.add(Uri.fromFile(new File(SearchResultActivityTest.jpeg().getParentFile(), "gone.jpg")).toString());
		picked.add(Uri.fromFile(SearchResultActivityTest.jpeg()).toString());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("multi_pic_select", picked));
		ShadowLooper.idleMainLooper();

		List<Diary> group = DiaryBizLogic.getInstance().findDiariesByGroupId(beach);
		assertEquals(2, group.size());
		assertEquals(Diary.Category.PICTURE, group.get(1).getCategory());
		assertEquals(1, group.get(1).getGroupOrder());
	}

	@Test
	public void deletingATagThereTakesOnlyThatTag() throws Exception {
		// "#trip" is also the start of "#tripod", and the check shows that only the whole tag
		// "#trip" is removed.
		String hike = SearchResultActivityTest.insertDiary("2024-06-01 10:00", "Hike #tripod #trip", true);
		MultiPicGroupDiariesActivity screen = open(hike).get();
		ListView listView = screen.findViewById(android.R.id.list);
		listView.getChildAt(0).findViewById(R.id.tag_button).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();

		assertEquals("Hike #tripod", DiaryBizLogic.getInstance().findDiary(hike).getDiaryTxt());
		// The diary itself stays, so the list still holds one row.
		assertEquals(1, listView.getAdapter().getCount());
	}
}
