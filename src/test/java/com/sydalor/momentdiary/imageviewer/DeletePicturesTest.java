/*
 * Robolectric tests for DeleteImageActivity, which deletes ticked diary pictures, plus two static
 * helpers that other tests reuse. openTile walks from DiaryListActivity's etc button through
 * TileMenuActivity to the screen behind a tagged tile, checking each started Intent on the way.
 * tick clicks a grid cell's picture by backup id. The first test checks that a diary with text
 * keeps its entry after its picture goes, with category NO_FILE and file_deleted set. The second
 * checks that deleting the first member of a group marks it deleted and regroups the rest under
 * the next member's id.
 */
package com.sydalor.momentdiary.imageviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.GridView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.SearchResultActivityTest;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tilemenu.TileMenuActivity;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeletePicturesTest {

	@Before
	public void setUp() {
		// AsyncTask bodies run inline, so loading and deleting finish inside the calls that start
		// them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens a tile of the header's "etc" menu and the screen it starts. */
	public static <T extends Activity> T openTile(String tileId, Class<T> screen) {
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		list.findViewById(R.id.etcBtn).performClick();
		Intent menu = shadowOf(list).getNextStartedActivity();
		assertEquals(TileMenuActivity.class.getName(), menu.getComponent().getClassName());
		TileMenuActivity tiles = Robolectric.buildActivity(TileMenuActivity.class, menu).setup().get();
		// The tile is found by its view tag, such as "delete_picture" or "export_picture", under
		// tileContainer.
		tiles.findViewById(R.id.tileContainer).findViewWithTag(tileId).performClick();
		Intent started = shadowOf(tiles).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		// Runs the callbacks the new screen posted, so callers get it in its loaded state.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Ticks the grid's picture of the diary. */
	public static void tick(GridView grid, String backupId) {
		// Only laid-out children are searched, and the adapter item and child at the same index
		// are paired, which holds while the grid is unscrolled.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((DiaryImage) grid.getAdapter().getItem(i)).getBackupId().equals(backupId)) {
				// The click goes to the imageDiary view inside the cell, not to the cell itself.
				grid.getChildAt(i).findViewById(R.id.imageDiary).performClick();
				return;
			}
		}
		// Fails the calling test when no laid-out cell holds that backup id.
		throw new AssertionError("no picture of " + backupId);
	}

	private static void deleteTicked(DeleteImageActivity screen) {
		// The same exportphoto2Btn id serves as the delete button on this screen and opens a
		// confirmation dialog.
		screen.findViewById(R.id.exportphoto2Btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirm, idling runs the deletion's completion callbacks, including the grid
		// refresh.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deletingAPictureTakesItFromItsDiary() throws Exception {
		String[] ids = SearchResultActivityTest.insertFiveDiaries();
		InternalStorageManager storage = Injection.getBean(InternalStorageManager.class);
		DeleteImageActivity screen = openTile("delete_picture", DeleteImageActivity.class);
		GridView grid = screen.findViewById(R.id.imageViewer);
		// Of the five inserted diaries, only ids[0] and ids[2] have pictures.
		assertEquals(2, grid.getAdapter().getCount());

		// With nothing ticked, the button only shows the no-picture toast.
		screen.findViewById(R.id.exportphoto2Btn).performClick();
		assertEquals(screen.getString(R.string.activities_external_picture_export_toast_msg_no_choose_picture),
				ShadowToast.getTextOfLatestToast());

		tick(grid, ids[0]);
		deleteTicked(screen);

		// The file is gone, but the row keeps its text; file_deleted is read from core_records by
		// backup_id and must be 1.
		assertFalse(storage.isDiaryFileExists(ids[0]));
		Diary beach = DiaryBizLogic.getInstance().findDiary(ids[0]);
		assertEquals("Beach day #trip #travel", beach.getDiaryTxt());
		assertEquals(Diary.Category.NO_FILE, beach.getCategory());
		assertEquals(1, DatabaseUtils.longForQuery(DatabaseOpenHelper.getInstance(screen).getReadableDatabase(),
				"SELECT file_deleted FROM core_records WHERE backup_id = ?", new String[] {ids[0]}));
		// Not deleted: a diary with text survives as a text-only entry, while ids[2] keeps its
		// file.
		assertFalse(beach.isDeleted());
		assertTrue(storage.isDiaryFileExists(ids[2]));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void deletingTheFirstPictureOfAGroupRegroupsTheRest() throws Exception {
		String[] group = new String[3];
		// Each diary is inserted, then given group[0] as group id and its index as group order,
		// and saved with update.
		for (int i = 0; i < group.length; i++) {
			group[i] = SearchResultActivityTest.insertDiary("2024-06-01 10:0" + i, "", true);
			Diary member = DiaryBizLogic.getInstance().findDiary(group[i]);
			member.setGroupId(group[0]);
			member.setGroupOrder(i);
			DiaryBizLogic.getInstance().update(member);
		}
		DeleteImageActivity screen = openTile("delete_picture", DeleteImageActivity.class);
		GridView grid = screen.findViewById(R.id.imageViewer);
		assertEquals(3, grid.getAdapter().getCount());
		tick(grid, group[0]);
		deleteTicked(screen);

		assertFalse(Injection.getBean(InternalStorageManager.class).isDiaryFileExists(group[0]));
		// Unlike the diary with text above, this member has empty text and is marked deleted.
		assertTrue(DiaryBizLogic.getInstance().findDiary(group[0]).isDeleted());
		// The other two are looked up by group[1], so their group id moved to the new first member
		// and their order is kept.
		List<Diary> rest = DiaryBizLogic.getInstance().findDiariesByGroupId(group[1]);
		assertEquals(2, rest.size());
		assertEquals(group[1], rest.get(0).getBackupId());
		assertEquals(group[2], rest.get(1).getBackupId());
		assertEquals(2, grid.getAdapter().getCount());
	}
}
