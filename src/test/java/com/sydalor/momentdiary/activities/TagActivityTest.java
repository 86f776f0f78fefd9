/*
 * Uses the five diaries from SearchResultActivityTest, whose hashtags yield the tags travel and
 * trip, to check TagActivity. It covers the tag list, the search a tap starts, and renaming a tag
 * through the context menu. names flattens each row to name:icon. Renaming trip to journey with
 * the suitcase icon must rewrite the hashtag in each diary that had it, keep travel and leave a
 * diary that has "Trip" only inside a word untouched.
 */
package com.sydalor.momentdiary.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SearchResultActivity;
import com.sydalor.momentdiary.core.SearchResultActivityTest;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.tag.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

	/**
	 * Each row becomes name + ":" + icon, so a tag with no icon appears as "travel:" in the
	 * asserts.
	 */
	private static List<String> names(ListView listView) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			Tag tag = (Tag) listView.getAdapter().getItem(i);
			names.add(tag.getName() + ":" + tag.getIcon());
		}
		return names;
	}

	@Test
	public void listsTheDiariesTagsRenamesOneAndSetsItsIcon() throws Exception {
		String[] ids = SearchResultActivityTest.insertFiveDiaries();
		// Nothing built starts this screen: it is started by its intent.
		TagActivity tags = Robolectric.buildActivity(TagActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)).setup().get();
		ListView listView = tags.getListView();
		// Both asserts show the rows in name order, so trip is row 1 here.
		assertEquals(Arrays.asList("travel:", "trip:"), names(listView));

		// A tap lists the diaries with the tag.
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		Intent search = shadowOf(tags).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(Arrays.asList("Mountain hike #trip", "Beach day #trip #travel"), SearchResultActivityTest.shown(
				Robolectric.buildActivity(SearchResultActivity.class, search).setup().get()));

		// Long press on "trip" -> edit: new name and the suitcase icon.
		tags.onContextItemSelected(new RoboMenuItem(1000) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The test treats item id 1000 as the edit action; the menu info points at row 1,
				// the position a long press on trip gives.
				return new AdapterView.AdapterContextMenuInfo(listView.getChildAt(1), 1, 1);
			}
		});
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText name = edit.findViewById(R.id.edittext_tagname);
		assertEquals("trip", name.getText().toString());
		ImageButton icon = edit.findViewById(R.id.button_icon);
		icon.performClick();
		Dialog icons = ShadowDialog.getLatestDialog();
		icons.findViewById(R.id.btn_tag_suitcase).performClick();
		// The icon button now shows the drawable created from the suitcase resource, read back
		// through its shadow.
		assertEquals(R.drawable.tag_icon_suitcase, shadowOf(icon.getDrawable()).getCreatedFromResId());
		name.setText("journey");
		edit.findViewById(R.id.button_edit_ok).performClick();
		// Idling the looper lets the save's posted work update the list and diaries before the
		// checks.
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("journey:suitcase", "travel:"), names(listView));
		// ids[0] and ids[1] had #trip and now carry #journey in its place; ids[4] has "Trip" only
		// inside "Tripod" and keeps its text.
		assertEquals("Beach day #journey #travel", DiaryBizLogic.getInstance().findDiary(ids[0]).getDiaryTxt());
		assertEquals("Mountain hike #journey", DiaryBizLogic.getInstance().findDiary(ids[1]).getDiaryTxt());
		assertEquals("Tripod review", DiaryBizLogic.getInstance().findDiary(ids[4]).getDiaryTxt());
	}
}
