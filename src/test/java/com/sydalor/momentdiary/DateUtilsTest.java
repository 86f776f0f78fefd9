/*
 * Checks that DateUtils formats read one Tokyo moment back to the same instant in every form, and
 * that day and time texts are zero-padded so plain string order matches time order.
 */
package com.sydalor.momentdiary;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

	@Test
	public void aDiaryDateWrittenInOneFormatReadsBackToTheSameMomentInEveryOther() throws Exception {
		Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		// clear() zeroes the milliseconds, so the calendar's instant equals one parsed from a text
		// that has only seconds.
		tokyo.clear();
		tokyo.set(2014, Calendar.OCTOBER, 1, 21, 30, 0);
		String saved = DateUtils.getDateStringForSave(tokyo);
		assertEquals("2014-10-01T21:30:00+0900", saved);
		long moment = tokyo.getTimeInMillis();
		assertEquals(moment, DateUtils.getDateTimeForUniversal().parse(saved).getTime());
		assertEquals(moment, DateUtils.getDateTimeForDiaryDate().parse(saved).getTime());
		assertEquals(moment, DateUtils.getDateTimeFormatterForDiaryDate().parseDateTime(saved).getMillis());
		String utc = DateUtils.getDateTimeForUniversalUtc().format(new Date(moment));
		// The same instant in UTC is 21:30 minus 9 hours, so 12:30 with offset +0000.
		assertEquals("2014-10-01T12:30:00+0000", utc);
		assertEquals(moment, DateUtils.getDateTimeForDiaryDate().parse(utc).getTime());
		// The minimum date lies before one second past midnight UTC on 1 January 1900.
		assertTrue(DateUtils.getMinDate().before(DateUtils.getDateTimeForUniversal().parse("1900-01-01T00:00:01+0000")));
	}

	@Test
	public void dayAndTimeTextsAreZeroPaddedSoTheyCompareLikeTheDates() {
		// Calendar months start at 0, so JANUARY gives "01".
		assertEquals("2024/01/05", DateUtils.formatToLocalyyyyMMdd(2024, Calendar.JANUARY, 5));
		assertTrue(DateUtils.formatToLocalyyyyMMdd(2024, Calendar.JANUARY, 5)
				.compareTo(DateUtils.formatToLocalyyyyMMdd(2024, Calendar.OCTOBER, 1)) < 0);
		assertEquals("07:05", DateUtils.formatToHHmm(7, 5));
		// Padded, "09:59" sorts before "10:00". Without padding, "9:59" would sort after "10:0".
		assertTrue(DateUtils.formatToHHmm(9, 59).compareTo(DateUtils.formatToHHmm(10, 0)) < 0);
	}
}
