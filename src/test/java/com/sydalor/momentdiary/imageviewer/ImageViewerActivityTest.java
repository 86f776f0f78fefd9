/*
 * Robolectric tests for ImageViewerActivity, the album grid opened by DiaryListActivity's album
 * button. AsyncTask bodies normally run inline; one test instead collects them and runs them after
 * a recreate. The tests check newest-first order, the picture dialog opened by a cell click, and
 * the empty state shown with noImageTxt.
 */
package com.sydalor.momentdiary.imageviewer;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.SearchResultActivityTest;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void closePictureDialog() {
		// The dialog is reached through static calls, so it is dismissed after each test to keep
		// it from carrying over.
		MultiPictureDialogManager.dismissDialog();
	}

	@Test
	public void albumButtonShowsEveryDiaryPictureNewestFirst() throws Exception {
		String[] ids = SearchResultActivityTest.insertFiveDiaries();
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		list.findViewById(R.id.albumBtn).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
		ImageViewerActivity album = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();

		// The loading bar is hidden once the load's callback has run.
		assertEquals(View.GONE, album.findViewById(R.id.loadingBar).getVisibility());
		GridView grid = album.findViewById(R.id.imageViewer);
		assertEquals(2, grid.getAdapter().getCount());
		// ids[2] comes before ids[0], the newer picture first.
		assertEquals(ids[2], ((DiaryImage) grid.getAdapter().getItem(0)).getBackupId());
		assertEquals(ids[0], ((DiaryImage) grid.getAdapter().getItem(1)).getBackupId());

		// Clicking position 1, the ids[0] picture, opens the picture dialog.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(MultiPictureDialogManager.isDialogShowing());
	}

	@Test
	public void rotatingWhileLoadingStillShowsEveryPicture() throws Exception {
		SearchResultActivityTest.insertFiveDiaries();
		List<Runnable> pending = new ArrayList<>();
		// Queues AsyncTask bodies instead of running them, so the load that the first instance
		// starts is still pending when recreate() builds the second.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class).setup();
		controller.recreate();
		// An index loop, since a task may queue more tasks while it runs; those run too, where a
		// for-each would throw ConcurrentModificationException.
		for (int i = 0; i < pending.size(); i++) {
			pending.get(i).run();
		}
		ShadowLooper.idleMainLooper();

		GridView grid = controller.get().findViewById(R.id.imageViewer);
		// The recreated screen must show both pictures even though the loads ran after the first
		// instance was replaced.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void albumWithoutPicturesSaysSo() {
		ImageViewerActivity album = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, album.findViewById(R.id.noImageTxt).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.imageViewer).getVisibility());
	}
}
