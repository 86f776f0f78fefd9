/*
 * Checks each DiaryFilter by inserting diaries whose text, utc and category differ and running the
 * filter through the list queries. find returns texts in ascending order and asserts that
 * countDiaries equals the number found, so every case checks both the row query and the count
 * query. AndFilter cases check that the placeholders of combined filters stay in line.
 */
package com.sydalor.momentdiary.diary;

import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.database.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The filter rules, run through the SQL the lists run (DiaryBizLogic.findDiaries / countDiaries).
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryFilterTest {

	/**
	 * Every diary gets the same date string and only utc differs, so the order and the spans below
	 * depend on utc alone.
	 */
	private static void insert(String text, long utc, Diary.Category category) {
		Diary diary = new Diary();
		diary.setBackupId(MomentDiaryUtility.generateBackupID());
		diary.setGroupId(diary.getBackupId());
		diary.setCategory(category);
		diary.setDate("2024-06-01 00:00:00");
		diary.setUtc(new Date(utc));
		diary.setTitle(text);
		diary.setCreated(new Date());
		diary.setUpdated(new Date());
		DiaryBizLogic.getInstance().insert(diary);
	}

	private static List<String> find(DiaryFilter filter) {
		List<String> texts = new ArrayList<>();
		// Ascending order puts lower utc first, which here is also the insert order.
		for (Diary diary : DiaryBizLogic.getInstance().findDiaries(filter, DBUtils.Order.ASCEND, 0)) {
			texts.add(diary.getDiaryTxt());
		}
		// The count must equal the rows found, so the count query has to bind the same arguments
		// as the row query.
		assertEquals(texts.size(), DiaryBizLogic.getInstance().countDiaries(filter));
		return texts;
	}

	@Test
	public void keywordFilterNeedsEveryWordAndTakesWildcardsLiterally() {
		insert("red apple pie", 1, Diary.Category.NO_FILE);
		insert("green Apple", 2, Diary.Category.NO_FILE);
		insert("100% sure_thing", 3, Diary.Category.NO_FILE);
		insert("1000 sure things", 4, Diary.Category.NO_FILE);

		// "Apple" matches "apple", so ASCII case is ignored.
		assertEquals(Arrays.asList("red apple pie", "green Apple"), find(new KeywordFilter("apple")));
		// A run of spaces splits words, and every word must appear, in any order.
		assertEquals(Arrays.asList("red apple pie"), find(new KeywordFilter("pie  apple")));
		// An ideographic space (U+3000) also splits words.
		assertEquals(Arrays.asList("red apple pie"), find(new KeywordFilter("apple\u3000red")));
		// % and _ are matched as plain characters. As LIKE wildcards, "0% sure_" would also match
		// "1000 sure things" (0, anything, " sure", one character).
		assertEquals(Arrays.asList("100% sure_thing"), find(new KeywordFilter("0% sure_")));
		// An empty or null keyword filters nothing out.
		assertEquals(4, find(new KeywordFilter("")).size());
		assertEquals(4, find(new KeywordFilter(null)).size());
	}

	@Test
	public void tagSearchFilterMatchesTheWholeTagOnly() {
		insert("#trip", 1, Diary.Category.NO_FILE);
		insert("day one #trip and more", 2, Diary.Category.NO_FILE);
		insert("#trip\u3000full-width space", 3, Diary.Category.NO_FILE);
		insert("#trip\nnext line", 4, Diary.Category.NO_FILE);
		insert("#tripod on sale", 5, Diary.Category.NO_FILE);
		insert("a trip without a hash", 6, Diary.Category.NO_FILE);
		insert("#100%_off", 7, Diary.Category.NO_FILE);
		insert("#1000_off", 8, Diary.Category.NO_FILE);

		List<String> tagged = Arrays.asList("#trip", "day one #trip and more", "#trip\u3000full-width space", "#trip\nnext line");
		// The tag must end at the end of the text, a space, a full-width space or a newline.
		// "#tripod" and a "trip" without a hash are excluded.
		assertEquals(tagged, find(new TagSearchFilter("#trip")));
		// A missing hash is added, so the result is the same.
		assertEquals(tagged, find(new TagSearchFilter("trip")));
		// Wildcards in a tag are literal too, so "#1000_off" is not matched.
		assertEquals(Arrays.asList("#100%_off"), find(new TagSearchFilter("#100%_off")));
	}

	@Test
	public void timeSpanIsInclusiveOpenWhereNullAndAndsWithTheOtherFilters() {
		insert("early walk", 1000, Diary.Category.NO_FILE);
		insert("photo walk", 2000, Diary.Category.PICTURE);
		insert("late walk", 3000, Diary.Category.NO_FILE);
		insert("late photo", 4000, Diary.Category.PICTURE_SQUARE);

		// Both ends are inclusive, so 2000 and 3000 both match.
		assertEquals(Arrays.asList("photo walk", "late walk"), find(new TimeSpanDiaryFilter(new Date(2000), new Date(3000))));
		// A null end leaves the span open above.
		assertEquals(Arrays.asList("late walk", "late photo"), find(new TimeSpanDiaryFilter(new Date(3000), null)));
		// A null start leaves the span open below.
		assertEquals(Arrays.asList("early walk"), find(new TimeSpanDiaryFilter((Date) null, new Date(1999))));
		assertEquals(4, find(new TimeSpanDiaryFilter((Date) null, null)).size());

		// PICTURE and PICTURE_SQUARE both count as an attached image, and NO_FILE does not.
		assertEquals(Arrays.asList("photo walk", "late photo"), find(new AttachedImageDiaryFilter()));
		// The placeholders of both sides line up, whichever side is empty.
		assertEquals(Arrays.asList("late walk"), find(new AndFilter(new KeywordFilter("walk"),
				new TimeSpanDiaryFilter(new Date(2500), new Date(4000)))));
		// The empty keyword adds no condition, yet the span still binds its own bounds: 1500 to
		// 3500 keeps 2000 and 3000.
		assertEquals(Arrays.asList("photo walk", "late walk"), find(new AndFilter(new KeywordFilter(""),
				new TimeSpanDiaryFilter(new Date(1500), new Date(3500)))));
		// A nested AND with an all-null span adds nothing, leaving the image and keyword
		// conditions.
		assertEquals(Arrays.asList("late photo"), find(new AndFilter(new AndFilter(new AttachedImageDiaryFilter(),
				new KeywordFilter("late")), new TimeSpanDiaryFilter((Date) null, null))));
	}
}
